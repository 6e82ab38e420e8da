package com.fennolor.logic.sbxapplogic.vendor.sbx;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

public class SbxSppCommandManager {

    /**
     * Static and shared by every call. It must be set before a Dolby reply arrives, or the handler
     * throws and the reply is dropped.
     */
    private static SbxDevice mDevice = null;

    /**
     * Handles a Dolby control reply. Param 1 selects the operation and param 2 usually carries the
     * value. Any exception, such as a null mDevice or an unexpected param type, is printed and
     * also skips the app notification at the end.
     */
    private static void dolbyControlCallback(CtProtocolMgrCallbackWrapper data) {
        try {
            // A null operation throws at the switch, and that exception is swallowed by the catch
            // below.
            DolbyControl.OPERATIONS operation = (DolbyControl.OPERATIONS) data.getParam(1);
            int i;
            switch (operation) {
                case SET_DOLBY_SURROUND_UPMIXING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DOLBY_SURROUND_UPMIXING");
                    break;
                case GET_DOLBY_CONTROL_SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DOLBY_CONTROL_SUPPORT");
                    int supportValue = (int)data.getParam(2);
                    // Each bit of the reply enables one feature. For example, 0x0B (binary 1011)
                    // sets upmixing, virtualizer and audio processing mode, and clears the rest.
                    // Every flag is overwritten on each reply, so a later reply can turn support
                    // off.
                    mDevice.DOLBY_SURROUND_UPMIXING_SUPPORT = (supportValue & 0x01) != 0;
                    mDevice.DOLBY_SURROUND_VIRTUALIZER_SUPPORT = (supportValue & 0x02) != 0;
                    mDevice.DOLBY_CONTENT_POSTPROCESSING_SUPPORT = (supportValue & 0x04) != 0;
                    mDevice.DOLBY_AUDIO_PROCESSING_MODE_SUPPORT = (supportValue & 0x08) != 0;
                    mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT = (supportValue & 0x10) != 0;
                    mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT = (supportValue & 0x20) != 0;
                    mDevice.DOLBY_LEGACY_DECODING_SUPPORT = (supportValue & 0x40) != 0;
                    mDevice.DOLBY_LOUDNESS_MANAGEMENT_SUPPORT = (supportValue & 0x80) != 0;
                    mDevice.DOLBY_HEIGHT_CUE_FILTER_SUPPORT = (supportValue & 0x100) != 0;
                    mDevice.DOLBY_BASS_MANAGEMENT_SUPPORT = (supportValue & 0x200) != 0;

                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_UPMIXING_SUPPORT " +  mDevice.DOLBY_SURROUND_UPMIXING_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_VIRTUALIZER_SUPPORT " +  mDevice.DOLBY_SURROUND_VIRTUALIZER_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_CONTENT_POSTPROCESSING_SUPPORT " +  mDevice.DOLBY_CONTENT_POSTPROCESSING_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_AUDIO_PROCESSING_MODE_SUPPORT " +  mDevice.DOLBY_AUDIO_PROCESSING_MODE_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT " +  mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT " +  mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_LEGACY_DECODING_SUPPORT " +  mDevice.DOLBY_LEGACY_DECODING_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_LOUDNESS_MANAGEMENT_SUPPORT " +  mDevice.DOLBY_LOUDNESS_MANAGEMENT_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_HEIGHT_CUE_FILTER_SUPPORT " +  mDevice.DOLBY_HEIGHT_CUE_FILTER_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_BASS_MANAGEMENT_SUPPORT " +  mDevice.DOLBY_BASS_MANAGEMENT_SUPPORT);

                    // Follow-up queries go out only for supported features. Their replies come
                    // back later through this same callback and fill in the matching state fields.
                    if (mDevice.DOLBY_SURROUND_UPMIXING_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_DOLBY_SURROUND_UPMIXING.getValue());
                    }
                    if (mDevice.DOLBY_SURROUND_VIRTUALIZER_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_SURROUND_VIRTUALIZER.getValue());
                    }
                    if (mDevice.DOLBY_CONTENT_POSTPROCESSING_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_CONTENT_POSTPROCESSING.getValue());
                    }
                    if (mDevice.DOLBY_AUDIO_PROCESSING_MODE_SUPPORT) {
                        // For audio processing mode, the list of supported modes is requested as
                        // well as the current mode.
                        getDolby(DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE_SUPPORT.getValue());
                        getDolby(DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE.getValue());
                    }
                    if (mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL.getValue());
                        // The scale factor value is queried under the plain range control bit
                        // (0x10), even if the scale factor bit (0x20) is clear.
                        getDolby(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getValue());
                    }
                    if (mDevice.DOLBY_LEGACY_DECODING_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_LEGACY_DECODING.getValue());
                    }
                    if (mDevice.DOLBY_LOUDNESS_MANAGEMENT_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_LOUDNESS_MANAGEMENT.getValue());
                    }

                    // The scale factor step is queried only when bit 0x20 is set. Its reply is
                    // stored as DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP.
                    if (mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT) {
                        getDolby(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT.getValue());
                    }

                    // Dolby is enabled only when all seven of these bits are set, which means the
                    // mask includes 0xDF. The scale factor, height cue filter and bass management
                    // bits do not affect it. For example, 0x3FF and 0xDF enable it, while 0x1FF
                    // lacks 0x80 and does not.
                    if (mDevice.DOLBY_SURROUND_UPMIXING_SUPPORT &&
                            mDevice.DOLBY_SURROUND_VIRTUALIZER_SUPPORT &&
                            mDevice.DOLBY_CONTENT_POSTPROCESSING_SUPPORT &&
                            mDevice.DOLBY_AUDIO_PROCESSING_MODE_SUPPORT &&
                            mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT &&
                            mDevice.DOLBY_LEGACY_DECODING_SUPPORT &&
                            mDevice.DOLBY_LOUDNESS_MANAGEMENT_SUPPORT) {
                        mDevice.DOLBY_ENABLE = true;
                    } else {
                        mDevice.DOLBY_ENABLE = false;
                    }
                    break;
                case GET_DOLBY_SURROUND_UPMIXING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DOLBY_SURROUND_UPMIXING");
                    mDevice.DOLBY_SURROUND_UPMIXING_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_UPMIXING_STATE " + mDevice.DOLBY_SURROUND_UPMIXING_STATE);
                    break;
                // Acknowledgements for SET operations only log. The device state here is updated
                // only by the matching GET reply.
                case SET_SURROUND_VIRTUALIZER:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_SURROUND_VIRTUALIZER");
                    break;
                case GET_SURROUND_VIRTUALIZER:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_SURROUND_VIRTUALIZER");
                    mDevice.DOLBY_SURROUND_VIRTUALIZER_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_VIRTUALIZER_STATE " + mDevice.DOLBY_SURROUND_VIRTUALIZER_STATE);
                    break;
                case SET_CONTENT_POSTPROCESSING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_CONTENT_POSTPROCESSING");
                    break;
                case GET_CONTENT_POSTPROCESSING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_CONTENT_POSTPROCESSING");
                    mDevice.DOLBY_CONTENT_POSTPROCESSING_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_CONTENT_POSTPROCESSING_STATE " + mDevice.DOLBY_CONTENT_POSTPROCESSING_STATE);
                    break;
                case SET_AUDIO_PROCESS_MODE:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_AUDIO_PROCESS_MODE");
                    break;
                case GET_AUDIO_PROCESS_MODE:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE");
                    mDevice.DOLBY_AUDIO_PROCESSING_MODE_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_AUDIO_PROCESSING_MODE_STATE " + mDevice.DOLBY_AUDIO_PROCESSING_MODE_STATE);
                    break;
                case GET_AUDIO_PROCESS_MODE_SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE_SUPPORT");
                    // Param 3 must be an int array of mode values. A null array throws, and both
                    // the flags and the app notification are skipped.
                    int modeStatus = (int)data.getParam(2);
                    int modes[] = (int[])data.getParam(3);
                    // Matching values only set flags to true; nothing here clears them. A later
                    // reply that omits a mode leaves an earlier true in place. Values other than
                    // movie, music and night are ignored.
                    for (i = 0; i < modes.length; ++i) {
                        if (modes[i] == DolbyControl.DAPMODE.MOVIE.getValue()) {
                            mDevice.DOLBY_MOVIE_SUPPORT = true;
                        } else if (modes[i] == DolbyControl.DAPMODE.MUSIC.getValue()) {
                            mDevice.DOLBY_MUSIC_SUPPORT = true;
                        } else if (modes[i] == DolbyControl.DAPMODE.NIGHT.getValue()) {
                            mDevice.DOLBY_NIGHT_SUPPORT = true;
                        }
                    }
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] DOLBY_MOVIE_SUPPORT " + mDevice.DOLBY_MOVIE_SUPPORT );
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] DOLBY_MUSIC_SUPPORT " + mDevice.DOLBY_MUSIC_SUPPORT );
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] DOLBY_NIGHT_SUPPORT " + mDevice.DOLBY_NIGHT_SUPPORT );
                    break;
                case SET_DYNAMIC_RANGE_CONTROL:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL");
                    break;
                case GET_DYNAMIC_RANGE_CONTROL:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL");
                    mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_STATE " + mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_STATE);
                    break;
                case SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");
                    mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE " + mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE);
                    break;
                case SET_LEGACY_DECODING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_LEGACY_DECODING");
                    break;
                case GET_LEGACY_DECODING:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_LEGACY_DECODING");
                    mDevice.DOLBY_LEGACY_DECODING_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_LEGACY_DECODING_STATE " + mDevice.DOLBY_LEGACY_DECODING_STATE);
                    break;
                case SET_LOUDNESS_MANAGEMENT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_LOUDNESS_MANAGEMENT");
                    break;
                case GET_LOUDNESS_MANAGEMENT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_LOUDNESS_MANAGEMENT");
                    mDevice.DOLBY_LOUDNESS_MANAGEMENT_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_LOUDNESS_MANAGEMENT_STATE " + mDevice.DOLBY_LOUDNESS_MANAGEMENT_STATE);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT");
                    // The reply to the scale factor support query is kept as the step value for
                    // the scale factor.
                    mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP = " + mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP);
                    break;

                case SET_HEIGHT_CUE_FILTER:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_HEIGHT_CUE_FILTER");
                    break;
                case GET_HEIGHT_CUE_FILTER:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_HEIGHT_CUE_FILTER");
                    mDevice.DOLBY_HEIGHT_CUE_FILTER_STATE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DOLBY_HEIGHT_CUE_FILTER_STATE " + mDevice.DOLBY_HEIGHT_CUE_FILTER_STATE);
                    break;
                case SET_BASS_MANAGEMENT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_BASS_MANAGEMENT");
                    break;
                case GET_BASS_MANAGEMENT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_BASS_MANAGEMENT");
                    // Bass management is stored as a value field, unlike the other features, which
                    // use _STATE fields.
                    mDevice.DOLBY_BASS_MANAGEMENT_VALUE = (int)data.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.DOLBY_BASS_MANAGEMENT_VALUE " + mDevice.DOLBY_BASS_MANAGEMENT_VALUE);
                    break;

                // Unlisted operations change no device state, but they still reach the app
                // notification below.
                default:
                    break;
            }

            // The app is notified once per reply for every operation, including SET
            // acknowledgements, with the operation as the only param. The notification runs after
            // the device fields are updated, so listeners read the new values.
            runAppCallback(ConsoleCallbackMethod.onUpdateDolbyControl, new CallbackData().addParam(operation));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
