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

        /**
         * Dialog 3 is removed before dialog 2 opens, and showingTrackInfo is already true when
         * showDialog(2) runs.
         */
        @Override
        public void run() {
            player.removeDialog(3);
            Audio145706.access$3200(player, item, result);
            Audio145706.access$4600(player);
            player.showingTrackInfo = true;
            player.showDialog(2);
            Audio145706.access$4100(player, item.getFileKey());
        }
    }
