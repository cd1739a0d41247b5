/*
 * Declares one boolean method, isAvailable, taking no parameters.
 */
package com.CyleRia.AghaniWarda;

public interface Checkable {
    boolean isAvailable();
}
