/*
 * Handles the playlist manager's answers for the activity. A loaded or expanded playlist is taken
 * from Audio145707_PlaylistManager.getCurrentPlaylist(), given the stored repeat and shuffle
 * modes, and shown in the list. If the service was already on that playlist, it is pushed to the
 * service as well. A NOT_LOADED answer starts an expansion, whose EXPANDED answer later comes back
 * to this receiver, and an expansion error only hides the refresh spinner. The activity's playlist
 * and audioService fields are read and replaced directly.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver for the <code>Audio145707_PlaylistManager</code> class */
public class Audio145707$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio145707 activity;

    public Audio145707$PlaylistManagerReceiver(Audio145707 a) {
        super();
        activity = a;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // wasPlaying starts true and is cleared when there is no service or when the service holds
        // a different playlist. A service whose playlist is null keeps it true.
        boolean wasPlaying = true;
        String action = intent.getAction();
        if ("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
                wasPlaying = false;
            // The modes are read before the activity's playlist is replaced. getRepeatMode and
            // getShuffleMode prefer the stored preferences, so the new playlist keeps the user's
            // choice.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist playlist = Audio145707_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // applyManagerPlaylist moves the service's current index and player state onto the
                // new playlist before the list is rebuilt from it.
                this.activity.applyManagerPlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only the LOADED path saves here. expandPlaylist already asks the manager to save
                // after expanding.
                this.activity.savePlaylist();
                if (wasPlaying)
                {
                    // wasPlaying being true implies audioService is non-null, because a null
                    // service clears the flag above.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateSeekBar();
                // If the service is paused, the ticker is started again after updateSeekBar.
                if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
                {
                    this.activity.startProgressTimer();
                }
            }
        }
        else if ("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // The playlist could not be loaded, so expand it instead
            this.activity.expandPlaylist();
        }
        else if ("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
                wasPlaying = false;
            RepeatMode repeatMode = this.activity.getRepeatMode();
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist playlist = Audio145707_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.applyManagerPlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (wasPlaying)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when getCurrentPlaylist() returns null, so an expansion
            // that yields nothing still ends the progress display.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // Only ERROR reaches this point, because SAVED fails the first test. A status string
            // that names no PlaylistStatus makes valueOf throw.
            String statusString = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch(status)
                {
                // Only an expansion error hides the spinner. Other error statuses change nothing.
                case ERROR_EXPANDING:
                    this.activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
