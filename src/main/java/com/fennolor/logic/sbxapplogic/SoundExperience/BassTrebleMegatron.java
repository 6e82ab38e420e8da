package com.fennolor.logic.sbxapplogic.SoundExperience;

/**
 * The 10-band graphic EQ of the Megatron headsets (Malcolm GRAPHIC_EQ_GAIN_0..9): band centre
 * frequencies, gain range, and how the bass and treble controls move the bands around them. Bass
 * is band 1 and treble the second to last band; each pulls its neighbours along as a shelf.
 */
public class BassTrebleMegatron {

    public static final int NUM_OF_BANDS = 10;
    public static final float MAX_GAIN = 9f;
    public static final int BASS_INDEX = 1;
    public static final int TREBLE_INDEX = NUM_OF_BANDS - 2;

    private static final float[] BANDS = {31f, 62f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f};
    private static final float[] SHELF = {1f, 1f, 0.75f, 0.5f, 0.25f, 0f, 0f, 0f, 0f, 0f};

    public float[] getBands() {
        return BANDS.clone();
    }

    /** Share (0-1) of a bass change that band moves by. */
    public float bassWeight(int band) {
        return SHELF[band];
    }

    /** Share (0-1) of a treble change that band moves by. */
    public float trebleWeight(int band) {
        return SHELF[NUM_OF_BANDS - 1 - band];
    }

    public float clamp(float gain) {
        return Math.max(-MAX_GAIN, Math.min(MAX_GAIN, gain));
    }
}
