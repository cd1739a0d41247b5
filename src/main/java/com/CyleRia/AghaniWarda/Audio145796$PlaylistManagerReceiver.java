/*
 * Reacts to the playlist manager's broadcasts for the owning activity. A loaded or expanded
 * playlist is taken from the manager, given the stored repeat and shuffle modes, synced with the
 * audio service and shown in the list; only the loaded path also saves it back and restarts the
 * pause blink. A failed load falls back to expanding the playlist from its resource arrays, and
 * the refresh spinner is hidden once expansion ends or reports ERROR_EXPANDING. PLAYLIST_SAVED
 * passes the activity's filter but has no branch here.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145796$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio145796 activity;

    public Audio145796$PlaylistManagerReceiver(Audio145796 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        boolean startAudioService;
        RepeatMode repeatMode;
        ShuffleMode shuffleMode;
        Playlist playlist;

        if ("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one: true when the service holds no playlist or the same playlist.
            startAudioService = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Modes come from shared preferences, so the user's choice overrides the modes the
            // delivered playlist carried.
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            playlist = Audio145796_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateModeIcons();

                activity.savePlaylist();

                // When the service holds another playlist, it keeps it; syncServicePlaylist also
                // returned early in that case.
                if (startAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && (activity.audioService.getState() == PlayerState.Paused)) {
                    activity.startTicker();
                }
            }
        } else if ("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Loading failed, so the playlist is rebuilt from the resource arrays; the outcome
            // comes back here as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();

        } else if ("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            startAudioService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            playlist = Audio145796_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateModeIcons();

                if (startAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Outside the null check, so the spinner goes away even when the manager has no
            // current playlist.
            activity.hideRefreshProgress();

        } else if ("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusExtra = intent.getStringExtra(
                    "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
            if (statusExtra != null) {
                // As with player states, an unknown status name makes valueOf throw; only
                // ERROR_EXPANDING needs any action.
                PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
