/*
 * Used on an Audio145628 activity before any metadata has been fetched for the item.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryPrepareTrackRunnable implements Runnable
{
    final Audio145628 activity;
    final AudioItem item;

    SecondaryPrepareTrackRunnable(Audio145628 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Opens dialog 2 showing just the item's title and description, with all other track fields empty.
     */
    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown, so the two never appear together.
        activity.removeDialog(3);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // SecondaryCancelFlagListener and SecondaryClickFlagListener set this back to false when
        // the dialog is cancelled or clicked.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
