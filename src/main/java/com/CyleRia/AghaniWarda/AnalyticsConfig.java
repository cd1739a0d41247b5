/*
 * A single switch that callers check before any analytics work; it is always off.
 */
package com.CyleRia.AghaniWarda;

/** Usage analytics are not part of this app: nothing collects data, so they are never enabled. */
class AnalyticsConfig {

    static boolean isEnabled() {
        return false;
    }
}
