/*
 * Builds four ordinal-to-case-number tables for ShuffleMode, PlaylistStatus, PlayerState and
 * RepeatMode, with the same numbers as EnumSwitchMaps2. They are built in a static initializer
 * that runs once, on first use of the class. A constant's ordinal() indexes its table; listed
 * constants read 1 to 4 and all others read 0.
 */
package com.CyleRia.AghaniWarda;

// Ordinal lookup tables for switches over these enums
final class EnumSwitchMapsCopy {
   /**
    * Sized from values().length, so any ordinal of the enum is in range.
    */
   static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode.values().length];
   static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
   static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
   static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;

   static {
      // A NoSuchFieldError from a constant that is missing at run time is swallowed, which leaves
      // that slot at 0 and still lets the remaining entries be filled.
      try {
         $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      // The other three tables are created inside the static block before their entries are
      // written, since each final static field must be assigned exactly once there.
      $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[PlaylistStatus.values().length];

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      $SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[PlayerState.values().length];

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
      $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }
   }
}
