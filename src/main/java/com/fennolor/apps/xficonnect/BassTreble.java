package com.fennolor.apps.xficonnect;

/** The custom equaliser's shape: its band count (the device's graphic EQ bands) and gain range. */
public class BassTreble {
    /** The largest bass/treble gain, the graph EQ's (EQView) range. */
    public static final float MAXGAIN = com.fennolor.apps.xficonnect.widget.EQView.MAXGAIN;
    public static final int NUM_OF_BANDS = com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData.NUM_OF_BANDS;
}
