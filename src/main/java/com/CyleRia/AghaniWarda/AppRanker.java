/*
 * Ranks share targets by past use. onResult resets every entry's weight to 0 and indexes the
 * entries by package name. It then walks the history from newest to oldest, adding each record's
 * weight, times a shrinking factor, to the entry with the same package. Last, it sorts the list in
 * place.
 */
package com.CyleRia.AghaniWarda;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRanker
implements ListsCallback {
    final ShareTargetHistory history;
    /**
     * Reused on every call and cleared first, so no entries carry over between results. Entries
     * that share a package name overwrite each other, so only the last such entry receives history
     * weight.
     */
    private final Map packageToInfo;

    private AppRanker(ShareTargetHistory history) {
        this.history = history;
        packageToInfo = new HashMap();
    }
    
    @Override
    public final void onResult(List list, List list1) {
        int i;
        Map map = packageToInfo;
        map.clear();
        i = list.size();
        for (int j = 0; j < i; j++) {
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)list.get(j);
            weightedresolveinfo.weight = 0.0F;
            String packgName = weightedresolveinfo.resolveInfo.activityInfo.packageName;
            map.put(packgName, weightedresolveinfo);
        }

        // Newer entries count more: each step back in history lowers the factor by 5%.
        i = list1.size() - 1;
        float f = 1.0F;
        while (i >= 0) {
            ActivityWeight activityweight = (ActivityWeight)list1.get(i);
            WeightedResolveInfo weightedresolveinfo1 = (WeightedResolveInfo)map.get(activityweight.activity.getPackageName());
            if (weightedresolveinfo1 != null) {
                float f1 = weightedresolveinfo1.weight;
                weightedresolveinfo1.weight = f * activityweight.weight + f1;
                // The factor drops only when a record matches an entry. Example: the newest two
                // matched records, each of weight 1, add 1.0 and 0.95, even if unmatched records
                // lie between them.
                f *= 0.95F;
            }
            i--;
        }
        // The order comes from the elements' own compareTo.
        Collections.sort(list);
    }

    /**
     * The byte argument is ignored; this only forwards to the private constructor.
     */
    AppRanker(ShareTargetHistory sharetargethistory, byte byte0) {
        this(sharetargethistory);
    }
}
