/*
 * Removes dialog 3, gives the item and loaded metadata to applyTrackMetadata on an Audio145707
 * player, sets showingTrackInfo, then shows dialog 2, so the data is in place first.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryShowLoadedTrackRunnable implements Runnable {
        final Audio145707 player;
        final AudioItem item;
        final TrackMetadata result;

        SecondaryShowLoadedTrackRunnable(Audio145707 player, AudioItem item, TrackMetadata result) {
            this.player = player;
            this.item = item;
            this.result = result;
        }

        @Override
        public void run() {
            player.removeDialog(3);
            player.applyTrackMetadata(item, result);
            player.showingTrackInfo = true;
            player.showDialog(2);
        }
    }
