/*
 * A thin wrapper over Color.parseColor that returns the packed ARGB int.
 */
package com.CyleRia.AghaniWarda;

import android.graphics.Color;

/** Parses a colour string such as "#bebebe"; a malformed one throws IllegalArgumentException. */
class ColorParser {

    static int parse(String color) {
        return Color.parseColor(color);
    }
}
