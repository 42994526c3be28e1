/*
 * Records how one sound is loaded: a nonzero soundID marks a SoundPool sound, a non-null
 * media_player_fname a MediaPlayer-file sound, and neither means the sound is not loaded.
 */
package com.pellerio.gameisafoot;

class GS60_Sound
{
  //
  // Actual data
  //
  public int soundID = 0;
  public int lastStreamID = 0;
  public String media_player_fname = null;

  public boolean looping = false;

  boolean IsLoaded() {
    if (soundID != 0 || media_player_fname != null) {
      return true;
    } else {
      return false;
    }
  }

  boolean IsSoundPoolSound() {
    if (soundID != 0) {
      return true;
    } else {
      return false;
    }
  }

  boolean IsMediaPlayerSound() {
    if (media_player_fname != null) {
      return true;
    } else {
      return false;
    }
  }
}
