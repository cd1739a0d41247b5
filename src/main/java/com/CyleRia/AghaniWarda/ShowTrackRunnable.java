/*
 * Shows track info for one item after its metadata loads. It removes dialog 3, hands the item and
 * result to owner.setTrackInfo, marks showingTrackInfo and opens dialog 2. Unlike the Audio145786
 * variant, it leaves the scroll offset untouched.
 */
package com.CyleRia.AghaniWarda;

final class ShowTrackRunnable implements Runnable {
        final Audio145785 owner;
        final AudioItem item;
        final TrackMetadata result;

        ShowTrackRunnable(final Audio145785 owner, final AudioItem item,
                          final TrackMetadata result) {
            this.owner = owner;
            this.item = item;
            this.result = result;
        }

        @Override
        public final void run() {
            // Dialog 3 goes before dialog 2 is shown. showingTrackInfo is already true when
            // showDialog(2) runs.
            owner.removeDialog(3);
            owner.setTrackInfo(item, result);
            owner.showingTrackInfo = true;
            owner.showDialog(2);
        }
    }
