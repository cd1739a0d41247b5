/*
 * Gives each listed constant of four enums a fixed number from 1 to n, stored by the constant's
 * ordinal. These numbers do not depend on ordinal order, and every unlisted ordinal holds 0.
 */
package com.CyleRia.AghaniWarda;

final class EnumSwitchMap {

    /**
     * Each array's length equals its enum's constant count, so every ordinal is a valid index.
     * Only this array is created in its declaration; the others are created in the static block.
     */
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;

    static {
        // If a constant is absent at run time, NoSuchFieldError is swallowed and that slot stays
        // 0, so the remaining entries still fill.
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) { }
        // Example: if ERROR_LOADING has ordinal 0, slot 0 holds 2.
        $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) { }
        // Preparing 1, Stopped 2, Playing 3, Paused 4; any other state maps to 0.
        $SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror) { }
        // OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) { }
    }
}
