/*
 * An empty class with no fields, methods or constructors declared.
 */
package com.CyleRia.AghaniWarda;

final class SecondarySwitchMaps {
}
