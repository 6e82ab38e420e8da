/*
 * Exposes the xfi_jni native library to the package through static wrappers around private native
 * methods, along with integer parameter and format IDs that callers pass through them. A static
 * initializer loads the library and runs native setup once; sIsEnabled records whether that
 * worked. Each wrapper that reaches native code checks sIsEnabled first, so no native method runs
 * when the library is missing. In that case the wrappers return fixed fallbacks: false for the
 * boolean ones, null for the handshake, 1 for activation and license checks, 21 for direct
 * processing, and -1 for sourcei, sourcef and sourceData.
 */
package com.fennolor.xfial;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

/**
 * Wrapper for the xfi_jni native library.
 */
class LibXFi {
    /**
     * Name of the process environment variable that activateSXFIEngine sets to the caller's
     * companyName just before native activation.
     */
    static final String SXFI_CERTIFICATE_ENV_KEY = "com.fennolor.sxfisoftware.license.manufacturer";
    /**
     * Becomes true only after both loadLibrary and nXFi_setup have returned in the static
     * initializer. Nothing else assigns it, so a failed load leaves every wrapper on its fallback
     * path for as long as the class is loaded.
     */
    private static boolean sIsEnabled = false;
    private static final String TAG = "LibXFi";

    /**
     * Context ID passed to the native source calls; native calls also return it on success.
     */
    public static final int ID = 0x00000000;

    /*
     * OpenAL parameter IDs.
     */
	public static final int AL_PARAM_SOURCE_RELATIVE = 0x00000202;
	/**
	 * Nothing in this class reads these IDs. Wrappers such as sourcei, listeneri and getSourcei
	 * hand any int a caller passes straight to native code, so a wrong ID is not caught on the
	 * Java side.
	 */
	public static final int AL_PARAM_CONE_INNER_ANGLE = 0x00001001;
	public static final int AL_PARAM_CONE_OUTER_ANGLE = 0x00001002;
	public static final int AL_PARAM_PITCH = 0x00001003;
	public static final int AL_PARAM_POSITION = 0x00001004;
	public static final int AL_PARAM_DIRECTION = 0x00001005;
	public static final int AL_PARAM_VELOCITY = 0x00001006;
	public static final int AL_PARAM_LOOPING = 0x00001007;
	public static final int AL_PARAM_BUFFER = 0x00001009;
	public static final int AL_PARAM_GAIN = 0x0000100A;
	public static final int AL_PARAM_MIN_GAIN = 0x0000100D;
	public static final int AL_PARAM_MAX_GAIN = 0x0000100E;
	public static final int AL_PARAM_ORIENTATION = 0x0000100F;
	public static final int AL_SOURCE_STATE = 0x00001010;
	public static final int AL_SOURCE_STATE_INITIAL = 0x00001011;
	public static final int AL_SOURCE_STATE_PLAYING = 0x00001012;
	public static final int AL_SOURCE_STATE_PAUSED = 0x00001013;
	public static final int AL_SOURCE_STATE_STOPPED = 0x00001014;
	public static final int AL_PARAM_BUFFERS_QUEUED = 0x00001015;
	public static final int AL_PARAM_BUFFERS_PROCESSED = 0x00001016;
	public static final int AL_PARAM_ROLLOFF_FACTOR = 0x00001021;
	public static final int AL_PARAM_MAX_DISTANCE = 0x00001023;
	public static final int AL_FORMAT_MONO8 = 0x00001100;
	public static final int AL_FORMAT_MONO16 = 0x00001101;
	public static final int AL_FORMAT_STEREO8 = 0x00001102;
	public static final int AL_FORMAT_STEREO16 = 0x00001103;
	public static final int ALC_FREQUENCY = 0x00001007;
	public static final int AL_BUFFER_POSITION_SEC_OFFSET = 0x00001024;
	public static final int AL_BUFFER_POSITION_SAMPLE_OFFSET = 0x00001025;
    public static final int AL_BUFFER_POSITION_BYTE_OFFSET = 0x00001026;
    public static final int AL_SOURCE_TYPE_UNDETERMINED = 0x00001030;
    public static final int AL_SOURCE_TYPE = 0x00001027;
    public static final int AL_SOURCE_TYPE_STATIC = 0x00001028;
    public static final int AL_SOURCE_TYPE_STREAMING = 0x00001029;

    public static final int AL_EXT_FORMAT_51CHN16 = 0x000EF510;
    public static final int AL_EXT_FORMAT_512CHN16 = 0x000EF512;
    public static final int AL_EXT_FORMAT_51CHN24_PACKED = 0x000EF51A;
    public static final int AL_EXT_FORMAT_512CHN24_PACKED = 0x000EF51C;
    public static final int AL_EXT_FORMAT_71CHN16 = 0x000EF710;
    public static final int AL_EXT_FORMAT_71CHN24_PACKED = 0x000EF71A;
    public static final int AL_EXT_FORMAT_MONO24_PACKED = 0x000EF001;
    public static final int AL_EXT_FORMAT_STEREO24_PACKED = 0x000EF002;

    /*
     * SXFI FX parameters ID
     * sourcei/sourcef
     */
    public static final int AL_DYNAMX_SVM_ENABLE = 0x000E0101;
    public static final int AL_DYNAMX_SVM_STRENGTH = 0x000E0102;
    public static final int AL_RANGEEXP = 0x000E0200;
    public static final int AL_RANGEEXP_STRENGTH = 0x000E0201;
    public static final int AL_AFCEQ = 0x000E0800;
    public static final int AL_GRAPHICEQ = 0x000E000B;
    public static final int AL_LIMITER = 0x000E000C;
    public static final int AL_SURROUND = 0x000E0000;
    public static final int AL_SURROUND_SPEAKER_POSITIONS = 0x000E1030;
    public static final int AL_SURROUND_IR_PRESET_LOAD = 0x000E1050;
    public static final int AL_SURROUND_MIXER_PROCESS_GAIN = 0x000E1040;
    public static final int AL_SURROUND_INPUT_ATTENUATION_GAIN = 0x000E1060;
    public static final int AL_DRC = 0x000E0600;
    public static final int AL_EQLOUD = 0x000E0400;
    public static final int AL_EQLOUD_ENABLE = 0x000E0401;
    public static final int AL_EQLOUD_REF_RMS = 0x000E0402;
    public static final int AL_EQLOUD_RECALC_INC = 0x000E0403;
    public static final int AL_EQLOUD_PROCESS_ABOVE_REF = 0x000E0404;
    public static final int AL_EQLOUD_LEVEL_SENSITIVE = 0x000E0405;
    public static final int AL_EQLOUD_SYSTEM_VOLUME = 0x000E0406;
    public static final int AL_SPEQ = 0x000E0700;    // Speaker Equalization
    public static final int AL_SPEQ_BYPASS_ATTEN = 0x000E0702;   // SPEQ Bypass attenuation
    public static final int AL_SPEAKEREQ_PRESET_LOAD = 0x000E0703;   // SPEQ Preset Load
    public static final int AL_AFCEQ_PRESET_LOAD_BIN = 0x000E0803;

	public static final int AL_LEVELLER = 0x000E0500;
	public static final int AL_LEVELLER_ENABLE= 0x000E0500;
    /**
     * The leveller settings step by one from 0x000E0501 up to 0x000E050C, which gives twelve IDs.
     */
    public static final int AL_LEVELLER_DETECT_PEAK_LEVEL = 0x000E0501;
    public static final int AL_LEVELLER_TARGET = 0x000E0502;
    public static final int AL_LEVELLER_MAX_BOOST = 0x000E0503;
    public static final int AL_LEVELLER_MAX_CUT = 0x000E0504;
    public static final int AL_LEVELLER_BOOST_SLOPE = 0x000E0505;
    public static final int AL_LEVELLER_CUT_SLOPE = 0x000E0506;
    public static final int AL_LEVELLER_POST_GAIN = 0x000E0507;
    public static final int AL_LEVELLER_CLIP = 0x000E0508;
    public static final int AL_LEVELLER_ATTACK = 0x000E0509;
    public static final int AL_LEVELLER_RELEASE = 0x000E050A;
    public static final int AL_LEVELLER_EXPAND_THRESH = 0x000E050B;
    public static final int AL_LEVELLER_EXPAND_RANGE = 0x000E050C;

	public static final int AL_DYNAMICBASS = 0x000E0300;
    /**
     * The dynamic bass settings step by one from 0x000E0301 up to 0x000E030D, which gives thirteen
     * IDs.
     */
    public static final int AL_DYNAMICBASS_ENABLE = 0x000E0301;
    public static final int AL_DYNAMICBASS_FREQ = 0x000E0302;
    public static final int AL_DYNAMICBASS_BANDWIDTH = 0x000E0303;
    public static final int AL_DYNAMICBASS_GAIN = 0x000E0304;
    public static final int AL_DYNAMICBASS_FREQ_TREBLE = 0x000E0305;
    public static final int AL_DYNAMICBASS_BANDWIDTH_TREBLE = 0x000E0306;
    public static final int AL_DYNAMICBASS_GAIN_TREBLE = 0x000E0307;
    public static final int AL_DYNAMICBASS_ENERGY_RESPONSE_TIME = 0x000E0308;
    public static final int AL_DYNAMICBASS_GAIN_RESPONSE_TIME = 0x000E0309;
    public static final int AL_DYNAMICBASS_GAIN_THRESHOLD = 0x000E030A;
    public static final int AL_DYNAMICBASS_GAIN_LIMIT = 0x000E030B;
    public static final int AL_DYNAMICBASS_ROLLOFF_THRESHOLD = 0x000E030C;
    public static final int AL_DYNAMICBASS_ROLLOFF_LIMIT = 0x000E030D;
	
	
    /**
     * SXFI 10 band graphic equalizer parameters.
     */
    public static final int AL_GRAPHICEQ_GAIN0 = 0x000E0001;

    /**
     * The ten gain IDs are consecutive, so band n is AL_GRAPHICEQ_GAIN0 + n for n from 0 to 9. For
     * example, band 4 is 0x000E0001 + 4 = 0x000E0005, which is AL_GRAPHICEQ_GAIN4.
     */
    public static final int AL_GRAPHICEQ_GAIN1 = 0x000E0002;

    public static final int AL_GRAPHICEQ_GAIN2 = 0x000E0003;

    public static final int AL_GRAPHICEQ_GAIN3 = 0x000E0004;

    public static final int AL_GRAPHICEQ_GAIN4 = 0x000E0005;

    public static final int AL_GRAPHICEQ_GAIN5 = 0x000E0006;

    public static final int AL_GRAPHICEQ_GAIN6 = 0x000E0007;

    public static final int AL_GRAPHICEQ_GAIN7 = 0x000E0008;

    public static final int AL_GRAPHICEQ_GAIN8 = 0x000E0009;

    public static final int AL_GRAPHICEQ_GAIN9 = 0x000E000A;

    /**
     * Loads the native library and sets it up.
     */
    static
    {
        // Runs once, when the class is first initialized, before any wrapper can execute.
        try
        {
            // Only UnsatisfiedLinkError is caught. That covers a library that cannot be loaded
            // here and a missing nXFi_setup binding on the next line; in either case sIsEnabled
            // stays false.
            System.loadLibrary("xfi_jni");
            // The return value is ignored; reaching the next line is all that counts as success.
            nXFi_setup();
            // Set last, so it becomes true only when both steps above completed.
            sIsEnabled = true;
        }
        catch (UnsatisfiedLinkError e)
        {
            // The error is logged and printed but not rethrown, so the class still initializes and
            // callers see fallback values instead of an exception.
            Logger.logError(TAG, "LibXFi> Failed to load library.");
            e.printStackTrace();
        }
    }

    /**
     * Private constructor.
     */
    private LibXFi()
    {
        // Throwing makes even a reflective call to the private constructor fail, so the class can
        // only be used through its static members.
        throw new AssertionError();
    }

    /**
     * Sets the certificate environment key and activates the SXFI engine.
     */
    static int activateSXFIEngine(Context context, String resourceDir, String companyName,
                                  byte[] challengeToken)
    {
        // When the library is missing, this returns 1 without touching the environment.
        if (sIsEnabled) {
            try {
                // Overwrite is true, so the latest companyName replaces any earlier value before
                // activation runs.
                Os.setenv(SXFI_CERTIFICATE_ENV_KEY, companyName, true);
            } catch (ErrnoException e) {
                // A failed setenv is only printed; activation still goes ahead with whatever value
                // the variable already held, if any.
                e.printStackTrace();
            }
            // context, resourceDir and challengeToken are passed unchanged and the native result
            // is returned as is. companyName is not an argument here; it is only placed in the
            // environment above.
            return nXFi_activateSXFIEngine(context, resourceDir, challengeToken);
        } else
        {
            // checkLicenseStatus and isLicenseValid use the same fallback of 1, so isAvailable is
            // the way to tell this case apart from a native result.
            return 1;
        }
    }

    /**
     * Callers must handle null, which is returned whenever the library did not load.
     */
    static byte[] acceptSXFIHandshakeChallenge(byte[] challenge)
    {
        if (sIsEnabled)
            return nXFi_acceptSXFIChallenge(challenge);
        else
            return null;
    }

    static int checkLicenseStatus()
    {
        if (sIsEnabled)
            return nXFi_getLicenseStatus();
        else
            return 1;
    }

    /**
     * Forwards the four strings to the native license check in the same order, and returns 1
     * without calling native code when the library is missing.
     */
    static int isLicenseValid(String cacheDir, String contentKey, String md5, String rrId)
    {
        if (sIsEnabled)
            return nXFi_checkLic(cacheDir, contentKey, md5, rrId);
        else
            return 1;
    }

    /**
     * Initializes direct processing; returns 21 when the library is unavailable.
     */
    static int directInit(int channelCount, int wetChannelOffset, int direction,
                          int sampleRate, int samplesToPerform, int chunkSize) {
        if (sIsEnabled)
        {
            // The native init returns nothing, so the 0 below only shows that the call was made,
            // not that native setup succeeded.
            nXFi_directInitFX(channelCount, wetChannelOffset, direction,
                          sampleRate, samplesToPerform, chunkSize);
            return 0;
        } else
        {
            return 21;
        }
    }

    /**
     * Offsets and 2-D buffers are passed as given and the native result is returned; 21 signals a
     * missing library, the same value directInit uses.
     */
    static int directProcessFloat(float[][] inBuffer, int inOffset, float[][] outBuffer,
                                  int outOffset) {
        if (sIsEnabled)
        {
            return nXFi_directProcessFloat(inBuffer, inOffset, outBuffer, outOffset);
        }
        else
        {
            return 21;
        }
    }

    /**
     * Same contract as directProcessFloat, for int samples.
     */
    static int directProcessInt(int[][] inBuffer, int inOffset, int[][] outBuffer,
                                int outOffset) {
        if (sIsEnabled)
            return nXFi_directProcessInt(inBuffer, inOffset, outBuffer, outOffset);
        else
            return 21;
    }

    /**
     * Same contract as directProcessFloat, for double samples.
     */
    static int directProcessDouble(double[][] inBuffer, int inOffset,
                                   double[][] outBuffer, int outOffset) {
        if (sIsEnabled)
            return nXFi_directProcessDouble(inBuffer, inOffset, outBuffer, outOffset);
        else
            return 21;
    }

    /**
     * Same contract as directProcessFloat, for short samples.
     */
    static int directProcessShort(short[][] inBuffer, int inOffset,
                                  short[][] outBuffer, int outOffset) {
        if (sIsEnabled)
            return nXFi_directProcessShort(inBuffer, inOffset, outBuffer, outOffset);
        else
            return 21;
    }


    /**
     * The boolean wrappers rely on && short-circuiting. When sIsEnabled is false the native method
     * is never called, so no UnsatisfiedLinkError occurs and the result is false. Otherwise the
     * result is true only when the native call returned ID.
     */
    public static boolean openDevice(byte[] deviceSpecifier)
    {
        return (sIsEnabled && (nXFi_openDevice(deviceSpecifier) == ID)) ? true : false;
    }

    /**
     * false covers both a missing library and a native result other than ID, so a false result
     * alone does not say which happened.
     */
    public static boolean cleanup()
    {
        return (sIsEnabled && (nXFi_cleanup() == ID)) ? true : false;
    }

    public static boolean createContext(int[] attrList, int[] device)
    {
        return (sIsEnabled && (nXFi_createContext(attrList, device) == ID)) ? true : false;
    }

    public static boolean makeContextCurrent()
    {
        return (sIsEnabled && (nXFi_makeContextCurrent() == ID)) ? true : false;
    }

    public static boolean genSources(int numSources)
    {
        return (sIsEnabled && (nXFi_genSources(numSources) == ID)) ? true : false;
    }

    public static boolean deleteSources()
    {
        return (sIsEnabled && (nXFi_deleteSources() == ID)) ? true : false;
    }

    public static boolean genBuffers(int numBuffers)
    {
        return (sIsEnabled && (nXFi_genBuffers(numBuffers) == ID)) ? true : false;
    }

    public static boolean deleteBuffers()
    {
        return (sIsEnabled && (nXFi_deleteBuffers() == ID)) ? true : false;
    }

    /**
     * Forwards ID as the context argument, followed by sourceID, id and value in that order.
     * Unlike the boolean wrappers, it returns the raw native int, or -1 when the library is
     * missing.
     */
    public static int sourcei(int sourceID, int id, int value)
    {
        if (sIsEnabled)
            return nXFi_sourcei(ID, sourceID, id, value);
        else
            return -1;
    }

    /**
     * Forwards ID, sourceID and fValue as the native method's contextID, param and value
     * arguments, and returns -1 when the library is missing.
     */
    public static int sourcef(int sourceID, float fValue)
    {
        if (sIsEnabled)
            return nXFi_sourcef(ID, sourceID, fValue);
        else
            return -1;
    }

    /**
     * @param point3 is an array with 3 floats corresponding to x,y,z
     */
    public static boolean source3f(int sourceID, float[] point3)
    {
        // The array goes to native code as is; its length is not checked here.
        return (sIsEnabled && (nXFi_source3f(ID, sourceID, point3) == ID)) ? true : false;
    }

    /**
     * numBytes is passed separately from pcmData and is not compared with the array's length here.
     */
    public static int sourceData(int sourceID, byte[] pcmData, int numBytes)
    {
        if (sIsEnabled)
            return nXFi_sourceData(ID, sourceID, pcmData, numBytes);
        else
            return -1;
    }

    public static boolean listenerfv(int param, float[] floatA)
    {
        return (sIsEnabled && (nXFi_listenerfv(param, floatA) == ID)) ? true : false;
    }

    public static boolean listeneri(int id, int iValue)
    {
        return (sIsEnabled && (nXFi_listeneri(id, iValue) == ID)) ? true : false;
    }

    /**
     * @param point3 in xyz format.
     */
    public static boolean listener3f(int id, float[] point3)
    {
        return (sIsEnabled && (nXFi_listener3f(id, point3) == ID)) ? true : false;

    }

    /**
     * true only when the native error query returns ID; a missing library gives false.
     */
    public static boolean getError()
    {
        return (sIsEnabled && (nXFi_getError() == ID)) ? true : false;
    }

    public static boolean getSource3f(int param, float[] floatA)
    {
        return (sIsEnabled && (nXFi_getSource3f(ID, param, floatA) == ID)) ? true : false;
    }

    public static boolean getSourcei(int param, int[] intA)
    {
        return (sIsEnabled && (nXFi_getSourcei(ID, param, intA) == ID)) ? true : false;
    }

    public static boolean getListenerfv(int param, float[] floatA)
    {
        return (sIsEnabled && (nXFi_getListenerfv(param, floatA) == ID)) ? true : false;
    }

    public static boolean getListeneri(int param, int[] intA)
    {
        return (sIsEnabled && (nXFi_getListeneri(param, intA) == ID)) ? true : false;
    }

    public static boolean getListener3f(int param, float[] floatA)
    {
        return (sIsEnabled && (nXFi_getListener3f(param, floatA) == ID)) ? true : false;
    }

    public static boolean sourceQueueBuffers(int sourceID, int[] intA)
    {
        return (sIsEnabled && (nXFi_sourceQueueBuffers(ID, sourceID, intA) == ID)) ? true : false;
    }

    public static boolean sourceUnqueueBuffers(int sourceID, int[] intA)
    {
        return (sIsEnabled && (nXFi_sourceUnqueueBuffers(ID, sourceID, intA) == ID)) ? true : false;
    }

    /**
     * The single-source play, pause and stop wrappers pass only ID as the context argument. Their
     * v variants pass just the caller's array.
     */
    public static boolean sourcePlay()
    {
        return (sIsEnabled && (nXFi_sourcePlay(ID) == ID)) ? true : false;
    }

    public static boolean sourcePlayv(int[] intA)
    {
        return (sIsEnabled && (nXFi_sourcePlayv(intA) == ID)) ? true : false;
    }

    public static boolean sourcePause()
    {
        return (sIsEnabled && (nXFi_sourcePause(ID) == ID)) ? true : false;
    }

    public static boolean sourcePausev(int[] intA)
    {
        return (sIsEnabled && (nXFi_sourcePausev(intA) == ID)) ? true : false;
    }

    public static boolean sourceStop()
    {
        return (sIsEnabled && (nXFi_sourceStop(ID) == ID)) ? true : false;
    }

    public static boolean sourceStopv(int[] intA)
    {
        return (sIsEnabled && (nXFi_sourceStopv(intA) == ID)) ? true : false;
    }

    public static boolean bufferData(int intA, int nFormat, byte[] pcmData, int freq)
    {
        return (sIsEnabled && (nXFi_bufferData(intA, nFormat, pcmData, freq) == ID)) ? true : false;
    }

    /**
     * The eax2 wrappers follow the same rule as the other boolean wrappers: true only when the
     * library loaded and the native call returned ID.
     */
    public static boolean eax2Listeneri(int param, int eaxValue)
    {
        return (sIsEnabled && (nXFi_eax2Listeneri(param, eaxValue) == ID)) ? true : false;
    }

    public static boolean eax2Listenerf(int param, float eaxValue)
    {
        return (sIsEnabled && (nXFi_eax2Listenerf(param, eaxValue) == ID)) ? true : false;
    }

    public static boolean eax2GetListeneri(int param, int[] eaxB)
    {
        return (sIsEnabled && (nXFi_eax2GetListeneri(param, eaxB) == ID)) ? true : false;
    }

    public static boolean eax2GetListenerf(int param, float[] eaxB)
    {
        return (sIsEnabled && (nXFi_eax2GetListenerf(param, eaxB) == ID)) ? true : false;
    }

    /**
     * Callers can check this before using a wrapper, because fallback values such as 1, -1 or
     * false cannot otherwise be told apart from native results.
     */
    public static boolean isAvailable()
    {
        return sIsEnabled;
    }

    /**
     * These are private, so outside the static initializer every native call goes through a
     * wrapper that checks sIsEnabled. JNI binds each one when it is first called.
     */
    private static native int nXFi_activateSXFIEngine(Context context, String resourceDir, byte[] challengeToken);

    private static native int nXFi_getLicenseStatus();

    private static native int nXFi_checkLic(String cacheDir, String contentKey, String md5, String rrId);

    private static native void nXFi_directInitFX (int channelCount, int wetChannelOffset, int direction,
                                                  int sampleRate, int samplesToPerform, int chunkSize);

    private static native int nXFi_directProcessDouble(double[][] inBuff, int inOffset, double[][] outBuff, int outOffset);
    private static native int nXFi_directProcessFloat(float[][] inBuff, int inOffset, float[][] outBuff, int outOffset);
    private static native int nXFi_directProcessShort(short[][] inBuff, int inOffset, short[][] outBuff, int outOffset);
    private static native int nXFi_directProcessInt(int[][] inBuff, int inOffset, int[][] outBuff, int outOffset);

    private static native int nXFi_genSources(int n);
    private static native int nXFi_deleteSources();
    private static native int nXFi_genBuffers(int buffers);
    private static native int nXFi_deleteBuffers();
    /**
     * The only native method called without an sIsEnabled check, from the static initializer.
     */
    private static native int nXFi_setup();
    private static native int nXFi_openDevice(byte[] deviceSpecifier);
    private static native int nXFi_createContext(int[] attrList, int[] device);
    private static native int nXFi_makeContextCurrent();
    private static native int nXFi_cleanup();
    private static native int nXFi_sourcei(int contextID, int param, int value1, int value2);
    private static native int nXFi_source3f(int contextID, int param, float[] floatA);
    private static native int nXFi_sourcef(int contextID, int param, float value);
    private static native int nXFi_sourceData(int contextID, int param, byte[] pcmData, int numBytes);
    private static native int nXFi_listeneri(int param, int value);
    private static native int nXFi_listenerfv(int param, float[] floatA);
    private static native int nXFi_listener3f(int param, float[] point3);
    private static native int nXFi_getError();
    private static native int nXFi_getSource3f(int contextID, int param, float[] floatA);
    private static native int nXFi_getSourcei(int contextID, int param, int[] intA);
    private static native int nXFi_getListenerfv(int param, float[] floatA);
    private static native int nXFi_getListeneri(int param, int[] intA);
    private static native int nXFi_getListener3f(int param, float[] floatA);
    private static native int nXFi_sourceQueueBuffers(int contextID, int sourceID, int[] intA);
    private static native int nXFi_sourceUnqueueBuffers(int contextID, int sourceID, int[] intA);
    private static native int nXFi_sourcePlay(int contextID);
    private static native int nXFi_sourcePlayv(int[] intA);
    private static native int nXFi_sourcePause(int contextID);
    private static native int nXFi_sourcePausev(int[] intA);
    private static native int nXFi_sourceStop(int contextID);
    private static native int nXFi_sourceStopv(int[] intA);
    private static native int nXFi_bufferData(int intA, int nFormat, byte[] pcmData, int freq);
    private static native int nXFi_eax2Listeneri(int param, int eaxValue);
    private static native int nXFi_eax2Listenerf(int param, float eaxValue);
    private static native int nXFi_eax2GetListeneri(int param, int[] eaxB);
    private static native int nXFi_eax2GetListenerf(int param, float[] eaxB);
    /**
     * The only native method here that returns an array rather than an int status.
     */
    private static native byte[] nXFi_acceptSXFIChallenge(byte[] challengeToken);
}
