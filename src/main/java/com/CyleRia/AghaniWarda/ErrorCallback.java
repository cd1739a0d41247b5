/*
 * Receives the outcome of a track-metadata load for one item. On success it hands the item and the
 * metadata to owner.postShowTrackInfo. On error, codes -3 and -1 store the failing url in
 * owner.lastBadHtml, and other codes do nothing.
 */
package com.CyleRia.AghaniWarda;

final class ErrorCallback implements LoadListener {
            final Audio145785 owner;
            final AudioItem item;

            ErrorCallback(final Audio145785 owner, final AudioItem item) {
                this.owner = owner;
                this.item = item;
            }

            @Override
            public final void onLoaded(final TrackMetadata info) {
                owner.postShowTrackInfo(item, info);
            }

            @Override
            public final void onError(final String url, final int code) {
                final String msg = "onError: " + code + " for: " + url;

                switch (code) {

                    case -3:
                    case -1:
                        owner.lastBadHtml = url;
                        break;
                }
            }
        }
