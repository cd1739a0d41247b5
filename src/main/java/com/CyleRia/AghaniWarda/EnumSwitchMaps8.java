/*
 * Lookup tables that turn the ordinal of a ShuffleMode, PlaylistStatus, PlayerState or RepeatMode
 * constant into a case number, counting from 1 in the order listed, for switch statements
 * elsewhere. All four arrays are filled once, in the static initializer, when the class is first
 * used.
 */
package com.CyleRia.AghaniWarda;

final class EnumSwitchMaps8
{
	/**
	 * Each array has one slot per enum constant, so any constant without a listed entry maps to 0.
	 */
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode.values().length];
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;
	static
	{
		// Each assignment is wrapped on its own so that a NoSuchFieldError for a missing constant
		// is swallowed, which leaves only that slot at 0 while the others are still filled.
		try { $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1; } catch (NoSuchFieldError noFieldErr) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2; } catch (NoSuchFieldError noFieldErr) { }
		$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[PlaylistStatus.values().length];
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError noFieldErr) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError noFieldErr) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError noFieldErr) { }
		$SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[PlayerState.values().length];
		// For example, Paused maps to 4 whatever its ordinal is, so reordering PlayerState does
		// not change the case numbers.
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError noFieldErr) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError noFieldErr) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Playing.ordinal()] = 3; } catch (NoSuchFieldError noFieldErr) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Paused.ordinal()] = 4; } catch (NoSuchFieldError noFieldErr) { }
		$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[RepeatMode.values().length];
		try { $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError noFieldErr) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError noFieldErr) { }
		try { $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError noFieldErr) { }
	}
}
