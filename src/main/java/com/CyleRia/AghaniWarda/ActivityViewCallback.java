/*
 * Interface with two methods: attachTo receives an activity and a view, and refresh takes no
 * arguments.
 */
package com.CyleRia.AghaniWarda;

import android.app.Activity;
import android.view.View;

public interface ActivityViewCallback {
	void attachTo (Activity activity, View view);
	void refresh ();
}
