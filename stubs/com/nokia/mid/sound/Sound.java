/*
 * Stand-in for Nokia's UI API (com.nokia.mid.sound), which no registry serves: the members HoliHai
 * calls, for building and running in MicroEmulator. The phone's tone player is a device, so this
 * plays nothing aloud: it keeps the tone's bytes, its gain and whether it plays. A phone brings its
 * own; the MIDlet jar leaves this class out.
 */
package com.nokia.mid.sound;

public class Sound {

    /** A tone in the Smart Messaging ringtone form. */
    public static final int FORMAT_TONE = 1;

    private final byte[] data;
    private int gain;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void play(int loops) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
