package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's sound API, which no registry serves. The phone's tone player is a device,
 * so this one makes no sound: it keeps the tune and reports it playing from play() until stop().
 */
public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;

    private final byte[] data;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }
}
