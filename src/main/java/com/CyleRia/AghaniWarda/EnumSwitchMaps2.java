/*
 * Holds four int tables that turn an enum constant's ordinal into a fixed case number. They are
 * filled once in the static initializer when the class is first used. Indexing a table with a
 * constant's ordinal() yields the 1 to 4 listed below, or 0 for any constant that is not listed.
 * The stored numbers therefore do not depend on the declaration order of the constants.
 */
package com.CyleRia.AghaniWarda;

// Ordinal lookup tables for switches over these enums
final class EnumSwitchMaps2 {
      /**
       * Each table has one slot per enum constant, so every ordinal is a valid index; slots not
       * assigned below stay 0.
       */
      static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode.values().length];
      static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
      static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
      static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;

      static {
         // Each assignment sits in its own try, so a constant that cannot be resolved at run time
         // leaves only its own slot at 0 instead of failing class initialization.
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

         // For example, ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; any
         // other status reads 0.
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

         // PlayerState numbers are Preparing 1, Stopped 2, Playing 3 and Paused 4, whatever their
         // ordinal positions.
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
