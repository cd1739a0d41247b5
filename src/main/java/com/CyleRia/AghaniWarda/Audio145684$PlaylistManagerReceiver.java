/*
 * Reacts to the playlist manager's results for the activity. A loaded or expanded playlist
 * replaces activity.playlist, takes the repeat and shuffle modes stored in preferences, goes to
 * the audio service and is bound to the list. When no saved playlist was loaded, an expansion
 * starts. An expansion error hides the refresh progress. Other actions, such as PLAYLIST_SAVED,
 * match no branch.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145684$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145684 activity;
    
    public Audio145684$PlaylistManagerReceiver(Audio145684 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one. It is true when the service holds no playlist and false when the
            // service is not connected.
            boolean isActivePlaylist = activity.audioService != null ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : false;
            // The modes come from preferences first, so the user's last choice overrides whatever
            // the loaded file held.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            
            // A null current playlist leaves the activity's state as it was.
            Playlist tmpPlaylist = Audio145684_PlaylistManager.getCurrentPlaylist();
            if (tmpPlaylist != null) {
                activity.playlist = tmpPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Writes the playlist back, so the file carries the modes just applied.
                activity.savePlaylistToFile();
                
                if (isActivePlaylist) {
                    // audioService cannot be null here, because isActivePlaylist is false without
                    // it.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                activity.refreshControls();
                
                AudioService service = activity.audioService;
                if ((service != null) && activity.isPlayingPlaylist()) {
                    // Resumes blinking the elapsed time when the service is paused on this
                    // playlist.
                    if (service.getState() == PlayerState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }
            
        } else if ("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
            
        } else if ("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isActivePlaylist = (activity.audioService != null) ?
                    (activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) :
                    false;
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();

            // Same steps as for a loaded playlist, except the save: the expand request already
            // asks for saving after expanding.
            Playlist tmpPlaylist = Audio145684_PlaylistManager.getCurrentPlaylist();
            if (tmpPlaylist != null) {
                activity.playlist = tmpPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (isActivePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The progress is hidden even when no playlist came back.
            activity.hideProgress();
            
        } else if ("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
            if (status != null) {
                // STATUS must name a PlaylistStatus constant, or valueOf throws. Only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus pmStatus = PlaylistStatus.valueOf(status);
                switch (pmStatus) {
                default:
                    break;
                    
                case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;
                }
            }
        }
    }
}
