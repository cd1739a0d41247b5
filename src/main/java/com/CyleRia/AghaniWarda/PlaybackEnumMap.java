/*
 * Holds four static lookup tables, one each for ShuffleMode, PlaylistStatus, PlayerState and
 * RepeatMode, that turn a constant's ordinal into a fixed case number starting at 1.
 */
package com.CyleRia.AghaniWarda;

final class PlaybackEnumMap
{
	/**
	 * Each table is sized by values().length, and any constant not listed keeps the default 0.
	 * Example: SHUFFLE.ordinal() indexes a slot holding 2.
	 */
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode.values().length];
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
	static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;
	
	/**
	 * Each assignment has its own try, so a constant missing at run time raises NoSuchFieldError
	 * for that slot only; that slot stays 0 while the others are still filled.
	 */
	static
	{
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Each array is created just before its entries are written. Example: PlayerState maps
		// Preparing, Stopped, Playing and Paused to 1 through 4.
		$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
