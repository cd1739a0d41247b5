/*
 * Pairs a ResolveInfo with a mutable float weight and its owning ShareTargetHistory. Ordering,
 * equality and hashing look only at the weight's bit pattern, so entries with different
 * ResolveInfo but equal weight compare equal.
 */
package com.CyleRia.AghaniWarda;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public final ResolveInfo resolveInfo;
    public float weight;
    final ShareTargetHistory owner;

    public WeightedResolveInfo(ShareTargetHistory shareTargetHistory, ResolveInfo resolveInfo) {
        this.owner = shareTargetHistory;
        this.resolveInfo = resolveInfo;
    }

    public final int compareTo(Object object) {
        // For non-negative weights this orders by descending weight. With weights 2.0 and 1.0, the
        // bits of 1.0 minus the bits of 2.0 is negative, so the 2.0 entry sorts first.
        return Float.floatToIntBits(((WeightedResolveInfo) object).weight) - Float.floatToIntBits(this.weight);
    }

    public final boolean equals(Object object) {
        boolean equal = true;
        boolean same = this == object;
        if (!same) {
            boolean isNull = object == null;
            if (isNull) {
                equal = false;
            } else {
                Class thisClass = this.getClass();
                Class otherClass = object.getClass();
                boolean differentClass = thisClass != otherClass;
                if (differentClass) {
                    equal = false;
                } else {
                    int bits = Float.floatToIntBits(this.weight);
                    int otherBits = Float.floatToIntBits(((WeightedResolveInfo) object).weight);
                    if (bits != otherBits) {
                        equal = false;
                    }
                }
            }
        }
        return equal;
    }

    public final int hashCode() {
        // Changing weight changes this hash, so an entry must not be re-weighted while it sits in
        // a hash-based collection.
        return Float.floatToIntBits(this.weight) + 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        String string = "[";
        sb.append(string);
        string = "resolveInfo:";
        sb.append(string);
        sb.append(this.resolveInfo.toString());
        string = "; weight:";
        sb.append(string);
        // new BigDecimal(float) widens the value to double and prints its exact binary value, so a
        // weight of 0.1f appears as 0.100000001490116119384765625.
        BigDecimal bigDecimal = new BigDecimal(this.weight);
        sb.append(bigDecimal);
        sb.append("]");
        return sb.toString();
    }
}
