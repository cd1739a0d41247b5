/*
 * Builds four static int tables, one for each of ShuffleMode, PlaylistStatus, PlayerState and
 * RepeatMode. Each table is sized by its enum's values().length and indexed by ordinal(). The
 * listed constants get case numbers from 1 upward, in the order written. Slots for constants not
 * listed stay 0, because new int arrays are zero-filled. The tables are filled once, when the
 * class is first initialized.
 */
package com.CyleRia.AghaniWarda;

// Lookup tables mapping enum ordinals to switch case numbers.
final class AlternateAudioSwitchMaps
{
    /**
     * Only the ShuffleMode table is created at its declaration; the static block creates the other
     * three. Class initialization finishes before any static field can be read, so no table is
     * seen half built. For example, if SHUFFLE had ordinal 1, index 1 would hold 2.
     */
    static final int $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[] = new int[ShuffleMode.values().length];
    static final int $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[];
    static final int $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[];
    static final int $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[];

    static
    {
        // Each store has its own try, so a constant missing from the enum at run time
        // (NoSuchFieldError) leaves just its slot at 0. The remaining entries are still filled.
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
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
}
