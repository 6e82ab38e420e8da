/*
 * Plain mutable holder for one profile's effect settings, with public fields and no behaviour:
 * callers read and write the fields directly. Every field not initialised here starts at Java's
 * default (false, 0 or null).
 */
package com.fennolor.logic.sbxapplogic.effectdata;

/**
 * The settings of one sound profile: surround, crystalizer, dialog plus, smart volume, the
 * graphic EQ and the Dolby and DTS processing the device applies for it.
 */
public class SoundProfileEffectData {
    /** Bands of the graphic EQ (GRAPHIC_EQ_BAND_0_GAIN .. GRAPHIC_EQ_BAND_9_GAIN). */
    public static final int NUM_OF_BANDS = 10;

    /**
     * Null until a caller assigns it.
     */
    public String mName;

    public boolean mIsSurroundEnabled;
    public float mSurroundStrength;
    public float mSurroundMode;

    public boolean mIsCrystalizerEnabled;
    public float mCrystalizerLevel;

    public boolean mIsDialogPlusEnabled;
    public float mDialogPlusStrength;
    public float mDialogPlusMode;

    public boolean mIsHdSpeakerEnabled;
    public int mHdsXbassEnabled;
    public int mHdsLevel;
    public int mHdsXOverFreq;

    public float mGraphEqMode;
    public int mGraphEqEnabled;
    public float mGraphEqPreampGain;
    /**
     * Starts as NUM_OF_BANDS zero gains; the field is public and not final, so a caller can put in
     * an array of another length.
     */
    public float[] mGraphEqGains = new float[NUM_OF_BANDS];
    public String mGraphEqName;

    public float mBass;
    public float mTreble;
    public float mBassGain;
    public float mTrebleGain;
    public int mEqPresetIndex;
    public boolean mEqEnable;

    public int mRoar;

    public boolean mIsSvmEnabled;
    public float mSvmStrength;
    public float mSvmPlusMode;

    public boolean mDolbyEnabled;
    public float mDolbyProcessStrength;
    public boolean mDolbySurroundUpMix;
    public boolean mDolbySurroundVirtualizer;
    public boolean mDolbyContentPostProcess;
    public float mDolbyProcessingMode;
    public float mDolbyDynamicRangeCtl;
    public float mDolbyDynamicRangeScale;
    public boolean mDolbyLegacyDecode;
    public boolean mDolbyLoudnessManagement;

    public float mDtsDialogControl;
    public float mDynamicRangeCompression;
    /**
     * These boxed Booleans start as false rather than null, so reading them as boolean does not
     * throw until a caller assigns null.
     */
    public Boolean mNeuralX = false;
    public Boolean mDtsSuperWide = false;
}
