/*
 * Handles binding to the audio service for Audio145619. On connect it stores the service, updates
 * the controls and starts progressTimer if the service is paused. It then syncs the playlist
 * between player and service and refreshes the shuffle and repeat indicators. On disconnect it
 * only clears serviceBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
	final Audio145619 player;

	   PlayerServiceConnection3(Audio145619 audio145619) {
	      this.player = audio145619;
	   }

	   public final void onServiceConnected(ComponentName name, IBinder binder) {
	      this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
	      this.player.serviceBound = true;
	      this.player.updateControls();
	      // When the service is already paused on bind, the current time blinks.
	      if(this.player.audioService.getState() == PlayerState.Paused) {
	         this.player.progressTimer.start();
	      }

	      if(this.player.playlist != null && this.player.audioService != null) {
	            Playlist value = this.player.audioService.getPlaylist();
	            // If the service holds a non-empty list that is the same playlist, the player
	            // adopts the service's instance and points the adapter at it; a different
	            // non-empty list is left untouched. If the service has no list or an empty one, it
	            // receives the player's playlist.
	            if(value != null && value.size() != 0) {
	               if(this.player.playlist.isSamePlaylist(value)) {
	                  this.player.playlist = value;
	                  this.player.audioService.refresh();
	                  PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.player.getListAdapter();
	                  if(playlistAdapter != null) {
	                     playlistAdapter.setPlaylist(value);
	                  }
	               }
	            } else {
	               this.player.audioService.setPlaylist(this.player.playlist);
	               this.player.audioService.refresh();
	            }

	            // With autoPlayPending set, the list is bound again only after the lists are synced.
	            if(this.player.autoPlayPending) {
	               this.player.updatePlaylistView(this.player.getListView());
	            }
	      }

	      this.player.updateShuffleIndicator(this.player.getShuffleMode());
	      this.player.updateRepeatIndicator(this.player.getRepeatMode());
	   }

	   public final void onServiceDisconnected(ComponentName name) {
	      this.player.serviceBound = false;
	   }
}
