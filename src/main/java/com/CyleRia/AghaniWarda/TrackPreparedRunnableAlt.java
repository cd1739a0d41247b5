package com.CyleRia.AghaniWarda;

/** Runnable that fires after track-info data has been prepared. */
final class TrackPreparedRunnableAlt implements Runnable {
    final Audio145703 owner;
    final AudioItem item;
    final TrackMetadata callback;

    TrackPreparedRunnableAlt(Audio145703 audio, AudioItem item, TrackMetadata metadata) {
        this.owner = audio;
        this.item = item;
        this.callback = metadata;
    }

    @Override
    public final void run() {
        // Loading dialog 3 is closed before info dialog 2 opens. Metadata is requested only after
        // the dialog is shown.
        owner.removeDialog(3);
        Audio145703.showTrackInfo(owner, item, callback);
        Audio145703.refreshTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        Audio145703.loadTrackMetadata(owner, item.getId());
    }
}
