/*
 * Reconciles the player's cache-service entries with each playlist item on a background thread,
 * then refreshes the list on the UI thread if anything changed. The walk stops early on
 * cancellation. It clears downloaded marks, requests downloads for queued remote items on Wi-Fi,
 * and sets playing, streaming, paused or stopped states from the audio service. If the playlist or
 * cacheService is null, it reports no change.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask2 extends AsyncTask {
	/**
	 * The owning player whose playlist, services and list adapter are read; it must be assigned
	 * before execute, because doInBackground dereferences it without a check.
	 */
	Audio145618 player;

	   // Brings the cache entries of the playlist in line with the files and the playback state
	   protected final Object doInBackground(Object... p1) {
	      boolean changed;
	      if(this.player.playlist != null && this.player.cacheService != null) {
	         boolean isWiFiConnected = ConnectivityChecker.isWifiConnected();
	         if(this.player.audioService != null) {
	        	 // isList tells whether the service holds this same list; when it does not,
	        	 // curItem becomes the empty item, so no entry counts as current.
	        	 boolean isList = this.player.playlist.isSameList(this.player.audioService.getPlaylist());
	        	 AudioItem curItem = isList ? this.player.audioService.getCurrentItem() : AudioItem.empty();
	        	 changed = false;
	        	 for(int i = 0, length = this.player.playlist.size(); i < length && !this.isCancelled(); ++i) {
	        		 AudioItem item = this.player.playlist.get(i);
	        		 if(item != null) {
	        			 final String fileName = item.getFileName();
		        		 boolean isChecked = item.isSameItem(curItem);
		        		 if(this.player.cacheService.hasItem(fileName)) {
		        			 CacheItem cacheItem = this.player.cacheService.getItem(fileName);
		        			 // A downloaded mark is cleared when access$3400 returns false for
		        			 // the file.
		        			 if(cacheItem.isDownloaded() && !Audio145618.access$3400(this.player, fileName)) {
	        					this.player.cacheService.setDownloaded(fileName, false);
	        					changed = true;
		        			 }
		        			 
		        			CacheState state = cacheItem.getState();
		        			// Queued entries start downloading only on Wi-Fi and only for
		        			// cacheable, non-local items; this branch does not set changed.
		        			if(isWiFiConnected && state == CacheState.QUEUED) {
		        				if(item.isCacheable() && !item.getSource().isLocal()) {
		        					this.player.cacheService.requestDownload(item.getFileName(), false, false);
		        				}
		        			} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isList || !isChecked)) {
		        				this.player.cacheService.setStatus(fileName, CacheState.STOPPED);
		        				changed = true;
		        			}
		        		 }
		        		 
		        		 // The current item takes STREAMING, PLAYING or PAUSED from the service;
		        		 // if the service is neither playing nor paused, its status is left
		        		 // unchanged.
		        		 if(isList && isChecked) {
		        			 if(this.player.audioService.isPlaying()) {
		        				 if(this.player.audioService.isStreaming()) {
		        					 this.player.cacheService.setStatus(fileName, CacheState.STREAMING);
		        					 changed = true;
		        				 } else {
		        					 this.player.cacheService.setStatus(fileName, CacheState.PLAYING);
		        					 changed = true;
		        				 }
		        			 } else if (this.player.audioService.isPaused()) {
		        				this.player.cacheService.setStatus(fileName, CacheState.PAUSED);
		        				changed = true;
		        			 }
		        		 }
	        		 }
	        	 }
	        	 
	         } else {
	        	 // Without an audio service only the downloaded marks are checked, and playback
	        	 // states are not touched.
	        	 changed = false;
	        	 for(int i = 0, length = this.player.playlist.size(); i < length && !this.isCancelled(); ++i) {
	        		 AudioItem item = this.player.playlist.get(i);
                     if (item != null) {
	        		 final String fileName = item.getFileName();
	        		 if(this.player.cacheService.hasItem(fileName) && this.player.cacheService.getItem(fileName).isDownloaded()
	        				 && !Audio145618.access$3400(this.player, fileName)) {
	        			 this.player.cacheService.setDownloaded(fileName, false);
	        			 changed = true;
	        		 }
	        		 }
	        	 }
	         }
	      } else {
	         if(this.player.playlist != null) {
	            AudioCacheService service = this.player.cacheService;
	         }
	         changed = false;
	      }

	      return new Boolean(changed);
	   }

	   protected final void onCancelled() {
	   }

	   protected final void onPostExecute(Object p1) {
	      Boolean changed = (Boolean)p1;
	      // A cancelled task or an unchanged result leaves the list alone; otherwise
	      // notifyDataSetChanged redraws the rows with the new cache states.
	      if(!this.isCancelled() && changed.booleanValue()) {
	         BaseAdapter adapter = (BaseAdapter)this.player.getListAdapter();
	         if(adapter != null) {
	            adapter.notifyDataSetChanged();
	         }
	      }

	   }
}
