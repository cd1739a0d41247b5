/*
 * Lookup tables that turn the ordinal of a ShuffleMode, PlaylistStatus, PlayerState or RepeatMode
 * constant into a small case number, so a switch can branch on the table entry. Each array is
 * sized to its enum's value count and filled once in the static initializer. Any slot left unset
 * stays 0, which matches no case.
 */
package com.CyleRia.AghaniWarda;

final class PlayerSwitchMaps {
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode.values().length];
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;

	static {
		// Each assignment has its own try block. If a constant is missing from the enum at run
		// time, the NoSuchFieldError is swallowed: that slot stays 0 and the remaining slots still
		// fill.
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError e) {
		}
		$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError e) {
		}
		$SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[PlayerState.values().length];
		try {
			// Example: Playing maps to 3, so a switch that reads this array at Playing's ordinal
			// takes case 3, while Paused takes case 4.
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (java.lang.NoSuchFieldError e) {
		}
		$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError e) {
		}
	}
}
