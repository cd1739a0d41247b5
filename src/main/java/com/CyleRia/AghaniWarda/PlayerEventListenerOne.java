package com.CyleRia.AghaniWarda;

final class PlayerEventListenerOne implements ErrorListener {
	final Audio145618 player;
	final AudioItem item;
	
	PlayerEventListenerOne(Audio145618 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onResult(final StreamMetadata result) {
		Audio145618.access$3700(this.player, this.item, result);
	}
	
	@Override
	public final void onError(String path, int error) {
		final String p = path;
		final int err = error;
		String message = new StringBuilder("onError: ").append(err).append(" for: ").append(p).toString();
		switch (err) {
		case -3:
		case -1:
			this.player.failedPath = p;
		}
	}
}
