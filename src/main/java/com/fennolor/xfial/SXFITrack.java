package com.fennolor.xfial;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.interfaces.LicenseStatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * &lt;p>
 * &lt;code>SXFITrack&lt;/code> allows streaming and will be responsible for queing audio samples to our native xfi buffers and responsible for managing the xfi processed buffers 
 * against the audio track.
 * &lt;/p>
 */
public class SXFITrack 
{
	private static volatile SXFITrack instance                   = null; /** instance variable for this class to support Singleton design pattern */
	private Handler handler                                      = new Handler();              /** handler which we use to initiate event calls when a settings change coming from the OS */

	/**
	 * Gets the instance of this class. The purpose of this method is to enable you to
	 * traverse easily the class which is compliant with the Singleton design pattern
	 * @return The single active instance of this class.
	 */
	public static SXFITrack getInstance() {
		// Double-checked locking; the field is volatile so a thread that skips the lock sees a
		// fully assigned reference.
		if (instance == null) {
			synchronized (SXFITrack.class) {
				if (instance == null) {
					SXFITrack created = new SXFITrack();
					// bufferStates is sized here once, so bufferCount stays 4 for the life of the
					// singleton. The instance is published only after that.
					created.initBufferStates();
					instance = created;
				}
			}
		}
		return instance;
	}

	/** supported track bit depths */
	public static final int XFITRACK_BITDEPTH_16           = 16;
	public static final int XFITRACK_BITDEPTH_24_PACKED    = 24;	
	/**
	 * 24-bit samples carried in 4-byte containers; queueSamples repacks them to 3 bytes.
	 */
	public static final int XFITRACK_BITDEPTH_24_UNPACKED  = 32;	
	public static final int XFITRACK_BITDEPTH_8            = 8;

	/** supported track channel counts */
	public static final int XFITRACK_NUM_CHANNELS_1        = 1;
	public static final int XFITRACK_NUM_CHANNELS_2        = 2;
	public static final int XFITRACK_NUM_CHANNELS_5D1      = 6;
	public static final int XFITRACK_NUM_CHANNELS_7D1      = 8;

	/** 
	 * play states returned by getState()
	 */
	public static final int PLAYSTATE_UNKNOWN				    = 0;
	public static final int PLAYSTATE_INITIALIZED           = 1;
	public static final int PLAYSTATE_PLAYING               = 2;
	public static final int PLAYSTATE_PAUSED                = 3;
	public  static final int PLAYSTATE_STOPPED              = 4;

	private int outputSampleRate = 0; 									  /** output sample rate that is used for xfi shared buffers */
	private int sampleRate = 0;												  /** Track's sample rate as input from the initialize method*/
	private int bitDepth = 0;											      /** Track's bit depth as input from the initialize method */
	private int sampleAlignment = 0;                                          /** detected sample alignment of 24 bit samples in 32 bit containers */
	private int channelCount = 0;                                             /** Track's channel count as input from the initialize method */
	private Context context                                                   /** Context which is initialized on activation of a valid license */;
	private boolean hasWritten = false; 									    /** whether the write function has been called */
	private int bufferCount; 												   /** total number of native buffers */
	/**
	 * Milliseconds of audio per native buffer; BufferPool derives bufferBytes from it.
	 */
	private static final int DURATION = 200; 								   /** duration used to determine buffer size */

	private BufferPool bufferPool;
	private int bufferQueueIndex; 										       /** index pointing to buffer that needs to be filled with playback audio data */
	private int[] bufferStates; 										       /** stores states of buffers: QUEUEABLE, QUEUED */
	/**
	 * Values: 0 = no device, 1 = context created, 2 = source and buffers created. play and pause
	 * act only at 2. stop sets 1; cleanup and write failures set 0.
	 */
	private int deviceState = 0; 											   /** keeps track states such as OPEN, CONTEXT, SOURCES */

	private volatile boolean flushRequested = false;									   /** flag that keeps track of flush requests */
	private volatile boolean flushing  = false;										   /** flag indicating flush operation being executed */

	private AudioManager audioManager;                          // android.media.AudioManager class object
	private VolumeObserver settingsObserver;
	private SXFITrack() {
		super();

		// Rejects any further construction, e.g. through reflection, once the singleton exists.
		if (instance != null) {
			throw new RuntimeException("Use getInstance() method to get the singleton instance.");
		}
	}

	/**
	 * An internal method used to determine audio sample alignment of incoming data
	 * @param data samples to analyze.
	 * @return int representing sample alignment
	 */
	private int detectSampleAlignment( byte[] data ) {
		// Returns 1 when byte 0 of every 4-byte group is zero (the sample is in bytes 1..3), 2
		// when byte 3 is always zero (the sample is in bytes 0..2), and 0 when neither holds. An
		// all-zero chunk passes the first test and yields 1.
		boolean is24BitsAligned0 = true;
		for( int i=0; i < data.length; i += 4 ) {
			if (data[i] != 0) {
				is24BitsAligned0 = false;
				break;
			}
		}
		if (is24BitsAligned0) {
			return 1;
		} 
		else {
			boolean is24BitsAligned1 = true;
			for( int i=0; i + 3 < data.length; i += 4 ) {
				if (data[i + 3] != 0) {
					is24BitsAligned1 = false;
					break;
				}
			}
			if (is24BitsAligned1) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * An internal method used to create and add sources to the current &lt;code&gt;SXFITrack&lt;/code&gt; instance
	 */
	private boolean createSources(){
		Logger.logInfo("SXFITrack", "createXFiSourceBuffer>");

		// deviceState moves to 2 only when both the source and all bufferCount buffers are
		// created.
		if (deviceState == 1) { // context created
			// create sources
			if (!LibXFi.genSources(1)) {
				Logger.logError("SXFITrack", "createXFiSourceBuffer > LibXFi.genSources failed.");
				return false;
			}

			// create buffers
			if (!LibXFi.genBuffers(bufferCount)) {
				Logger.logError("SXFITrack", "createXFiSourceBuffer > LibXFi.genBuffers failed");
				return false;
			}
			deviceState = 2; // sources created
		}
		return true;
	}

	/**
	 * An internal method used to determine which channel counts are supported.
	 */
	private boolean isSupportedChannelCount(int channelCount){
		return (channelCount==XFITRACK_NUM_CHANNELS_1 || channelCount==XFITRACK_NUM_CHANNELS_2 
				|| channelCount==XFITRACK_NUM_CHANNELS_5D1 || channelCount==XFITRACK_NUM_CHANNELS_7D1);

	}

	/**
	 * An internal method used to initialize buffers states used to determine the state of each buffer is either QUEUED or QUEUABLE.
	 */
	private void initBufferStates() {
		bufferCount = 4;
		bufferStates = new int[bufferCount];
	}

	/**
	 * An internal method used for the initialization of various libXFi components such as the context, source and buffers.
	 * @param sampleRate The sample rate used to create the XFi context
	 */
	private boolean setupDevice(int sampleRate){
		Logger.logInfo("SXFITrack", "setup>");

		// Each step runs only from state 0. On any failure deviceState stays 0, so the next call
		// starts again from openDevice.
		if (deviceState == 0) { // device not opened yet
			if (!LibXFi.openDevice(null)) {
				Logger.logError("SXFITrack", "setup > LibXFi.openDevice failed");
				return false;
			}

			if (sampleRate < 0) {
				Logger.logError("SXFITrack", "setup > LibXFi.openDevice failed");
				return false;
			}

			//create Context
			if (!LibXFi.createContext(new int[]{4103}, 
					new int[]{sampleRate})) {
				Logger.logError("SXFITrack", "setup > LibXFi.createContext failed");
				return false;
			}

			if (!LibXFi.makeContextCurrent()) {
				Logger.logError("SXFITrack", "setup > LibXFi.makeContextCurrent failed");
				return false;
			}

			deviceState = 1; // context created
		}

		return true;
	}

	/**
	 * An internal method used used to determine if there is any available queue space.
	 * This will be helpful in determining whether to queue buffers or play.
	 * @return True if buffer has queue space, otherwise false
	 */
	private boolean hasQueueSpace() {
		int[] val = {-1};
		LibXFi.getSourcei(4117, val); // number of queued buffers

		// True while fewer than bufferCount buffers are queued.
		return val[0] < bufferCount;
	}

	/**
	 * Activates the license contained in an encrypted license file.
	 * @param filename Path to encrypted license file
	 * @param caller The object you expect to get a call back after the license check. Object must implement LicenseStatusListener() interface to get the desired functionality.
	 */ 
	public void activateLicense(Context context, String filename, LicenseStatusListener caller) {
		// The listener is checked before any state changes.
		if (caller == null) {
			Logger.logError("SXFITrack","activateLicense> Error. LicenseStatusListener cannot be null.");
			throw new NullPointerException();
		}
		// The application context is held so the singleton does not keep an Activity alive.
		this.context = context.getApplicationContext();
		EffectsManager.getInstance().setContext(context.getApplicationContext()); // initializing context in EffectsManager

		File in = new File(filename);
		// A missing file is the only failure reported through the callback (code 5). Decryption
		// and parsing failures are only logged.
		if (!in.exists()) {
			Logger.logError("SXFITrack","activateLicense> Error. License file does not exist.");
			caller.onLicenseChecked(5);
		}
		else {
			byte[] fileDataDecrypt = ZAES.getJSONData(this.context, in.getPath(), "YOUR_LICENSE_FILE_KEY");

			if (fileDataDecrypt != null) {
				String fileDataString = new String(fileDataDecrypt);
				try {
					JSONObject jsonObj = new JSONObject(fileDataString);
					ApiConfig.baseUrlOverride =  jsonObj.optString("AppID");
					String emailID = jsonObj.optString("AppMaker");
					LicensingManager.getInstance().activateLicense(context, emailID, caller);
				} catch (JSONException e) {
					e.printStackTrace();	
				}
				catch (NullPointerException e) {	
					Logger.logError("SXFITrack","activateLicense> Null Pointer when checking license!");	
					e.printStackTrace();
				}
			}
			else {
				Logger.logError("SXFITrack","activateLicense> Error NULL. Fail to decrypt license file!");
			}		
		}	
	}

	/**
	 * Activates the license from the contents of an encrypted license file.
	 * The data is written to a temporary file in the cache folder, which is deleted afterwards.
	 * @param fileDescriptor Contents of the encrypted license file
	 * @param caller The object you expect to get a call back after the license check. Object must implement LicenseStatusListener() interface to get the desired functionality.
	 */ 
	public void activateLicense(Context context, byte[] fileDescriptor, LicenseStatusListener caller) {
		FileOutputStream out = null;
		File tmpLicFile = null;

		File cacheDir = context.getCacheDir();
		try {    
			// If the temp file cannot be created, the method returns without calling the listener.
			tmpLicFile = File.createTempFile("inLicTmp", ".tmp", cacheDir); // create a temp file in the cache folder
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		try {
			out = new FileOutputStream( tmpLicFile );

			out.write(fileDescriptor);
		} catch (FileNotFoundException e) {
			Logger.logError("SXFITrack","initialize> file not found exception caught!");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.logError("SXFITrack","initialize> input output exception caught!");
			e.printStackTrace();
		}
		finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Activation runs even if writing the temp file failed. The file is deleted once
		// activateLicense returns.
		activateLicense(context, tmpLicFile.getPath(), caller);
		if (tmpLicFile.exists()) {
			tmpLicFile.delete();
		}
	}

	/**
	 * This method is for cleaning up all objects.
	 */
	public void cleanup() {
		Logger.logInfo("SXFITrack", "cleanup>");

		// Returning to state 0 makes the next initialize reopen the device and create a new
		// context. Clearing hasWritten lets the bit depth be changed again.
		LibXFi.cleanup();
		deviceState = 0;
		hasWritten = false;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Cloning is refused so the singleton cannot be duplicated.
		throw new CloneNotSupportedException();
	}

	/**
	 * Method to enable or disable SXFI Equalizer
	 * @param enabled Set the parameter TRUE to enable or FALSE to disable GEQ.
	 * @return result code from the effects manager
	 */
	public int enableGEQ(boolean enabled) {
		return EffectsManager.getInstance().enableGeq(enabled);
	}

	/**
	 *  Method to enable or disable SXFI Effects.
	 * @param enabled Set the parameter TRUE to enable or FALSE to disable SXFI.
	 * @return result code from the effects manager
	 */
	public int enableSXFIEffect(boolean enabled) {
		return EffectsManager.getInstance().enableEffects(enabled);	
	}

	/**
	 * Used to clear and dispose queue buffers of data. Useful for forward and rewind operations.
	 */
	public void flush() {
		// Allowed only while not playing. Both flags are raised so a write running on another
		// thread abandons its chunk instead of queuing into buffers that are being unqueued.
		if (this.getState() != PLAYSTATE_PLAYING) {

			flushing = true;
			flushRequested = true;
			LibXFi.sourceStop();

			int[] val = {-1};
			LibXFi.getSourcei(4117, val); // number of queued buffers

			if (val[0] > 0) {
				// unqueue buffers
				int bufferQueuedCount = val[0];

				int[] unqueuedBufferIndices = new int[bufferQueuedCount];

				if (!LibXFi.sourceUnqueueBuffers(bufferQueuedCount, unqueuedBufferIndices)) {
					Logger.logError("SXFITrack", "flush > LibXFi.sourceUnqueueBuffers failed");
					flushing = false;
					return;
				}				

				for (int unqueuedBufferIndex : unqueuedBufferIndices) {
					bufferStates[unqueuedBufferIndex] = 0; // queueable
				}
			}

			// reverse search method
			for (int i=bufferStates.length-1; i >= 0; i--) {
				if (bufferStates[i] == 0) {
					bufferQueueIndex = i;

					if ((i-1) >= 0) {
						if (bufferStates[i-1] == 1) {
							break;
						}
					}						
				}
			}

			// Emptied after the buffer states are rebuilt, so partly filled ring buffers from
			// before the flush are not sent.
			if (bufferPool != null) {
				bufferPool.reset();
			}

			flushing = false;
		}
		else {
			Logger.logError("SXFITrack", "flush> SXFITrack is playing. Pause first to flush queued buffers.");
		}
	}

	/**
	 * Get the current gain values of all bands.
	 * @return A floating point array of length corresponding to the number of bands, containing the values of each band.
	 */
	public float[] getGEQAllGains() {
		return EffectsManager.getInstance().getGeqGains();
	}
	
	/**
	 * Get the number of frequency bands supported.
	 * @return the number of frequency bands supported by the SXFITrack
	 */
	public int getGEQBandNum() {
		return EffectsManager.getInstance().getGeqBandCount();
	}

	/**
	 * Get the gain of a GEQ band
	 * @param index index of the band
	 * @return gain of the band
	 */
	public float getGEQGain(int index) {
		return EffectsManager.getInstance().getGeqGain(index);
	}

	/**
	 * Checks the state
	 * @return one of the PLAYSTATE_ values, returns PLAYSTATE_UNKNOWN if no context
	 */
	public int getState() {
		int results = PLAYSTATE_UNKNOWN;
		int[] val = {-1};

		LibXFi.getSourcei(4112, val); // source state

		switch (val[0]) {
		case 4116: results = PLAYSTATE_STOPPED; break;
		case 4115: results = PLAYSTATE_PAUSED; break;
		case 4114: results = PLAYSTATE_PLAYING; break;
		case 4113: results = PLAYSTATE_INITIALIZED; break;
		}

		// With no device, whatever the source reports is overridden to PLAYSTATE_UNKNOWN. Source
		// states other than the four listed also map to UNKNOWN.
		if (deviceState == 0) {
			results = PLAYSTATE_UNKNOWN;
		}
		return results;			
	}

	/**
	 *  initializes the SXFITrack
	 *  @param  sampleRate the sample rate expressed in Hertz.
	 *  @param  channelCount can be 1, 2, 6 or 8.
	 *  @param bitDepth specifies the sample bitdepth
	 *  @return Returns 0 to indicate success otherwise will return an error code. 
	 */
	public int initialize( int sampleRate, 
			int channelCount,
			int bitDepth ) {

		Logger.logInfo("SXFITrack", "initialize>");

		// Stored before validation, so a rejected call still overwrites the previous values.
		// bitDepth is not checked here; setTrackBitDepth checks it against the channel count.
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
		this.bitDepth = bitDepth;

		// context is set only by activateLicense, so a license must be activated first (error 22).
		if (context == null) {
			Logger.logError("SXFITrack", "initialize> Error. SXFITrack has not been initialized.");
			return 22;
		}
		if (this.sampleRate <= 0) {
			Logger.logError("SXFITrack", "initialize> Error. Track sampling rate is invalid!");
			return 23;
		}

		if (this.channelCount <= 0) {
			Logger.logError("SXFITrack", "initialize> Error. No of channel is invalid!");
			return 24;
		}

		if (!isSupportedChannelCount(this.channelCount)) {
			Logger.logError("SXFITrack", "initialize> Error. No of channel is not supported!");
			return 24;
		}
		
		// init the OUTPUT_SAMPLE_RATE.
		audioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The native context runs at the device output rate, while samples are sized and sent with
		// the track's own sampleRate.
		this.outputSampleRate = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)); 
		// initialize the EffectManager with OUTPUT_SAMPLE_RATE and channel configuration
		EffectsManager.getInstance().setSampleRate(outputSampleRate);
		EffectsManager.getInstance().setStreamVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		EffectsManager.getInstance().setChannelConfig(outputSampleRate, channelCount);
		
		// register content observer for the settings changed observed 
	    if (settingsObserver != null) {
	    	context.getContentResolver().unregisterContentObserver(settingsObserver);
	    }
	    settingsObserver = new VolumeObserver(audioManager,handler);
	    // stop() unregisters this observer.
	    context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

		// setup Device with a sampleRate
		if (deviceState == 0) {
			if (!this.setupDevice(outputSampleRate)) return 21;
		}

		if (deviceState == 1){
			if (!createSources()) return 21;
		}		

		bufferPool = new BufferPool(bufferCount, DURATION);
		bufferPool.initBuffers();		
		bufferQueueIndex = 0;

		// All buffers start queueable and writing starts at slot 0.
		for (int i=0; i < bufferCount; i++) {
			bufferStates[i] = 0; // queueable
		}
		// apply effect settings
		EffectsManager.getInstance().applySettings();

		return 0;
	}

	/**
	 * Check the current state of the GEQ (enabled or disabled)
	 * @return True if GEQ is enabled, false if GEQ not enabled/disabled
	 */
	public boolean isGEQEnabled() {
		return EffectsManager.getInstance().isGeqEnabled();
	}

	/**
	 * Check the current state of the SXFI Effect (enabled or disabled)
	 * @return True if SXFI Effect has been enabled, False if not enabled/disabled
	 */
	public boolean isSXFIEffectEnabled() {
		return EffectsManager.getInstance().isAllEffectsEnabled();
	}

	/**
	 * This method pauses the instance of {@link SXFITrack} class and arms it for resumption
	 */
	public void pause() {
		Logger.logInfo("SXFITrack", "pause>");

		if (deviceState == 2) {
			LibXFi.sourcePause();
		}
	}

	/**
	 * This method plays the instance of {@link SXFITrack} after it has been initialized and then use {@link #write(byte[])} to provide the audio samples that have to be processed
	 */
	public void play() {
		Logger.logInfo("SXFITrack", "play>");

		if (deviceState == 2) {
			LibXFi.sourcePlay();	
		}
	}

	/**
	 * Sets an equ gain. Note that, the parameter is the index (not the frequency) of the equ
	 * @param index Index of the equ
	 * @param db 	gain
	 * @return 	result code from the effects manager
	 */
	public int setGEQGain(int index, float db) {
		return EffectsManager.getInstance().setGeqGain(index, db);	
	}

	/**
	 * method to set the Track's Bit Depth (note that this can only be done before the first call to write has been done)
	 * @param bitDepth the Track's Bit Depth
	 * @return returns 0 to indicate a successful operation, 25 if the bit depth is not supported
	 * or 26 if writing has already started
	 */
	public int setTrackBitDepth(int bitDepth) {
		if (!hasWritten) {

			// Checked against the channel count set by initialize. Before initialize, channelCount
			// is 0 and every depth is rejected with 25. 5.1 and 7.1 accept only 8 and 16 bits.
			switch (channelCount) {
			case XFITRACK_NUM_CHANNELS_1:
			case XFITRACK_NUM_CHANNELS_2:
				if (bitDepth == XFITRACK_BITDEPTH_8 || bitDepth == XFITRACK_BITDEPTH_16 
				|| bitDepth == XFITRACK_BITDEPTH_24_PACKED || bitDepth == XFITRACK_BITDEPTH_24_UNPACKED) {
					this.bitDepth = bitDepth;
					return 0;
				}
				else {
					Logger.logError("SXFITrack", "setTrackBitDepth> bitdepth " + bitDepth
							+ " is not supported for channel: " + channelCount);
					return 25;
				}

			case XFITRACK_NUM_CHANNELS_5D1:
				if (bitDepth == XFITRACK_BITDEPTH_8 || bitDepth == XFITRACK_BITDEPTH_16) {
					this.bitDepth = bitDepth;
					return 0;
				}
				else {
					Logger.logError("SXFITrack", "setTrackBitDepth> bitdepth " + bitDepth
							+ " is not supported for channel: " + channelCount);
					return 25;
				}

			case XFITRACK_NUM_CHANNELS_7D1:
				if (bitDepth == XFITRACK_BITDEPTH_8 || bitDepth == XFITRACK_BITDEPTH_16) {
					this.bitDepth = bitDepth;
					return 0;
				}
				else {
					Logger.logError("SXFITrack", "setTrackBitDepth> bitdepth " + bitDepth
							+ " is not supported for channel: " + channelCount);
					return 25;
				}

			default:
				return 25;
			}
		}
		else {
			Logger.logError("SXFITrack", "setTrackBitDepth> SXFITrack has already started writing buffer, unable to update track bitdepth.");
			return 26;
		}
	}

	/**
	 * This method stops the instance of {@link SXFITrack} class
	 */
	public void stop(){
		Logger.logInfo("SXFITrack", "stop>");

		if (deviceState == 1) {
			return;
		}

		// The source is stopped before its buffer is detached and deleted. The context is kept
		// (deviceState 1), so initialize only recreates the source and buffers.
		LibXFi.sourceStop();
		LibXFi.sourcei(4105, 0, 0);  // detach buffer
		LibXFi.deleteSources();
		LibXFi.deleteBuffers();
		if (bufferPool != null) {
			bufferPool.reset();
		}
		// clear the observer
		if (settingsObserver != null) {
			context.getContentResolver().unregisterContentObserver(settingsObserver);
		}
		settingsObserver = null;
		
		deviceState = 1;
		// Track parameters are cleared, so initialize must run again before write.
		this.outputSampleRate = 0;
		this.sampleRate = 0;
		this.channelCount = 0;
		this.bitDepth = 0;
		this.sampleAlignment = 0;
	}

	/**
	 * This method facilitates the pushing of the audio samples that needs to be processed by this 
	 * @param chunk - the samples have to be pushed
	 * @return true if the samples have been accepted, false on failure or if the chunk is empty
	 */
	public boolean write (byte[] chunk){
		// Set even for a null or empty chunk, so any write call locks the bit depth for
		// setTrackBitDepth until cleanup.
		hasWritten = true;
		if (chunk != null && chunk.length > 0) {
			if (flushing) {
				return true;
			}

			// A pending flush request is consumed here: the chunk is dropped but reported as
			// accepted.
			if (flushRequested) {
				flushRequested = false;
				return true;
			}

			int sampleRate = this.sampleRate;
			Logger.logVerbose("SXFITrack", "write >>>>> chunk:" + chunk + " Length:" + chunk.length);
			// Waiting is needed when the native queue already holds bufferCount buffers, or when
			// the index has moved past the last slot after queuing.
			if (!hasQueueSpace() || bufferQueueIndex >= bufferCount) 
			{
				int[] val = {-1};
				int waitCountTimes = 0;
				// Polls every 20 ms for processed buffers. After 100 polls (about 2 s) the device
				// is marked unopened (deviceState 0) and the write fails, so the next initialize
				// reopens the device. A flush started on another thread ends the wait with
				// success.
				while (val[0] <= 0) {
					// checking number of processed buffers
					LibXFi.getSourcei(4118, val);
					try {
						Thread.sleep(20);
						Logger.logVerbose("SXFITrack", "wait buffer to be processed ..... " + val[0]);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					waitCountTimes++;

					if (waitCountTimes >= 100) { // 2 s
						deviceState = 0;
						Logger.logError("SXFITrack", "write> wait too long, something goes wrong");
						return false;
					}
					if (this.flushing) {
						return true;
					}
					if (flushRequested) {
						flushRequested = false;
						return true;
					}
				}

				// storing number of buffers processed
				int bufferProcessedCount = val[0];
				Logger.logVerbose("SXFITrack", ">>>> processed buffers: " + bufferProcessedCount);

				// Unqueued indices index bufferStates directly, so a count above bufferCount is
				// treated as a device fault.
				if (bufferProcessedCount > bufferCount) {
					Logger.logError("SXFITrack", "setupPipeline > processedBufCount exceeds total bufferQueueNum");
					deviceState = 0;
					return false;					
				}

				if (bufferProcessedCount > 0) {					
					int[] unqueuedBufferIndices = new int[bufferProcessedCount];

					if (!LibXFi.sourceUnqueueBuffers(bufferProcessedCount, unqueuedBufferIndices)) {
						Logger.logError("SXFITrack", "setupPipeline > LibXFi.sourceUnqueueBuffers failed");
						deviceState = 0;
						return false;
					}

					for (int unqueuedBufferIndex : unqueuedBufferIndices) {
						Logger.logVerbose("SXFITrack", ">>>> Unqueued buffers ...  unqueuedBufferIndex: " + unqueuedBufferIndex);
						bufferStates[unqueuedBufferIndex] = 0; // queueable
					}
				}

				// reverse search method
				for (int i=bufferStates.length-1; i >= 0; i--) {
					if (bufferStates[i] == 0) {
						bufferQueueIndex = i;

						if ((i-1) >= 0) {
							if (bufferStates[i-1] == 1) {
								break;
							}
						}						
					}
				}
			}
			// queue samples
			bufferPool.queueSamples(bufferQueueIndex, chunk, 0, chunk.length, this.channelCount, sampleRate,
                    this.bitDepth);

			// Mono shares the stereo case because queueSamples has already turned it into stereo.
			// 24-bit unpacked shares the packed format because queueSamples has already packed it.
			int format = 4355; // default native buffer format
			switch (this.channelCount) {
			case XFITRACK_NUM_CHANNELS_1:
			case XFITRACK_NUM_CHANNELS_2:
				switch (this.bitDepth) {
				case XFITRACK_BITDEPTH_24_PACKED:
				case XFITRACK_BITDEPTH_24_UNPACKED:
					format = 978946; // packed 24 bit format
					break;
				}
				break;

			case XFITRACK_NUM_CHANNELS_5D1:
				switch (this.bitDepth) {
				case XFITRACK_BITDEPTH_8:
				case XFITRACK_BITDEPTH_16:
					format = 980240;
					break;
				}
				break;

			case XFITRACK_NUM_CHANNELS_7D1:
				switch (this.bitDepth) {
				case XFITRACK_BITDEPTH_8:
				case XFITRACK_BITDEPTH_16:
					format = 980752;
					break;
				}
				break;
			}

			// send data to buffer
			byte[] data = bufferPool.readBuffer(bufferQueueIndex);
			// null means the current ring buffer is not full yet. The chunk stays buffered under
			// the same index and the call still reports success, so each native buffer carries
			// bufferBytes of audio.
			if (data == null) {
				Logger.logVerbose("SXFITrack", "Waiting for buffer to be filled ....");
				return true;
			}

			if (this.flushing) {
				return true;
			}

			if (flushRequested) {
				flushRequested = false;
				bufferPool.reset();
				return true;
			}

			if (!LibXFi.bufferData(bufferQueueIndex, format, data, sampleRate)) {
				Logger.logError("SXFITrack", "setupPipeline > LibXFi.bufferData index " + bufferQueueIndex + " failed");
				deviceState = 0; 
				return false;				
			}

			if (!LibXFi.sourceQueueBuffers(1, new int[] {bufferQueueIndex})) {
				Logger.logError("SXFITrack", "setupPipeline > LibXFi.sourceQueueBuffers index " + bufferQueueIndex + " failed");
				deviceState = 0;
				return false;
			}

			Logger.logVerbose("SXFITrack", ">>>> Queued buffers mBufferQueueIndex: " + bufferQueueIndex);

			// set buffer to queued state
			bufferStates[bufferQueueIndex] = 1;
			bufferQueueIndex += 1;


			// Playback starts only once the native queue is full, so the first play has
			// bufferCount buffers (4 × 200 ms) queued. The same rule restarts a source that is in
			// any other non-playing state.
			if (getState() == PLAYSTATE_INITIALIZED) {
				if (hasQueueSpace()) {
					Logger.logVerbose("SXFITrack", "SXFITrack - don't play first, queue more buffers");
				}
				else {
					this.play();
					Logger.logInfo("SXFITrack", "SXFITrack - 1st play");
				}

			}
			else if (getState() == PLAYSTATE_PLAYING) {
				return true;
			}
			else {
				// not playing

				if (this.flushing) {
					return true;
				}
				// A flush requested while this write was running is completed here: the source is
				// stopped, all queued buffers are returned, and the pool is emptied.
				if (flushRequested) {
					flushRequested = false;
					LibXFi.sourceStop();

					int[] val = {-1};
					LibXFi.getSourcei(4117, val); // number of queued buffers

					if (val[0] > 0) {
						// unqueue buffers
						int bufferQueuedCount = val[0];

						int[] unqueuedBufferIndices = new int[bufferQueuedCount];

						if (!LibXFi.sourceUnqueueBuffers(bufferQueuedCount, unqueuedBufferIndices)) {
							Logger.logError("SXFITrack", "setupPipeline > LibXFi.sourceUnqueueBuffers failed");
							deviceState = 0;
							return true;
						}

						for (int unqueuedBufferIndex : unqueuedBufferIndices) {
							bufferStates[unqueuedBufferIndex] = 0; // queueable
						}
					}

					// reverse search method
					for (int i=bufferStates.length-1; i >= 0; i--) {
						if (bufferStates[i] == 0) {
							bufferQueueIndex = i;

							if ((i-1) >= 0) {
								if (bufferStates[i-1] == 1) {
									break;
								}
							}						
						}
					}

					bufferPool.reset();
					return true;
				}

				if (hasQueueSpace()) {
					Logger.logVerbose("SXFITrack", "SXFITrack - don't play first, queue more buffers");
				}
				else {
					this.play();
					Logger.logInfo("SXFITrack", "SXFITrack - play from non-playing state");
				}
			}
		}		
		else {
			return false;
		}

		return true;
	}

	/**
	 * This buffer pool handles the buffering of the samples. It manages the incoming samples
	 * and produces buffered samples to feed the native XFI buffers.
	 *
	 */
	class BufferPool {
		private int bufferCount;
		private int durationMs;
		/**
		 * Size in bytes of one native buffer; 0 until the first chunk arrives.
		 */
		int bufferBytes = 0;
		private RingBuffer[] ringBuffers;
		/**
		 * Bytes that did not fit into the last ring buffer. They are written first into whichever
		 * slot the next chunk targets.
		 */
		private byte[] leftover = null;
		/**
		 * Holds only ring buffers that have filled up; readBuffer reads nothing else.
		 */
		private HashMap<Integer, RingBuffer> buffers;

		private BufferPool (int bufferCount, int durationMs) {
			this.bufferCount = bufferCount; 
			this.durationMs = durationMs;
			ringBuffers = new RingBuffer[bufferCount + 1];
			initBuffers();
		}

		/**
		 * Keeps bufferBytes and the ring buffer arrays, so sizes stay as computed for the track.
		 */
		private synchronized void reset() {
			buffers.clear();
			for (int i=0; i < bufferCount; i++) {
				if (ringBuffers[i] != null) {
					ringBuffers[i].clear();
				}
			}
		}

		private synchronized void queueSamples(int queueIndex, byte[] data, int offset, int length,
				int channelCount, int sampleRate, int bitDepth) {
			byte[] finalData = data;
			int finalOffset = offset;
			int finalLength = length;

			// An out-of-range index, empty data or an unsupported channel count drops the chunk
			// without notice.
			if (queueIndex < 0 || queueIndex >= bufferCount) {
				return;
			}

			if (finalData == null || finalLength == 0) {
				return;
			}

			if (!isSupportedChannelCount(channelCount)) {
				return;
			}

			if (bitDepth == XFITRACK_BITDEPTH_24_UNPACKED) { // need to convert 24 in 32 bit to 24 bit packed
				byte[] dataPacked;
				// Each 4-byte container keeps 3 bytes, e.g. a 4096-byte chunk packs to 3072.
				dataPacked = new byte[finalLength*3/4];

				// Alignment is detected once and then reused. A result of 0 leaves it undetected,
				// so the next chunk is tested again. stop() resets it.
				if (sampleAlignment == 0) {
					sampleAlignment = detectSampleAlignment(data);
				}

				// Alignment 1 drops byte 0 of each group; alignment 2 drops byte 3.
				if (sampleAlignment == 1) {
					for (int i=0,j=0; i < finalLength; i+=4, j+=3) {
						dataPacked[j] = data[i+1];
						dataPacked[j+1] = data[i+2];
						dataPacked[j+2] = data[i+3];
					}
				}
				else if (sampleAlignment == 2) {
					for (int i=0,j=0; i < finalLength; i+=4,j+=3) {
						dataPacked[j] = data[i];
						dataPacked[j+1] = data[i+1];
						dataPacked[j+2] = data[i+2]; 
					}
				}

				finalData = dataPacked;
				finalLength = dataPacked.length;
				bitDepth = XFITRACK_BITDEPTH_24_PACKED;
			}	

			// Mono is duplicated into both channels, which doubles the length. For 16-bit, 1000
			// bytes become 2000, with each 2-byte sample written twice. channelCount becomes 2 so
			// the buffer size below counts both channels.
			if (channelCount == XFITRACK_NUM_CHANNELS_1) { // mono, need to convert to stereo
				byte[] dataStereo;
				dataStereo = new byte[finalLength*2];

				if (bitDepth == XFITRACK_BITDEPTH_16) {
					for (int i=0, j=0; i < finalLength; i += 2, j += 4) {
						dataStereo[j] = finalData[i];
						dataStereo[j+1] = finalData[i+1];
						dataStereo[j+2] = finalData[i];
						dataStereo[j+3] = finalData[i+1];

					}
				}
				else if (bitDepth == XFITRACK_BITDEPTH_24_PACKED) {
					for (int i=0, j=0; i < finalLength; i += 3, j+=6) {
						dataStereo[j] = finalData[i];
						dataStereo[j+1] = finalData[i+1];
						dataStereo[j+2] = finalData[i+2];
						dataStereo[j+3] = finalData[i];
						dataStereo[j+4] = finalData[i+1];
						dataStereo[j+5] = finalData[i+2];

					}
				}
				else if (bitDepth == XFITRACK_BITDEPTH_8) {
					for (int i=0, j=0; i < finalLength; i++, j += 2) {
						dataStereo[j] = finalData[i];
						dataStereo[j+1] = finalData[i];
					}
				}

				channelCount = XFITRACK_NUM_CHANNELS_2;
				finalData = dataStereo;
				finalLength = dataStereo.length;
			}

			// The size is fixed by the first queued chunk and kept until initBuffers runs. It uses
			// the track's sample rate and the depth and channel count after conversion, so 24-bit
			// unpacked counts as 3 bytes and mono counts as 2 channels.
			if (bufferBytes == 0) {
				int bytesPerSample = bitDepth/8; 

				if (bitDepth == XFITRACK_BITDEPTH_24_PACKED) {
					// Rounds down to whole 6-byte units so a stereo 24-bit frame (2 channels × 3
					// bytes) is never split across buffers. Example: 48000 Hz × 200 ms × 2
					// channels × 3 bytes / 1000 = 57600, already a multiple of 6.
					bufferBytes = (((sampleRate * durationMs) * channelCount * bytesPerSample) / 1000 / 6) * 6;
				}
				else {
					bufferBytes = (((sampleRate * durationMs) * channelCount * bytesPerSample) / 1000);
					// Rounds down to a multiple of 512 bytes. Example: 48000 Hz × 200 ms × 2
					// channels × 2 bytes / 1000 = 38400 = 75 × 512, so nothing is cut; 44100 Hz
					// gives 35280, which rounds down to 34816.
					bufferBytes = (bufferBytes >> 9) << 9; 
				}
			}

			if (ringBuffers[queueIndex] == null) {
				ringBuffers[queueIndex] = new RingBuffer(bufferBytes);
				ringBuffers[queueIndex].setListener(new TrackIndexSetter(BufferPool.this));
			}

			// The carried-over bytes are written before the new chunk so sample order is kept.
			if (leftover != null) {
				ringBuffers[queueIndex].write(leftover, 0, leftover.length);
				leftover = null;
			}

			int writtenCount = ringBuffers[queueIndex].write(finalData, finalOffset, finalLength);
			if (writtenCount != finalLength) {
				leftover = ringBuffers[queueIndex].takeOverflow();
			}

			// Re-inserted only when full, which marks it ready for readBuffer.
			if (ringBuffers[queueIndex].isFull()) {
				buffers.remove(queueIndex);
				buffers.put(queueIndex, ringBuffers[queueIndex]);
			}
		}

		private synchronized byte[] readBuffer(int bufferIndex) {
			RingBuffer ringBuffer = buffers.get(bufferIndex);
			if (ringBuffer != null) {
				if (ringBuffer.isFull()) {
					// Reads exactly bufferBytes. A full ring buffer read from position 0 returns
					// all of it and is empty again.
					byte[] tmpBuffer = new byte[bufferBytes];
					ringBuffer.read(tmpBuffer, 0, bufferBytes);
					return tmpBuffer;
				}
			}
			return null;
		}

		private void initBuffers() {
			buffers = new HashMap<Integer, RingBuffer>(); 
			bufferBytes = 0;
			leftover = null;
		}
	}

	/**
	 * Notified when the ring buffer capacity changes.
	 */
	interface CapacityListener {
		void onCapacityChanged(int capacity);
	}

	/**
	 * Ring buffer control structure. Use to efficiently store and read data in FIFO order. 
	 */
	private class RingBuffer {

		private byte[] data = null;
		private byte[] overflow = null;

		private int writePos = 0;
		private int readPos = 0;
		private int capacity = 0;
		private int available = 0;
		private int overflowLength = 0;
		private CapacityListener listener = null;

		/**
		 * Constructor that creates an byte[] buffer of specified capacity.
		 * @param capacity Defines size of byte[].
		 */
		private RingBuffer(int capacity) {
			// A negative capacity throws NegativeArraySizeException, leaving a buffer of capacity
			// 0.
			try {
				data = new byte[capacity];
				this.capacity = capacity;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				data = null;
				this.capacity = 0;
			}		
		}

		/**
		 * Reads data from ring buffer storage into provided byte[] buffer.
		 * @param dest The destination byte[] to read data.
		 * @param offset The starting index of the destination byte[].
		 * @param length The desired length to read.
		 * @return The resulting length of buffer read.
		 */
		private int read(byte[] dest, int offset, int length) {

			if (this.isEmpty()) {
				return 0;
			}

			int destLength = dest.length - offset;
			int readLength = Math.min(length, destLength);
			readLength = Math.min(available, readLength);

			if (readLength > 0) {
				int bytesLeft = readLength;
				int writeOffset = 0;
				int readAmount = 0;
				int count = 0;

				while (bytesLeft > 0) {
					count = Math.min(bytesLeft, capacity - readPos);
					System.arraycopy(data, readPos, dest, writeOffset+offset, count);
					writeOffset += count;
					bytesLeft -= count;
					readPos += count;
					count = 0;
					readAmount = writeOffset;
					// A read stops at the end of the array instead of wrapping, so one call
					// returns at most capacity - readPos bytes.
					if (readPos >= capacity) {
						readPos = 0;
						bytesLeft = 0;
						count = 0;
					}
				}

				available -= readAmount;
				return readAmount;
			}
			return 0;
		}

		/**
		 * Clears the ring buffer. 
		 */
		private void clear() {
			writePos = 0;
			readPos = 0;
			available = 0;
			overflow = null;
			overflowLength = 0;
		}

		/**
		 * Sets a ring buffer capacity listener.
		 * @param listener The listener to be notified of buffer capacity change.
		 */
		private void setListener(CapacityListener listener) {
			this.listener = listener;
		}

		/**
		 * Gets any overflow data after intended writes. Once returned, internal buffer is reset.
		 * @return byte[] Returns overflow data or null.
		 */
		private byte[] takeOverflow() {
			// Returns the array without clearing the field; only the length is reset.
			overflowLength = 0;
			return overflow;
		}

		/**
		 * Writes data from provided byte[] buffer to ring buffer.
		 * @param buffer The buffer to write data to ring buffer.
		 * @param offset The starting index of the source byte[].
		 * @param length The desired length to write.
		 * @return The resulting length of buffer written.
		 */
		private int write(byte[] buffer, int offset, int length) {
			if (isFull()) {
				return 0;
			}

			if (length > 0) {
				// A write longer than the whole buffer replaces the array, discarding its
				// contents, and reports the new size to the listener.
				if (length > capacity) {
					data = new byte[length];
					capacity = length;
					if (listener != null) {
						listener.onCapacityChanged(capacity);
					}
				}

				int writeCapacity = capacity - available;
				// Bytes beyond the free space are held in overflow and copied in once the write
				// reaches the end of the array.
				if (length > writeCapacity) {
					overflowLength = length - writeCapacity;
					overflow = new byte[overflowLength];
					length = writeCapacity;
				}

				int bytesLeft = length;
				int readOffset = 0;
				int writeAmount = 0;
				int count = 0;

				while (bytesLeft > 0) {
					count = Math.min(bytesLeft, capacity - writePos);
					System.arraycopy(buffer, readOffset+offset, data, writePos, count);
					readOffset += count;
					bytesLeft -= count;
					writePos += count;
					count = 0;
					writeAmount = readOffset;
					// A write also stops at the end of the array. writePos wrapping to 0 is what
					// isFull detects.
					if (writePos >= capacity) {
						writePos = 0;
						bytesLeft = 0;
						count = 0;
						if (overflow != null) {
							System.arraycopy(buffer, readOffset+offset, overflow, 0, overflowLength);
						}
					}
				}

				available += writeAmount;
				return writeAmount;
			}
			return 0;
		}

		/**
		 * Checks if buffer is empty, i.e. all data has been previously read.
		 */
		private boolean isEmpty() {
			// Full and empty both have writePos at 0 and differ only by available. Example:
			// capacity 38400 written once is full (available 38400); read back whole, it is empty
			// (available 0).
			return (available == 0 && writePos == 0);
		}
		/**
		 * Checks if buffer is full, i.e. data has been written up to its capacity.
		 */
		private boolean isFull() {
			return (available != 0 && writePos == 0);
		}

	}

}
