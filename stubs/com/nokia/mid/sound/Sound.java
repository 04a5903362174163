package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI tone player. Nothing sounds here; it keeps the state a player
 * would have: play(0) repeats until stop(), and a play of one or more loops is over at once.
 */
public class Sound {

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int FORMAT_TONE = 1;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public void play(int loops) {
        state = loops == 0 ? SOUND_PLAYING : SOUND_STOPPED;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
