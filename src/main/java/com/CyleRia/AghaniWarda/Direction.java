/*
 * Lists three directions, NONE, DOWN and UP, with no added fields.
 */
package com.CyleRia.AghaniWarda;

public enum Direction {

   NONE (),
   DOWN (),
   UP ();

   private Direction ()
    {
   }
      //constructor

}
