/*
 * Holds a component name, a time and a float weight in final fields. Equality, hashing and the
 * text form all cover those three fields. Equality and hashing both compare the weight by its
 * float bits, so the two stay consistent with each other.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight {
  public final ComponentName activity;
  public final long time;
  public final float weight;

  public ActivityWeight(ComponentName activity, long time, float weight) {
    this.activity = activity;
    this.time = time;
    this.weight = weight;
  }

   /**
    * The name is parsed with ComponentName.unflattenFromString, and a string it cannot parse
    * leaves activity null. equals and hashCode both handle a null activity.
    */
   public ActivityWeight(String activityName, long time, float weight) {
        this(ComponentName.unflattenFromString(activityName), time, weight);
    }


  @Override
  public final boolean equals(Object that) {
    boolean bool = false;
    if (this == that) return true;
    if (that == null) return false;
    if (getClass() != that.getClass()) return false;
      ActivityWeight thatActivityWeight = (ActivityWeight) that;

    if (this.activity == null) {
      if (thatActivityWeight.activity != null) return false;
    } else if (!this.activity.equals(thatActivityWeight.activity)) {
      return false;
    }
    if (this.time != thatActivityWeight.time) return false;
    // Comparing bits makes NaN equal to NaN and 0.0f differ from -0.0f, which matches what
    // hashCode uses.
    if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(thatActivityWeight.weight)) {
          return false;
    }
     bool = true;

    return bool;
  }

  @Override
  public final int hashCode() {
    int i;
    if (this.activity == null) {
      i = 0;
    } else {
      i = this.activity.hashCode();
    }
   long time = this.time;
    // The XOR folds the 64-bit time into its low 32 bits: for time 0x100000001, time >>> 32 is 1,
    // the XOR is 0x100000000 and the int cast gives 0.
    int k = (int) (time ^ time >>> 32) + 31 * (i + 31);
    return 31 * k + Float.floatToIntBits(this.weight);
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    builder.append("; activity:").append(this.activity);
    builder.append("; time:").append(this.time);
    // BigDecimal prints the float's exact binary value, so a weight of 0.1f appears as
    // 0.100000001490116119384765625.
    builder.append("; weight:").append(new BigDecimal(this.weight));
    builder.append("]");
    return builder.toString();
  }
}
