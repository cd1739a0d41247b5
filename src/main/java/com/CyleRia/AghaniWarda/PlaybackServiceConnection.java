package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
  implements ServiceConnection
{
  final Audio145795 activity;

  PlaybackServiceConnection(Audio145795 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder that wraps an AudioService; any other binder throws
    // ClassCastException.
    this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    // A service that is already paused starts the time blinking right after binding.
    if (this.activity.audioService.getState() == PlayerState.Paused)
      Audio145795.startProgressTicker(this.activity);
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();
      // A non-empty service playlist is adopted when it is this activity's playlist.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        if (this.activity.playlist.isSamePlaylist(servicePlaylist))
        {
          this.activity.playlist = servicePlaylist;
          this.activity.audioService.refresh();
          PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        // A missing or empty service playlist is filled from the activity's playlist.
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
      }
      // On a fresh launch the list is bound again, which may auto-start and clears autoPlayPending.
      if (this.activity.autoPlayPending)
      {
        Audio145795.refreshList(this.activity, this.activity.getListView());
      }
    }
    Audio145795.updateModeIcons(this.activity);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag is cleared; audioService keeps its old reference.
    this.activity.serviceBound = false;
  }
}
