/*
 * Removes dialog 3, applies an item and its metadata to the owner and shows dialog 2.
 * showingTrackInfo is set before the dialog is shown.
 */
package com.CyleRia.AghaniWarda;

final class Audio145691ItemResultRunnable implements Runnable {
  final Audio145691 audio;
  final AudioItem item;
  final TrackMetadata result;

  Audio145691ItemResultRunnable(Audio145691 owner, AudioItem audioItem, TrackMetadata metadata) {
    audio = owner;
    item = audioItem;
    result = metadata;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    // The helpers that take the item and result run before showDialog(2); the one given the item's
    // URL runs after it.
    Audio145691.access$3200(audio, item, result);
    Audio145691.access$4600(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    Audio145691.access$4100(audio, item.getUrl());
  }
}
