/*
 * Each run resets the host's content first and then refreshes it.
 */
package com.CyleRia.AghaniWarda;

final class RefreshTask implements
		Runnable {
	final AudioHost host;
	 RefreshTask(AudioHost host) {
		this.host = host;
		}

		public final void run() {
			host.content.reset();
			host.content.refresh();
		}
}
