/*
 * Computes the home-as-up decision once and caches it, so later calls return the first answer
 * whatever arguments they pass.
 */
package com.CyleRia.AghaniWarda;

import android.app.Activity;

public final class ThemeHelper
{
    private boolean checked;
    private boolean useHomeAsUp;

    public final boolean shouldUseHomeAsUp(Activity listener, String slotValue)
    {
        if(!ThemeHelper.this.checked)
        {
            new StringBuilder("shouldUseHomeAsUp called from ").append(listener).toString();

            // Example: slotValue "none" with no parent intent gives false; any other slotValue,
            // null included, gives true without looking up the parent.
            ThemeHelper.this.useHomeAsUp = !"none".equals(slotValue) || ActionBarHelper.getParentActivityIntent(listener) != null;
            ThemeHelper.this.checked = true;
        }

        return ThemeHelper.this.useHomeAsUp;
    }
}
