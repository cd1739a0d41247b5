package com.CyleRia.AghaniWarda;

final class ShowDialogRunnable implements Runnable {
        final Audio145785 owner;
        final AudioItem item;

        ShowDialogRunnable(final Audio145785 owner, final AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void run() {
            // Dialog 2 shows only the item's title and URL, with the other fields blanked.
            // showingTrackInfo is set before showDialog(2).
            owner.removeDialog(3);
            owner.clearTrackInfoState();
            owner.clearTrackInfoFields();
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
            owner.trackInfoShoutcast = "";
            owner.trackInfoUrl = item.getUrl();
            owner.resetTrackInfo();
            owner.showingTrackInfo = true;
            owner.showDialog(2);
        }
    }
