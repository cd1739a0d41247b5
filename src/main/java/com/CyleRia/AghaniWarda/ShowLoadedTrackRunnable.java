/*
 * Removes dialog 3, passes the item and loaded metadata to setTrackInfo, sets showingTrackInfo and
 * shows dialog 2, in that order so the fields are set before the dialog opens.
 */
package com.CyleRia.AghaniWarda;

final class ShowLoadedTrackRunnable implements Runnable {
        final Audio145706 player;
        final AudioItem item;
        final TrackMetadata result;

        ShowLoadedTrackRunnable(Audio145706 player, AudioItem item, TrackMetadata result) {
            this.player = player;
            this.item = item;
            this.result = result;
        }

        @Override
        public void run() {
            player.removeDialog(3);
            player.setTrackInfo(item, result);
            player.showingTrackInfo = true;
            player.showDialog(2);
        }
    }
