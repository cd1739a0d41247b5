/*
 * Handles clicks, long clicks, item clicks and popup dismissal for an ActivityChooserView by
 * reading and writing that view's fields. A long click on h sets o, which makes the next item
 * click set the default activity instead of launching one; a click on f clears o. Any view or item
 * type it does not expect throws IllegalArgumentException.
 */
package com.CyleRia.AghaniWarda;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

final class ChooserViewListener implements android.view.View.OnClickListener,
        android.view.View.OnLongClickListener,
        android.widget.AdapterView.OnItemClickListener,
        android.widget.PopupWindow.OnDismissListener
{

    private ChooserViewListener(ActivityChooserView chooserview)
    {
        this.view = chooserview;
    }

    ChooserViewListener(ActivityChooserView chooserview, byte ignored)
    {
        this(chooserview);
    }

    @Override
    public void onClick(View view)
    {
        // A click on h launches the default activity: its index in the data model goes to
        // chooseActivity, and s starts the intent when it is not null.
        if(view == this.view.h)
        {
            this.view.b();
            ResolveInfo resolveinfo = this.view.b.getDefaultActivity();
            int i = this.view.b.getDataModel().getActivityIndex(resolveinfo);
            Intent intent = this.view.b.getDataModel().chooseActivity(i);
            if(intent != null)
            {
                this.view.s.startActivity(intent);
            }
        } else
        if(view == this.view.f)
        {
            this.view.o = false;
            // Entering through f clears o, so the next item click launches an activity instead of
            // setting the default.
            ActivityChooserView.access$2500(this.view, this.view.p);
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onDismiss()
    {
        if(this.view.n != null)
            this.view.n.onDismiss();
        if(this.view.a != null)
            this.view.a.subUiVisibilityChanged(false);
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        switch(((ActivityChooserAdapter)adapterview.getAdapter()).getItemViewType(i))
        {
            default:
                throw new IllegalArgumentException();

            case 0:
                this.view.b();
                // With o true, position 0 is skipped and any higher position becomes the default
                // activity.
                if(this.view.o)
                {
                    if(i > 0)
                        this.view.b.getDataModel().setDefaultActivity(i);
                } else
                {
                    // When getShowDefaultActivity() is false, the position shifts up by one:
                    // tapping position 0 chooses activity 1.
                    if(!this.view.b.getShowDefaultActivity())
                        i++;
                    Intent intent = this.view.b.getDataModel().chooseActivity(i);
                    if(intent != null)
                    {
                        this.view.s.startActivity(intent);
                    }
                }
                return;

            case 1:
                // Item type 1 passes Integer.MAX_VALUE where the click paths pass p.
                ActivityChooserView.access$2500(this.view, Integer.MAX_VALUE);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        if(view == this.view.h)
        {
            // With a count of zero the long click does nothing, but the method still returns true
            // and consumes it.
            if(this.view.b.getCount() > 0)
            {
                this.view.o = true;
                ActivityChooserView.access$2500(this.view, this.view.p);
            }
        } else
        {
            throw new IllegalArgumentException();
        }
        return true;
    }

    final ActivityChooserView view;
}
