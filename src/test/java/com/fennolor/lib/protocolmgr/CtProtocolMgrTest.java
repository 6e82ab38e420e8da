package com.fennolor.lib.protocolmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.fennolor.lib.protocolmgr.definitions.AudioLevel;
import com.fennolor.lib.protocolmgr.definitions.AudioMute;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfo;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfoV2;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModuleID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.lib.protocolmgr.definitions.SXFIControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** CtProtocolMgr as the device layer uses it: frames in through decode(), notifications out to an observer. */
@RunWith(RobolectricTestRunner.class)
public class CtProtocolMgrTest {

    private CtProtocolMgr mMgr;
    private final BlockingQueue<CtProtocolMgrCallbackWrapper> mEvents = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        mMgr = new CtProtocolMgr();
        mMgr.init(RuntimeEnvironment.getApplication());
        mMgr.addObserver((o, data) -> mEvents.add((CtProtocolMgrCallbackWrapper) data));
    }

    @After
    public void tearDown() {
        mMgr.release();
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** Decodes the frame and returns the next notification (null if none comes). */
    private CtProtocolMgrCallbackWrapper decode(byte[] frame) throws InterruptedException {
        mMgr.decode(frame, frame.length);
        return mEvents.poll(5, TimeUnit.SECONDS);
    }

    private static void assertParams(CtProtocolMgrCallbackWrapper event, Object... expected) {
        assertEquals(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, event.getEvent());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("param " + i, expected[i], event.getParam(i));
        }
    }

    @Test
    public void decodesTheRepliesTheJobsRestOn() throws Exception {
        // ACK of the mute command, status OK
        assertParams(decode(bytes(0x5A, 2, 2, 36, 0)), 2, 36, 0);
        // maximum payload 0x0140
        assertParams(decode(bytes(0x5A, 3, 2, 0x40, 0x01)), 3, 320);
        // device info V2, GENERAL: id 0x3248, hw rev 2, 3 firmwares, vendor 0x1234, table index 5
        int general = DeviceInfoV2.OPERATIONS.GENERAL.getValue();
        assertParams(decode(bytes(0x5A, 9, 8, general, 0x48, 0x32, 2, 3, 0x34, 0x12, 5)),
                9, DeviceInfoV2.OPERATIONS.GENERAL, 0x3248, 2, 3, 0x1234, 5);
        // device info V2, FIRMWARE_VER index 0, format 1: 1.2.07
        int fw = DeviceInfoV2.OPERATIONS.FIRMWARE_VER.getValue();
        assertParams(decode(bytes(0x5A, 9, 8, fw, 0, 7, 0, 2, 1, 0, 1)), 9, DeviceInfoV2.OPERATIONS.FIRMWARE_VER, "1.2.07", 0);
        // format 2 is a date: day 17, December, 2026
        assertParams(decode(bytes(0x5A, 9, 8, fw, 1, 0x20, 0x26, 0x12, 0x17, 0, 2)),
                9, DeviceInfoV2.OPERATIONS.FIRMWARE_VER, "17 Dec 2026", 1);
        // audio level of control 1: 0x0123
        assertParams(decode(bytes(0x5A, 35, 3, 1, 0x23, 0x01)), 35, AudioLevel.OPERATIONS.GET_AUDIO_LEVEL, 1, 0x123);
        // LED mode of profile 2: mode WAVE
        int wave = LEDControl.MODES.WAVE.getValue();
        assertParams(decode(bytes(0x5A, 58, 3, LEDControl.OPERATIONS.GET_LED_MODE.getValue(), 2, wave)),
                58, LEDControl.OPERATIONS.GET_LED_MODE, 2, wave);
        // SXFI supported feature modes: two names in 10-byte slots
        byte[] sxfi = new byte[3 + 2 + 20];
        System.arraycopy(bytes(0x5A, 111, 22, SXFIControl.OPERATION.GET_SUPPORTED_FEATURE_MODE.getValue(), 2), 0, sxfi, 0, 5);
        System.arraycopy("MOVIE".getBytes(), 0, sxfi, 5, 5);
        System.arraycopy("GAME".getBytes(), 0, sxfi, 15, 4);
        assertParams(decode(sxfi), 111, SXFIControl.OPERATION.GET_SUPPORTED_FEATURE_MODE, Arrays.asList("MOVIE", "GAME"));
    }

    @Test
    public void decodesPackedVersionsSerialsAndPresetLists() throws Exception {
        // FIRMWARE_VER format 3 packs g.f.eeddcc.bba into 4+6+6+4+5+5+2 bits: 1.2.030405.061
        int fw = DeviceInfoV2.OPERATIONS.FIRMWARE_VER.getValue();
        assertParams(decode(bytes(0x5A, 9, 8, fw, 2, 0x99, 0x42, 0x83, 0x10, 0, 3)),
                9, DeviceInfoV2.OPERATIONS.FIRMWARE_VER, "1.2.030405.061", 2);
        // a serial number that ends exactly where the frame ends
        int sn = DeviceInfoV2.OPERATIONS.SERIAL_NUMBER_STRING.getValue();
        assertParams(decode(bytes(0x5A, 9, 4, sn, 'A', 'B', 'C')), 9, DeviceInfoV2.OPERATIONS.SERIAL_NUMBER_STRING, "ABC");
        // supported presets 1 and 2 in one last packet; asking again gives the same list
        int op = AudioPreset.OPERATIONS.GET_SUPPORTED_PRESETS.getValue();
        byte[] presets = bytes(0x5A, 159, 9, op, 0, 0, 0, 0, 1, 0, 2, 0);
        List<AudioPreset.PRESETS> both = Arrays.asList(AudioPreset.PRESETS.PRESET_1, AudioPreset.PRESETS.PRESET_2);
        assertEquals(both, decode(presets).getParam(3));
        assertEquals(both, decode(presets).getParam(3));
    }

    @Test
    public void decodesALongFrameByItsTwoLengthBytes() throws Exception {
        // 5B frame with a 256-byte payload: the low length byte alone is 0
        byte[] frame = new byte[4 + 256];
        frame[0] = 0x5B;
        frame[1] = (byte) 152;
        frame[3] = 1;
        frame[4] = (byte) FileTransferToDevice.STAGES.DATA.getValue();
        CtProtocolMgrCallbackWrapper event = decode(frame);
        assertParams(event, 152, FileTransferToDevice.STAGES.DATA.getValue());
        assertArrayEquals(frame, (byte[]) event.getParam(2));
    }

    @Test
    public void decodesAV1DeviceInfoReplyByTheRequestItAnswers() throws Exception {
        // GENERAL and FIRMWARE_VER replies have the same length and carry no op
        byte[] reply = bytes(0x5A, 7, 7, 0, 0, 0, 1, 2, 3, 1);
        mMgr.getDeviceFWVersion(0, 0);
        assertParams(decode(reply), 7, DeviceInfo.OPERATIONS.FIRMWARE_VER, "2.1.00", 0);
        mMgr.getDeviceInformation(DeviceInfo.OPERATIONS.GENERAL.getValue());
        assertParams(decode(reply), 7, DeviceInfo.OPERATIONS.GENERAL);
    }

    @Test
    public void dropsShortFramesAndRepeatedFileTransferReplies() throws Exception {
        byte[] sentinel = bytes(0x5A, 3, 2, 0x10, 0);
        // declared payload 5, only 2 bytes present: the next notification is the sentinel's
        mMgr.decode(bytes(0x5A, 35, 5, 1, 0x23), 5);
        assertParams(decode(sentinel), 3, 16);
        // an ACK of the file transfer command, then the same ACK again: the repeat is dropped
        byte[] ack152 = bytes(0x5A, 2, 3, 152, 0, 1);
        assertParams(decode(ack152), 2, 152, 0);
        mMgr.decode(ack152, ack152.length);
        assertParams(decode(sentinel), 3, 16);
        // a repeated ACK of another command still reaches the observer
        byte[] ack36 = bytes(0x5A, 2, 2, 36, 0);
        assertParams(decode(ack36), 2, 36);
        assertParams(decode(ack36), 2, 36);
    }

    @Test
    public void encodesTheRequestsTheJobsSend() {
        // volume: headset 0, control 1, level 0x40
        assertArrayEquals(bytes(0x5A, 35, 4, 0, 1, 0x40, 0), mMgr.setAudioLvl(0, 1, 0x40));
        assertArrayEquals(bytes(0x5A, 35, 5, 0, 1, 1, 0, 0), mMgr.getAudioLvl(0, 1));
        // mute
        int setMute = AudioMute.OPERATIONS.SET_AUDIO_MUTE.getValue();
        assertArrayEquals(bytes(0x5A, 36, 3, setMute, 1, 1), mMgr.setAudioMute(setMute, 1, 1));
        // EQ band 0 gain -3.0 of the playback manager: module, command id, float bits low first
        int bits = Float.floatToIntBits(-3.0f);
        assertArrayEquals(bytes(0x5A, 18, 7, 1, 0x96, 0x0B, bits, bits >> 8, bits >> 16, bits >>> 24),
                mMgr.setParam(new int[] {MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getValue()},
                        new int[] {MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getValue()}, new float[] {-3.0f}));
        // LED mode: LED 0, profile 2, AURORA
        int aurora = LEDControl.MODES.AURORA.getValue();
        assertArrayEquals(bytes(0x5A, 58, 4, LEDControl.OPERATIONS.SET_LED_MODE.getValue(), 0, 2, aurora),
                mMgr.setLEDMode(0, 2, aurora));
        // device mode AUX
        int aux = DeviceMode.MODES.AUX_PLAYBACK.getValue();
        assertArrayEquals(bytes(0x5A, 156, 2, DeviceMode.OPERATIONS.SET_DEVICE_MODE.getValue(), aux), mMgr.setDeviceMode(aux));
        // file transfer setup with a CRC32 checksum: a 5B frame of 22 payload bytes
        int setup = FileTransferToDevice.STAGES.SETUP.getValue();
        int crc = FileTransferToDevice.CHECKSUM_TYPE.CRC32.getValue();
        byte[] frame = mMgr.fileTransferSetup(setup, 0x01020304, 512, 4, 1, 0, 3, crc, 4);
        assertArrayEquals(bytes(0x5B, 152, 22, 0, setup, 4, 3, 2, 1, 0, 2, 0, 0, 4, 0, 0, 0, 1, 0, 3, 0, crc, 4, 0, 0, 0), frame);
    }
}
