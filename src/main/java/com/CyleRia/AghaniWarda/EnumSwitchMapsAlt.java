/*
 * Translates enum ordinals into case numbers, so switches over ShuffleMode, PlaylistStatus,
 * PlayerState and RepeatMode branch on a plain int. Every array has one slot per enum constant,
 * indexed by ordinal(). Listed constants receive 1, 2, 3 and so on in the order written here, and
 * unlisted slots keep 0. The static initializer fills all four arrays once, on first use of the
 * class.
 */
package com.CyleRia.AghaniWarda;

final class EnumSwitchMapsAlt {
	/**
	 * ShuffleMode: SEQUENTIAL becomes 1 and SHUFFLE becomes 2, independent of declaration order.
	 */
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode.values().length];
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;
	
    static {
		// The separate try blocks mean a constant missing at run time costs only its own entry,
		// via the caught NoSuchFieldError, and the remaining stores still run.
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e3) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e4) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e5) {
		}
		// PlayerState runs Preparing 1, Stopped 2, Playing 3, Paused 4; anything else yields 0.
		$SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e6) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e7) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e8) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e9) {
		}
		$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e10) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e11) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e12) {
		}
	}
}
