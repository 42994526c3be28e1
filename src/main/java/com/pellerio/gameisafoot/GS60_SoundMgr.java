/*
 * Loads sounds from the app's assets and plays them either through a SoundPool, for short effects
 * decoded into memory, or through one shared MediaPlayer, for large files and music streamed by
 * filename. Play starts pool sounds at once, but it only queues a streamed sound in
 * bg_sound_to_play under bg_task_lock. BackgroundTask__Process later takes that sound and opens,
 * prepares and starts it, holding a second lock that StopAll also takes so that a stop and a start
 * never overlap. Menu music is a streamed sound that Sound_Process restarts whenever the player
 * falls idle. Pool streams are tracked as a range of stream IDs that StopAll, Sound_Pause and
 * Sound_Resume walk.
 */
package com.pellerio.gameisafoot;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;

class GS60_SoundMgr {
    private boolean initialized;

    /**
     * Set only when a streamed sound is queued; pool sounds pass their priority straight to
     * SoundPool.play.
     */
    private int playing_priority;
    private boolean sound_enabled;
    private GS60_Sound menu_music = new GS60_Sound();
    private boolean music_enabled;
    private boolean music_loaded;

    /**
     * Uptime in milliseconds of the last streamed play request that passed the quiet check; 0
     * means none yet, which skips the quiet period.
     */
    private int last_sound_time;

    private GS60_Applet applet;

    public int PlayingPriority() {
        return playing_priority;
    }

    public boolean IsSoundEnabled() {
        return sound_enabled;
    }

    public void EnableSound(boolean enable) {
        sound_enabled = enable;
    }

    public boolean IsMusicEnabled() {
        return music_enabled;
    }

    public void EnableMusic(boolean enable) {
        music_enabled = enable;
    }

    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    /**
     * Load tries these extensions in order, and the null entry ends its loop.
     */
    String[] sound_extension = {".ogg", ".amr", ".mp3", ".mid", ".wav", null};
    /**
     * Assumed ratio of file size to decoded size for the extension at the same index; a 50000-byte
     * .ogg is estimated at 50000 / 0.1 = 500000 bytes.
     */
    float[] sound_compression = {0.1f, 0.3f, 0.1f, 0.1f, 1.0f};
    AssetManager android_asset_manager = null;

    private GS60_Sound music = new GS60_Sound();

    /**
     * Guards the one-sound queue slot bg_sound_to_play.
     */
    public Object bg_task_lock = new Object();
    /**
     * Held while a streamed sound is started and while StopAll stops the player, so a stop waits
     * for a start already under way.
     */
    public Object bg_task_lock__for_stopping_sound = new Object();
    public boolean bg_sound_being_started;
    public GS60_Sound bg_sound_to_play;

    private MediaPlayer media_player;
    /**
     * Every ID from last stopped + 1 through last played is treated as a stream that may still be
     * sounding.
     */
    private int sound_pool__last_stream_played;
    private int sound_pool__last_stream_stopped;

    public GS60_SoundMgr(GS60_Applet _applet) {
        applet = _applet;

        playing_priority = 0;
        sound_enabled = true;
        menu_music = new GS60_Sound();
        music_enabled = true;
        music_loaded = false;
        last_sound_time = 0;

        // Up to 8 simultaneous pool streams, on the music audio stream.
        mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        mAudioManager = (AudioManager) GS60_Android_Main.mContext.getSystemService(Context.AUDIO_SERVICE);

        android_asset_manager = GS60_Android_Main.gs60_android_main.getAssets();

        media_player = new MediaPlayer();

        sound_pool__last_stream_played = 0;
        sound_pool__last_stream_stopped = 0;

    }

    /**
     * Takes the queued sound out of the slot and marks it as being started in one locked step, so
     * Play and StopAll never see it as missing from both places.
     */
    public void BackgroundTask__Process() {
        GS60_Sound temp = null;
        synchronized (bg_task_lock) {
            if (bg_sound_to_play != null) {
                temp = bg_sound_to_play;
                bg_sound_being_started = true;
                bg_sound_to_play = null;
            }
        }

        if (temp != null) {
            synchronized (bg_task_lock__for_stopping_sound) {
                // StopAll may have cleared this flag between the two locked blocks, in which case
                // the queued sound is dropped.
                if (bg_sound_being_started) {
                    if (temp.IsMediaPlayerSound()) {
                        AssetFileDescriptor afd = null;
                        try {
                            afd = android_asset_manager.openFd(temp.media_player_fname);
                            if (afd != null) {
                                // The player must be stopped and reset before it accepts a new
                                // data source; prepare blocks the calling thread until the file is
                                // ready.
                                media_player.stop();
                                media_player.reset();
                                media_player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                media_player.prepare();
                                media_player.start();
                            } else {
                                // File Not Found
                                applet.m_GS60_SoundMgr.Unload(temp);
                            }
                            if (afd != null) {
                                afd.close();
                            }
                        } catch (Exception e) {
                            // A sound that fails to open or start is dropped without retry; the
                            // flag below is still cleared.
                            try { if (afd != null) afd.close(); } catch (Exception ex) { }
                        }
                    }
                }
            }
        }

        // Cleared even when nothing was started, so IsIdle can report idle again.
        bg_sound_being_started = false;
    }

    /**
     * True only when nothing is queued, nothing is being started and the player is silent; Play
     * and Sound_Process both rely on this.
     */
    public boolean IsIdle() {
        return ((bg_sound_to_play == null)
                && (!bg_sound_being_started)
                && (!media_player.isPlaying())
        );
    }

    /**
     * Play checks mSoundPool for null, so pool sounds are skipped after this.
     */
    public void Release() {
        mSoundPool.release();
        mSoundPool = null;
        media_player.release();
    }

    /**
     * A leading slash is stripped because asset paths are relative; any earlier load into the same
     * sound is unloaded first.
     */
    public void Load(GS60_Sound sound, String _basename, boolean is_music) {
        String basename;

        if (_basename.charAt(0) == '/') {
            basename = _basename.substring(1);
        } else {
            basename = _basename;
        }

        Unload(sound);

        sound.soundID = 0;

        // Small files go into the SoundPool, large ones are streamed by the MediaPlayer
        for (int j = 0; sound_extension[j] != null; ++j) {
            AssetFileDescriptor afd = null;
            try {
                afd = android_asset_manager.openFd(basename + sound_extension[j]);
                if (afd != null) {
                    // For example, a 150000-byte .ogg gives 150000 / 0.1 = 1500000, which is too
                    // large, so it is streamed; a 200000-byte .wav gives 200000 and goes into the
                    // pool.
                    int uncompressed_size = (int) (afd.getLength() / sound_compression[j]);
                    // An estimated decoded size under 1000000 bytes goes into the SoundPool.
                    // Anything larger is streamed later by filename, and so is music, which loops
                    // by starting again when the player falls idle.
                    if (uncompressed_size < 1000000 && !is_music) {
                        sound.soundID = mSoundPool.load(afd, 1);
                    } else {
                        sound.media_player_fname = basename + sound_extension[j];
                        try {
                            afd.close();
                        } catch (Exception ex) {
                        }
                        // Returns on the first streamed match, with soundID left at 0.
                        return;
                    }
                }
            } catch (Exception e) {
                // A missing file for this extension moves on to the next one.
                continue;
            }

            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception ex) {
                }
            }

            try {
                // The first successful pool load ends the search; if no extension matches, the
                // sound ends with neither an ID nor a filename.
                if (sound.soundID != 0) {
                    break;
                }
            } catch (Exception e) {
            }
        }
    }

    public void Unload(GS60_Sound sound) {
        if (sound != null) {
            if (sound.IsSoundPoolSound()) {
                mSoundPool.unload(sound.soundID);
                sound.soundID = 0;
                sound.lastStreamID = 0;
            }
            if (sound.IsMediaPlayerSound()) {
                sound.media_player_fname = null;
            }
        }
    }

    /**
     * A streamed sound is queued only if sound is on, the player is not reserved for loaded and
     * enabled music, the quiet period has passed and the player is idle. With msec_of_quiet 500, a
     * previous request at 10000 and now 10300, 300 is not more than 500, so the request is
     * ignored. last_sound_time is updated even when IsIdle then refuses the sound.
     */
    public void Play(GS60_Sound sound, int priority, int msec_of_quiet) {
        if ((mSoundPool != null) && (sound != null) && (sound.IsSoundPoolSound())) {
            if (sound_enabled) {
                float volume = 1.0f;
                sound_pool__last_stream_played = mSoundPool.play(sound.soundID, volume, volume, priority, 0, 1.0f);
                sound.lastStreamID = sound_pool__last_stream_played;
            }
        } else if ((sound != null) && sound.IsMediaPlayerSound()) {
            int now = (int) SystemClock.uptimeMillis();

            if ((sound_enabled) && ((!music_loaded) || (!music_enabled))) {
                if (((now - last_sound_time) > msec_of_quiet) || (last_sound_time == 0)) {
                    last_sound_time = now;
                    if (IsIdle()) {
                        try {
                            synchronized (bg_task_lock) {
                                bg_sound_to_play = sound;
                            }
                            playing_priority = priority;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    public void StopAll() {
        // A queued or starting streamed sound is cancelled; the lock waits for one being started.
        synchronized (bg_task_lock) {
            bg_sound_to_play = null;
        }
        synchronized (bg_task_lock__for_stopping_sound) {
            bg_sound_being_started = false;
            media_player.stop();
        }

        // Stops each pool stream ID issued since the last StopAll, then moves the stopped mark up
        // so those IDs are not visited again.
        for (int j = sound_pool__last_stream_stopped + 1; j <= sound_pool__last_stream_played; ++j) {
            mSoundPool.stop(j);
        }
        sound_pool__last_stream_stopped = sound_pool__last_stream_played;
    }

    /**
     * Pauses the player and the same range of pool streams that StopAll would stop; Sound_Resume
     * reverses both.
     */
    public void Sound_Pause() {
        media_player.pause();
        for (int j = sound_pool__last_stream_stopped + 1; j <= sound_pool__last_stream_played; ++j) {
            mSoundPool.pause(j);
        }
    }

    public void Sound_Resume() {
        media_player.start();
        for (int j = sound_pool__last_stream_stopped + 1; j <= sound_pool__last_stream_played; ++j) {
            mSoundPool.resume(j);
        }
    }

    /**
     * Polled to keep music going. When music or sound is off it stops everything, effects
     * included, once. When both are on and the player is idle, it replays the menu music, clearing
     * music_loaded just long enough for Play's music check to let the music itself through.
     */
    public void Sound_Process() {
        if (music_loaded) {
            if ((!music_enabled) || (!sound_enabled)) {
                if (music_playing) {
                    if (!IsIdle()) {
                        StopAll();
                        music_playing = false;
                    }
                }
            } else if (IsIdle()) {
                music_loaded = false;
                Play(menu_music, 100, 0);
                music_playing = true;
                music_loaded = true;
            }
        }
    }

    private boolean music_playing;

    /**
     * Loads only; is_music forces the streamed path, and playback begins on a later Sound_Process
     * that finds the player idle.
     */
    public void Music_LoadAndPlay(String basename) {
        if (!music_loaded) {
            Load(menu_music, basename, true);
            if (menu_music.IsLoaded()) {
                music_loaded = true;
            }
        }
    }

    /**
     * Clearing the filename and music_loaded makes Sound_Process stop restarting the music.
     */
    public void Music_StopAndUnload() {
        if (music_loaded) {
            media_player.stop();
            menu_music.media_player_fname = null;
            music_loaded = false;
        }
    }

}
