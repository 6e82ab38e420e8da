package com.fennolor.apps.xficonnect;

/** The custom equaliser's shape: its band count (the device's graphic EQ bands). */
public class BassTreble {
    public static final int NUM_OF_BANDS = com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData.NUM_OF_BANDS;
}
