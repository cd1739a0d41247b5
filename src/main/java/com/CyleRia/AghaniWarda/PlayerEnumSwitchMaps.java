/*
 * Four static int arrays map enum ordinals to case numbers starting at 1, filled once when the
 * class initializes. A switch reads table[constant.ordinal()] and branches on that number, so the
 * case taken depends on the constant itself and not on its ordinal position. A constant that is
 * not listed keeps 0 and falls to the switch's default.
 */
package com.CyleRia.AghaniWarda;

// Ordinal lookup tables for switches over the player's enums.
final class PlayerEnumSwitchMaps {

    /**
     * Sized by values().length, so every constant has a slot; SEQUENTIAL's slot holds 1 and
     * SHUFFLE's holds 2.
     */
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;

    static {
        // If the enum lacks a named constant at run time, reading it throws NoSuchFieldError;
        // catching it leaves that slot at 0 while the remaining entries still fill.
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Only the three error constants of PlaylistStatus are mapped; any other constant of that
        // enum reads 0.
        $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Example: PlayerState.Playing maps to case 3 and Paused to case 4.
        $SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

    PlayerEnumSwitchMaps() {
    }
}
