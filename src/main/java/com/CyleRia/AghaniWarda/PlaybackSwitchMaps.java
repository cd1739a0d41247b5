/*
 * Holds lookup tables that map the ordinals of ShuffleMode, PlaylistStatus, PlayerState and
 * RepeatMode constants to case numbers starting at 1. They are filled once in the static
 * initializer. A switch indexes a table with value.ordinal() and branches on the stored number, so
 * it still works if the enum constants are reordered. Entries left at 0 belong to constants with
 * no case.
 */
package com.CyleRia.AghaniWarda;

final class PlaybackSwitchMaps {
	/**
	 * Each table is sized from values().length at class load, so any ordinal is a valid index.
	 */
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode.values().length];
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;

	static {
		// Each entry is filled in its own try block. If a constant no longer exists,
		// NoSuchFieldError is swallowed and only that entry stays 0.
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e) { }

		// The other tables are allocated inside the static block, which assigns each final field
		// exactly once.
		$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (final NoSuchFieldError e) { }

		// Example: PlayerState.Paused maps to 4 whatever its ordinal, so cases 1 to 4 stand for
		// Preparing, Stopped, Playing and Paused.
		$SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (final NoSuchFieldError e) { }

		$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (final NoSuchFieldError e) { }
	}
}
