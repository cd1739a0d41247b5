/*
 * Holds lookup tables that turn enum ordinals into small case numbers for switch statements over
 * ShuffleMode, PlaylistStatus, PlayerState and RepeatMode. Each array is sized by values().length,
 * so every ordinal has a slot, and a constant not listed keeps the default 0. For example, if
 * SHUFFLE has ordinal 1, the ShuffleMode table gets 2 at index 1.
 */
package com.CyleRia.AghaniWarda;

final class EnumSwitchMaps7 {
	/**
	 * This table is sized in its initializer, which runs before the static block fills it; the
	 * other three are created inside the block just before their entries.
	 */
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ ShuffleMode.values().length ];
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;
	static {
		// Each NoSuchFieldError is caught so that a missing constant leaves its slot at 0 instead
		// of making class initialization fail.
		try { $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ ShuffleMode.SEQUENTIAL.ordinal() ] = 1; }
		catch ( NoSuchFieldError e ) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ ShuffleMode.SHUFFLE.ordinal() ] = 2; }
		catch ( NoSuchFieldError e ) { }
		$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[ PlaylistStatus.values().length ];
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1; }
		catch ( NoSuchFieldError e ) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[ PlaylistStatus.ERROR_LOADING.ordinal() ] = 2; }
		catch ( NoSuchFieldError e ) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[ PlaylistStatus.ERROR_EXPANDING.ordinal() ] = 3; }
		catch ( NoSuchFieldError e ) { }
		// Case numbers follow listing order: Preparing 1, Stopped 2, Playing 3, Paused 4.
		$SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[ PlayerState.values().length ];
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[ PlayerState.Preparing.ordinal() ] = 1; }
		catch ( NoSuchFieldError e ) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[ PlayerState.Stopped.ordinal() ] = 2; }
		catch ( NoSuchFieldError e ) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[ PlayerState.Playing.ordinal() ] = 3; }
		catch ( NoSuchFieldError e ) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[ PlayerState.Paused.ordinal() ] = 4; }
		catch ( NoSuchFieldError e ) { }
		$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[ RepeatMode.values().length ];
		try { $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[ RepeatMode.OFF.ordinal() ] = 1; }
		catch ( NoSuchFieldError e ) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[ RepeatMode.ONE_TRACK.ordinal() ] = 2; }
		catch ( NoSuchFieldError e ) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[ RepeatMode.ALL_TRACKS.ordinal() ] = 3; }
		catch ( NoSuchFieldError e ) { }
	}
}
