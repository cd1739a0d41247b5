/*
 * Single-method callback that delivers two untyped lists, path and exts, in one call.
 */
package com.CyleRia.AghaniWarda;

import java.util.List;

public interface ListsCallback {
	void onResult(List path, List exts);
}
