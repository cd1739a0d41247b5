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
            // Dialog 2 shows only the item's title and description, with the other fields blanked.
            // showingTrackInfo is set before showDialog(2).
            owner.removeDialog(3);
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
            owner.trackInfoShoutcast = "";
            owner.trackInfoDescription = item.getDescription();
            owner.showingTrackInfo = true;
            owner.showDialog(2);
        }
    }
