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
	      // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
	      this.player.audioService = (AudioService)((ServiceBinder)binder).getService();
	      this.player.audioServiceBound = true;
	      this.player.onAudioServiceBound();
	      Audio145619.access$4000();
	      // When the service is already paused on bind, access$6800 runs.
	      if(this.player.audioService.getState() == PlayerState.Paused) {
	         Audio145619.access$6800(this.player);
	      }

	      if(this.player.playlist != null && this.player.audioService != null) {
	            Playlist value = this.player.audioService.getPlaylist();
	            // A non-empty service list is adopted only if it matches ours, and the adapter
	            // then shows it. A null or empty service list is replaced by ours.
	            if(value != null && value.size() != 0) {
	               if(this.player.playlist.matches(value)) {
	                  this.player.playlist = value;
	                  this.player.audioService.refresh();
	                  AudioService service = this.player.audioService;
	                  service.setCaller(Audio145619.access$4800());
	                  Audio145619.access$4800();
	                  PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.player.getListAdapter();
	                  if(playlistAdapter != null) {
	                     playlistAdapter.setPlaylist(value);
	                  }
	               }
	            } else {
	               this.player.audioService.setPlaylist(this.player.playlist);
	               this.player.audioService.refresh();
	               AudioService service = this.player.audioService;
	               service.setCaller(Audio145619.access$4800());
	            }

	            Audio145619.access$4800();
	            // With startPending set, access$7600 and access$7700 run only after the lists are
	            // synced.
	            if(this.player.startPending) {
	               Audio145619.access$7600(this.player);
	               Audio145619.access$7700(this.player);
	            }
	      }

	      Audio145619.access$7100(this.player);
	   }

	   /**
	    * Only the bound flag is cleared. audioService keeps its last reference.
	    */
	   public final void onServiceDisconnected(ComponentName name) {
	      this.player.audioServiceBound = false;
	   }
}
