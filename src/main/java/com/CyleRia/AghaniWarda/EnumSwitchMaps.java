/*
 * Builds four static tables, each mapping an enum constant's ordinal to a case number starting at
 * 1, for switches that branch on these numbers. Any ordinal not assigned stays 0. Each entry sits
 * in its own try, so a NoSuchFieldError for a missing constant skips just that entry and the rest
 * still fill.
 */
package com.CyleRia.AghaniWarda;

// Ordinal lookup tables used by switches over the player enums.
final class EnumSwitchMaps {

    /**
     * Each array is sized by values().length, so every ordinal of its enum indexes in range.
     */
    static final int[] playOrder = new int[ShuffleMode.values().length];
    static final int[] playlistStatus;
    static final int[] playerState;
    static final int[] repeatMode;

    static
    {
        try { playOrder[ShuffleMode.SEQUENTIAL.ordinal()] = 1; } catch (NoSuchFieldError ignored) {}
        try { playOrder[ShuffleMode.SHUFFLE.ordinal()] = 2; } catch (NoSuchFieldError ignored) {}

        playlistStatus = new int[PlaylistStatus.values().length];
        try { playlistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError ignored) {}
        try { playlistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError ignored) {}
        try { playlistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError ignored) {}

        playerState = new int[PlayerState.values().length];
        // Example: PlayerState.Paused yields 4 from playerState[Paused.ordinal()], whatever its
        // position in the enum.
        try { playerState[PlayerState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError ignored) {}
        try { playerState[PlayerState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError ignored) {}
        try { playerState[PlayerState.Playing.ordinal()] = 3; } catch (NoSuchFieldError ignored) {}
        try { playerState[PlayerState.Paused.ordinal()] = 4; } catch (NoSuchFieldError ignored) {}

        repeatMode = new int[RepeatMode.values().length];
        try { repeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError ignored) {}
        try { repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError ignored) {}
        try { repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError ignored) {}
    }
}
