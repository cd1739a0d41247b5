/*
 * Builds four lookup tables that turn an enum constant's ordinal into a small case number for
 * switch statements, one table each for ShuffleMode, PlaylistStatus, PlayerState and RepeatMode.
 * All four are filled once, in the static initializer, when the class is first used, and are only
 * read after that.
 */
package com.CyleRia.AghaniWarda;

final class EnumSwitchMapAlt {

   /**
    * Each table is sized by its enum's values() length, so any constant not listed below keeps the
    * default 0, which matches no case.
    */
   static final int[] $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode = new int[ShuffleMode . values () . length];
   static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus;
   static final int[] $SwitchMap$com$CyleRia$AghaniWarda$PlayerState;
   static final int[] $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode;

   static
    {
      // Each store sits in its own try, so a constant missing at run time raises NoSuchFieldError
      // for that one entry only; the catch skips it and the remaining entries are still filled.
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode . SEQUENTIAL . ordinal ()] = 1;
      }
       catch (NoSuchFieldError e)  {
      }
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$ShuffleMode[ShuffleMode . SHUFFLE . ordinal ()] = 2;
      }
       catch (NoSuchFieldError e)  {
      }
      $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus = new int[PlaylistStatus . values () . length];
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus . ERROR_SAVING . ordinal ()] = 1;
      }
       catch (NoSuchFieldError e)  {
      }
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus . ERROR_LOADING . ordinal ()] = 2;
      }
       catch (NoSuchFieldError e)  {
      }
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$PlaylistStatus[PlaylistStatus . ERROR_EXPANDING . ordinal ()] = 3;
      }
       catch (NoSuchFieldError e)  {
      }
      // Case numbers follow the order listed here, not the enum's own order: Paused maps to 4
      // whatever its ordinal is.
      $SwitchMap$com$CyleRia$AghaniWarda$PlayerState = new int[PlayerState . values () . length];
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState . Preparing . ordinal ()] = 1;
      }
       catch (NoSuchFieldError e)  {
      }
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState . Stopped . ordinal ()] = 2;
      }
       catch (NoSuchFieldError e)  {
      }
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState . Playing . ordinal ()] = 3;
      }
       catch (NoSuchFieldError e)  {
      }
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$PlayerState[PlayerState . Paused . ordinal ()] = 4;
      }
       catch (NoSuchFieldError e)  {
      }
      $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode = new int[RepeatMode . values () . length];
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode . OFF . ordinal ()] = 1;
      }
       catch (NoSuchFieldError e)  {
      }
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode . ONE_TRACK . ordinal ()] = 2;
      }
       catch (NoSuchFieldError e)  {
      }
      try  {
         $SwitchMap$com$CyleRia$AghaniWarda$RepeatMode[RepeatMode . ALL_TRACKS . ordinal ()] = 3;
      }
       catch (NoSuchFieldError e)  {
      }
   }

}
