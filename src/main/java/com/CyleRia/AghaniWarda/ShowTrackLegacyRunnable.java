package com.CyleRia.AghaniWarda;

final class ShowTrackLegacyRunnable implements Runnable {
        final Audio145786 owner;
        final AudioItem item;
        final TrackMetadata result;

        ShowTrackLegacyRunnable(final Audio145786 owner, final AudioItem item,
                          final TrackMetadata result) {
            this.owner = owner;
            this.item = item;
            this.result = result;
        }

        @Override
        public final void run() {
            // Dialog 3 goes before dialog 2 is shown. showingTrackInfo is already true when
            // showDialog(2) runs, and the fetch by item key comes last.
            owner.removeDialog(3);
            owner.postTrackInfo(item, result);
            owner.resetTrackInfo();
            owner.showingTrackInfo = true;
            owner.showDialog(2);
            owner.fetchTrackInfo(item.getKey());
        }
    }
