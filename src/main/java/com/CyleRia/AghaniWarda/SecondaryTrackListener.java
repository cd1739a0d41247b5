/*
 * Passes loaded metadata on to the activity's postTrackInfo together with the item. For errors,
 * only codes -3 and -1 keep the returned html in lastBadHtml.
 */
package com.CyleRia.AghaniWarda;

/** UI callbacks for track info metadata and error results. */
final class SecondaryTrackListener implements LoadListener
{
    final Audio145628 activity;
    final AudioItem item;

    SecondaryTrackListener(Audio145628 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /** {@inheritDoc} */
    @Override
    public final void onLoaded(TrackMetadata ste)
    {
        activity.postTrackInfo(item, ste);
    }

    /** {@inheritDoc} */
    @Override
    public final void onError(String html, int errorCode)
    {
        new StringBuilder("onError: ").append(errorCode).append(" for: ").append(html).toString();

        // Example: errorCode -1 stores html in lastBadHtml, while -2 falls to default and changes
        // nothing.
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
