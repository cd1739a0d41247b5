/*
 * Keeps per-enum int tables, indexed by ordinal, that give each listed constant of ShuffleMode,
 * PlaylistStatus, PlayerState and RepeatMode a fixed case number from 1 upward. A switch can
 * dispatch on these numbers instead of on raw ordinals. Each array takes its length from values()
 * when the class loads and is filled in the static block below.
 */
package com.CyleRia.AghaniWarda;

// Ordinal lookup tables for switches over enums
final class EnumSwitchMapsAlt2 {

    /**
     * SEQUENTIAL gets 1 and SHUFFLE gets 2 regardless of their ordinals; unassigned slots hold 0.
     */
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;

    static {
        // A NoSuchFieldError from a constant missing at run time is caught per entry, so that slot
        // keeps 0 while the remaining entries are still set.
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // The remaining three arrays are allocated in the static block, each right before its
        // entries are assigned.
        $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Preparing 1, Stopped 2, Playing 3, Paused 4; any further PlayerState constant that may
        // exist reads as 0.
        $SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
