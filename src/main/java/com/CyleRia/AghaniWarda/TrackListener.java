/*
 * Sends loaded metadata straight to the activity's showTrackInfo with the item. For errors, only
 * codes -3 and -1 store the returned html in lastBadHtml.
 */
package com.CyleRia.AghaniWarda;

/** UI callbacks for track info metadata and error results. */
final class TrackListener implements LoadListener
{
    final Audio145791 activity;
    final AudioItem item;

    TrackListener(Audio145791 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /** {@inheritDoc} */
    @Override
    public final void onLoaded(TrackMetadata ste)
    {
        activity.showTrackInfo(item, ste);
    }

    /** {@inheritDoc} */
    @Override
    public final void onError(String html, int errorCode)
    {
        new StringBuilder("onError: ").append(errorCode).append(" for: ").append(html).toString();

        // Example: errorCode -3 keeps html in lastBadHtml, while any code other than -3 or -1
        // leaves it unchanged.
        switch(errorCode)
        {
            case -3:
            case -1:
            {
                activity.lastBadHtml = html;
                break;
            }
            default:
                break;
        }
    }
}
