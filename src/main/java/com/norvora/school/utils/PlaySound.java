/*
 * Plays short interface sounds from a SoundPool and home-screen music from a MediaPlayer. A screen
 * calls one load method to fill numbered slots with sound ids. playSound(slot) then starts a sound
 * and remembers its stream, and cancelSound(slot) stops that stream. What each slot holds depends
 * on the load method used: in loadReadBookSound slot 1 is the page flip, while in loadFlipSound it
 * is the click. releaseSoundPool frees the pool and the music player.
 */
package com.norvora.school.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.norvora.school.R;

import java.util.HashMap;
import java.util.Map;

public class PlaySound {
    private static final String TAG = PlaySound.class.getName();
    private SoundPool soundPool;
    /**
     * Maps slot number to sound id. Load methods overwrite the same keys, so calling two of them
     * keeps the last id per slot.
     */
    private Map<Integer, Integer> tunesSoundMap = new HashMap<>();
    /** The stream that play gave each slot last, which is what stop takes. */
    private Map<Integer, Integer> streamMap = new HashMap<>();
    private MediaPlayer homePlayer;
    private Context context;

    public PlaySound(Context context) {
        this.context = context;
        init();
    }

    public void loadClickDeleteSound() {
        // SoundPool.load returns a sound id, not a stream id; cancelSound stops the stream that
        // playSound last started for the slot.
        tunesSoundMap.put(0, soundPool.load(context, R.raw.click, 0));
        tunesSoundMap.put(1, soundPool.load(context, R.raw.delete, 1));
    }

    public void loadGClickSound() {
        tunesSoundMap.put(0, soundPool.load(context, R.raw.gclick, 1));
    }

    public void loadClickSound() {
        tunesSoundMap.put(0, soundPool.load(context, R.raw.click, 0));
    }

    public void loadResultSound() {
        tunesSoundMap.put(0, soundPool.load(context, R.raw.click, 0));
        tunesSoundMap.put(1, soundPool.load(context, R.raw.airplane_ding_sound, 0));
    }

    public void loadReadBookSound() {
        tunesSoundMap.put(0, soundPool.load(context, R.raw.click, 0));
        tunesSoundMap.put(1, soundPool.load(context, R.raw.page_flip, 0));
    }

    public void loadFlipSound() {
        tunesSoundMap.put(1, soundPool.load(context, R.raw.click, 1));
        tunesSoundMap.put(2, soundPool.load(context, R.raw.page_flip, 0));
    }

    public void loadHomeScreenSound() {
        tunesSoundMap.put(0, soundPool.load(context, R.raw.gclick, 0));
        tunesSoundMap.put(1, soundPool.load(context, R.raw.click, 1));
    }

    public void loadUserAccountSound() {
        tunesSoundMap.put(0, soundPool.load(context, R.raw.click, 0));
        tunesSoundMap.put(1, soundPool.load(context, R.raw.delete, 1));
    }


    /**
     * Builds a fresh pool. Sound ids belong to the pool that loaded them, so a load method must
     * run again after a second init.
     */
    public PlaySound init() {
        soundPool = createSoundPool();
        return this;
    }

    private SoundPool createSoundPool() {

        SoundPool.Builder builder = new SoundPool.Builder();
        // ...set maxStreams and other builder params to suit your needs
        builder.setMaxStreams(5);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        builder.setAudioAttributes(attributes);

        return builder.build();
    }

    @SuppressWarnings("deprecation")
    private SoundPool createSoundPoolLegacy() {
        return new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Plays at full left and right volume, priority 0, no loop and normal rate. An empty slot
     * unboxes null, which throws and is caught and logged. Every path returns false.
     */
    public boolean playSound(int soundNumber) {
        try {
            streamMap.put(soundNumber, soundPool.play(tunesSoundMap.get(soundNumber), 1f, 1f, 0, 0, 1f));
        } catch (Exception e) {
            Log.e(TAG, "playSound: " + e);
        }
        return false;
    }

    public void playHomeScreenSound(){
        // One player at a time: a new call releases the one before, and releaseSoundPool the last.
        if (homePlayer != null) {
            homePlayer.release();
        }
        homePlayer = MediaPlayer.create(context,R.raw.day_bgm);
        homePlayer.start();
    }

    /**
     * A slot that was never played has no stream, so the null lookup throws and is only logged.
     */
    public void cancelSound(int soundNumber) {
        try {
            soundPool.stop(streamMap.get(soundNumber));
        } catch (Exception e) {
            Log.e(TAG, "cancelSound: " + e);
        }

    }

    /**
     * After this the pool cannot play until init runs again.
     */
    public void releaseSoundPool(){
        soundPool.release();
        if (homePlayer != null) {
            homePlayer.release();
        }
    }
}
