package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
  implements ServiceConnection
{
  final PlayerActivity activity;

  PlaybackServiceConnection(PlayerActivity activity)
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
    PlayerActivity.access$4000();
    // A service that is already paused gets access$6800 right after binding.
    if (this.activity.audioService.getState() == PlayerState.Paused)
      PlayerActivity.access$6800(this.activity);
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();
      // A service with a non-empty playlist wins: the activity adopts it when the two differ.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        if (this.activity.playlist.differsFrom(servicePlaylist))
        {
          this.activity.playlist = servicePlaylist;
          this.activity.audioService.refresh();
          AudioService service = this.activity.audioService;
          service.setPlaybackMode(PlayerActivity.access$4800());
          PlayerActivity.access$4800();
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
        AudioService service = this.activity.audioService;
        service.setPlaybackMode(PlayerActivity.access$4800());
      }
      PlayerActivity.access$4800();
      // needsInitialSync gates the two extra calls and is not cleared here.
      if (this.activity.needsInitialSync)
      {
        PlayerActivity.access$7600(this.activity);
        PlayerActivity.access$7700(this.activity);
      }
    }
    PlayerActivity.access$7100(this.activity);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag is cleared; audioService keeps its old reference.
    this.activity.serviceBound = false;
  }
}
