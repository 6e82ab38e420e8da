/*
 * Builds byte blobs that put a head profile or headphone compensation file behind a tagged
 * metadata header and wraps them in SXFIDeviceData, and works out where such files are stored
 * under the app's external files directories. createDeviceData chooses the layout from the entry's
 * format version, while createDeviceDataFromFile chooses by file name: it either builds a
 * RURI/HPEN blob or loads an hcp3 file whole and passes it to HPParser with the key. Each builder
 * follows one pattern: four tag bytes, a 4-byte little-endian metadata length, fixed-width fields,
 * a second tag, the file length, then the raw file bytes. writeLittleEndian and writeHexBytes fill
 * fields in place at a running offset that the caller advances.
 */
package com.fennolor.xfial;

import android.content.Context;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HeadProfileWriter {

    /**
     * Each tag is written one byte per char through a (byte) cast. RURI or RUR2 opens the blob,
     * and RREN or HPEN comes just before the embedded file length.
     */
    private static final char[] HEADER_RURI = new char[] { 'R', 'U', 'R', 'I' };
    private static final char[] HEADER_RUR2 = new char[] { 'R', 'U', 'R', '2' };
    private static final char[] HEADER_RREN = new char[] { 'R', 'R', 'E', 'N' };
    private static final char[] HEADER_HPEN = new char[] { 'H', 'P', 'E', 'N' };
    /**
     * Each length is 4, and the totalLength sums in the builders rely on these constants.
     */
    private static final int HEADER_RURI_LENGTH = HEADER_RURI.length;
    private static final int HEADER_RUR2_LENGTH = HEADER_RUR2.length;
    private static final int HEADER_RREN_LENGTH = HEADER_RREN.length;
    private static final int HEADER_HPEN_LENGTH = HEADER_HPEN.length;

    /**
     * Parses a hexadecimal character and returns its numeric value (0-15).
     * Supports both uppercase (A-F) and lowercase (a-f) characters.
     *
     * @param ch The hexadecimal character to parse
     * @return Numeric value 0-15, or 0 if the character is not a valid hex digit
     */
    private static int hexValue(char ch) {
        if (ch >= '0' && ch <= '9')
            return ch - '0';
        if (ch >= 'A' && ch <= 'F')
            return ch - 'A' + 10;
        if (ch >= 'a' && ch <= 'f')
            return ch - 'a' + 10;
        return 0;
    }

    // Format 3 entries use the RUR2 layout, all others the RURI layout.
    public static SXFIDeviceData createDeviceData(HeadProfileEntry entry) {
        if (entry.getFormatVersion() == 3) {
            return createV3DeviceData(entry);
        } else {
            return createLegacyDeviceData(entry);
        }
    }

    /**
     * Tests are done on substrings of the name, and "hcp3" is checked first. A name containing
     * both "hcp3" and "hcp1" therefore takes the encrypted-load path. A name with neither gets the
     * label "eqGainEx".
     */
    public static SXFIDeviceData createDeviceDataFromFile(File file, String headphoneUUID, String keyHex) {
        String fileName = file.getName();
        if (fileName.contains("hcp3")) {
            return loadEncryptedDeviceData(file, keyHex, "hcp3");
        } else if (fileName.contains("hcp1")) {
            return buildProfileBlob(file, headphoneUUID, keyHex, "hcp1");
        } else {
            return buildProfileBlob(file, headphoneUUID, keyHex, "eqGainEx");
        }
    }

    /**
     * The 100-byte metadata is 32 (id) + 4 (updatedAt) + 64 (key). For example, a 1000-byte file
     * gives 4 + 4 + 100 + 4 + 4 + 1000 = 1116 bytes.
     */
    private static SXFIDeviceData buildProfileBlob(File file, String headphoneUUID, String keyHex, String label) {
        int fileLength = (int) file.length();
        int totalLength = HEADER_RURI_LENGTH + 4 + 100 + HEADER_HPEN_LENGTH + 4 + fileLength;
        byte[] buffer = new byte[totalLength];
        int pos = 0;

        // Write "RURI" header
        for (int i = 0; i < HEADER_RURI_LENGTH; i++) {
            int idx = 0 + i;
            buffer[idx] = (byte) HEADER_RURI[i];
        }
        pos = HEADER_RURI_LENGTH;
        writeLittleEndian(100, buffer, pos, 4);
        pos += 4;

        // Write file MD5, or the headphone UUID if there is none (32 bytes)
        String fileMd5 = FileUtils.getFileMd5(file);
        // The headphone UUID is used only when the MD5 helper returns null or an empty string.
        String uuid = (fileMd5 != null && !fileMd5.isEmpty()) ? fileMd5 : headphoneUUID;

        // The string is right-padded with '0' characters or cut to exactly 32 characters so the
        // fixed 32-byte copy fits. For example, a 30-character id gets "00" appended. With
        // single-byte characters the encoded bytes number exactly 32.
        if (uuid.length() < 32) {
            int pad = 32 - uuid.length();
            for (int i = 0; i < pad; i++) {
                uuid = uuid + "0";
            }
        } else if (uuid.length() > 32) {
            uuid = uuid.substring(0, 32);
        }
        System.arraycopy(uuid.getBytes(), 0, buffer, pos, 32);
        pos += 32;

        // The value stays 0 when CloudHeadphoneManager has no info for this UUID. The long-to-int
        // cast keeps only the low 32 bits.
        int updatedAt = 0;
        SXFIHeadphoneInfo head = CloudHeadphoneManager.getInstance().getHeadphoneInfo(headphoneUUID);
        if (head != null) {
            updatedAt = (int) head.getUpdatedAt();
        }
        writeLittleEndian(updatedAt, buffer, pos, 4);
        pos += 4;

        // Java zero-fills new arrays, so any key bytes the hex string does not reach stay 0. A
        // 128-character hex string fills all 64 bytes.
        if (keyHex != null) {
            writeHexBytes(keyHex, buffer, pos, 64);
        } else {
            for (int i = pos; i < pos + 64; i++) {
                buffer[i] = 0;
            }
        }
        pos += 64;

        // Write "HPEN" header
        for (int i = 0; i < HEADER_HPEN_LENGTH; i++) {
            buffer[pos + i] = (byte) HEADER_HPEN[i];
        }
        pos += HEADER_HPEN_LENGTH;
        writeLittleEndian(fileLength, buffer, pos, 4);
        pos += 4;

        // Read file data into buffer
        try {
            // If opening or reading fails, the exception is only printed and the blob is still
            // returned, with the unread payload bytes left as zeros.
            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            dis.readFully(buffer, pos, fileLength);
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new SXFIDeviceData(buffer, label);
    }

    public static File getHeadProfileDir(Context context) {
        return context.getExternalFilesDir("head_profiles");
    }

    /**
     * Extension choice: hcp1 gives "_48.hce" when encrypted, or "_44.hce"/"_44.hpc" at 44100.
     * Encrypted hcp3 gives "_unified.hce", and everything else gives "_unified.hpc". For example,
     * productId "P1", suffix "hcp1", 44100, unencrypted gives dir/P1_hcp1_44.hpc. An unrecognised
     * suffix is named "eqGain".
     */
    public static String buildProfilePath(Context context, int encoding, String productId, String suffix, boolean encrypted) {
        File dir = HeadProfileWriter.getCompensationDir(context);
        if (!dir.exists()) {
            dir.mkdir();
        }
        String ext = suffix.equals("hcp1") ? (encrypted ? "_48.hce" : "_unified.hpc") :
                (suffix.equals("hcp3") && encrypted ? "_unified.hce" : "_unified.hpc");
        if (suffix.equals("hcp1") && encoding == 44100) {
            ext = encrypted ? "_44.hce" : "_44.hpc";
        }
        return dir.getPath() + File.separator + productId + "_" +
                (suffix.equalsIgnoreCase("eqGainEx") ? "eqGainEx" :
                        suffix.equalsIgnoreCase("hcp1") ? "hcp1" :
                                suffix.equalsIgnoreCase("hcp3") ? "hcp3" : "eqGain") + ext;
    }

    /**
     * Encryption wins over the built-in flag, giving ".mrr". A built-in plain file gets ".rre",
     * and any other gets ".rr".
     */
    public static String getRrFilePath(Context androidContext, String productId, boolean isEncrypted,
                                       boolean isBuiltIn) {
        File outDir = HeadProfileWriter.getHeadProfileDir(androidContext);
        if (!outDir.exists()) {
            outDir.mkdir();
        }
        String ext = isEncrypted ? ".mrr" : (isBuiltIn ? ".rre" : ".rr");
        return outDir.getPath() + File.separator + productId + ext;
    }

    /**
     * Writes the least significant byte first, keeping only the low numBytes bytes. For example,
     * 100 (0x64) with 4 bytes becomes 64 00 00 00.
     */
    private static void writeLittleEndian(int value, byte[] buffer, int offset, int numBytes) {
        int pos = offset;
        for (int i = numBytes; i > 0; i--) {
            buffer[pos] = (byte) (value & 0xFF);
            value >>= 8;
            pos++;
        }
    }

    /**
     * Each pair of characters becomes one byte, high nibble first. For example, "1f" gives 1*16 +
     * 15 = 31. Writing stops after maxLen bytes, so characters past 2*maxLen are ignored, and
     * characters that are not hex digits count as 0.
     */
    private static void writeHexBytes(String hexStr, byte[] buffer, int offset, int maxLen) {
        int byteIdx = 0;
        int pos = offset;
        for (int i = 0; i < hexStr.length() && byteIdx < maxLen; i += 2) {
            int high = hexValue(hexStr.charAt(i));
            int low = hexValue(hexStr.charAt(i + 1));
            buffer[pos + byteIdx] = (byte) (high * 16 + low);
            byteIdx++;
        }
    }

    /**
     * Produces 34 bytes: the first 32 bytes of the profile ID, then 1 or 0 for the auto flag, then
     * the low 8 bits of mode. The ID must encode to at least 32 bytes or arraycopy throws
     * IndexOutOfBoundsException; any bytes past 32 are dropped.
     */
    public static byte[] buildProfileHeader(SXFIHeadProfileInfo profile, int mode, boolean isAuto) {
        byte[] header = new byte[34];
        byte[] uuidBytes = profile.getHeadProfileID().getBytes();
        System.arraycopy(uuidBytes, 0, header, 0, 32);
        header[32] = (byte) (isAuto ? 1 : 0);
        header[33] = (byte) mode;
        return header;
    }

    public static SXFIDeviceData createLegacyDeviceData(HeadProfileEntry entry) {
        // Read the profile file
        String firmwarePath = entry.getFilePath();
        File firmwareFile = new File(firmwarePath);
        int firmwareLength = (int) firmwareFile.length();

        // Calculate total size: header + metadata + file
        // 4 (RURI magic) + 4 (metadata length) + 108 (metadata) + 4 (RREN magic) + 4 (file length) + file
        int totalLength = HEADER_RURI_LENGTH + 4 + 108 + HEADER_RREN_LENGTH + 4 + firmwareLength;
        byte[] buffer = new byte[totalLength];
        int offset = 0;

        // Write "RURI" magic bytes
        for (int i = 0; i < HEADER_RURI_LENGTH; i++) {
            buffer[offset + i] = (byte) HEADER_RURI[i];
        }
        offset += HEADER_RURI_LENGTH;

        // Write metadata length (108 bytes)
        writeLittleEndian(108, buffer, offset, 4);
        offset += 4;

        // Write profile ID (32 bytes, ASCII)
        String productId = entry.getProfileId();
        if (productId.length() < 32) {
            int paddingNeeded = 32 - productId.length();
            for (int i = 0; i < paddingNeeded; i++) {
                productId = productId + "0";
            }
        } else if (productId.length() > 32) {
            productId = productId.substring(0, 32);
        }
        System.arraycopy(productId.getBytes(), 0, buffer, offset, 32);
        offset += 32;

        // Write version (8 bytes, ASCII, left-padded with zeros)
        String version = entry.getVersion();
        if (version.length() < 8) {
            int paddingNeeded = 8 - version.length();
            for (int i = 0; i < paddingNeeded; i++) {
                version = "0" + version;
            }
        } else if (version.length() > 8) {
            // An over-long version keeps its last 8 characters, so "1234567890" becomes
            // "34567890". A short one is left-padded, so "1.2.3" becomes "0001.2.3".
            version = version.substring(version.length() - 8);
        }
        System.arraycopy(version.getBytes(), 0, buffer, offset, 8);
        offset += 8;

        // Write 4 zero bytes
        writeLittleEndian(0, buffer, offset, 4);
        offset += 4;

        // Write key (64 bytes, hex string converted to bytes)
        String aesKey = entry.getKeyHex();
        if (aesKey != null) {
            writeHexBytes(aesKey, buffer, offset, 64);
        } else {
            // Fill with zeros if there is no key
            for (int i = offset; i < offset + 64; i++) {
                buffer[i] = 0;
            }
        }
        offset += 64;

        // Write "RREN" magic bytes
        for (int i = 0; i < HEADER_RREN_LENGTH; i++) {
            buffer[offset + i] = (byte) HEADER_RREN[i];
        }
        offset += HEADER_RREN_LENGTH;

        // Write file length
        writeLittleEndian(firmwareLength, buffer, offset, 4);
        offset += 4;

        // Read file data into buffer
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(firmwareFile));
            dis.readFully(buffer, offset, firmwareLength);
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        long timestamp = entry.getTimestamp();
        String displayName = entry.getDisplayName();
        String uuid = entry.getLabel();

        // The blob carries the padded version, but the SXFIDeviceData is tagged with the entry's
        // label.
        return new SXFIDeviceData(buffer, uuid, timestamp, displayName);
    }

    private static SXFIDeviceData loadEncryptedDeviceData(File file, String keyHex, String label) {
        try {
            byte[] buffer = FileUtils.readFileBytes(file.getAbsolutePath());
            buffer = HPParser.setEncryptedContentKey(buffer, keyHex);
            return new SXFIDeviceData(buffer, label);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File getCompensationDir(Context context) {
        return context.getExternalFilesDir("headphone_compensation");
    }

    /**
     * Uses the same steps as createLegacyDeviceData, but the 142 bytes are 32 (profile id) + 10
     * (label) + 4 (zeros) + 64 (key) + 32 (headphone id).
     */
    public static SXFIDeviceData createV3DeviceData(HeadProfileEntry entry) {
        // Read the profile file
        String firmwarePath = entry.getFilePath();
        File firmwareFile = new File(firmwarePath);
        int firmwareLength = (int) firmwareFile.length();

        // Calculate total size: header + metadata + file
        // 4 (RUR2 magic) + 4 (metadata length) + 142 (metadata) + 4 (RREN magic) + 4 (file length) + file
        int totalLength = HEADER_RUR2_LENGTH + 4 + 142 + HEADER_RREN_LENGTH + 4 + firmwareLength;
        byte[] buffer = new byte[totalLength];
        int offset = 0;

        // Write "RUR2" magic bytes
        for (int i = 0; i < HEADER_RUR2_LENGTH; i++) {
            buffer[offset + i] = (byte) HEADER_RUR2[i];
        }
        offset += HEADER_RUR2_LENGTH;

        // Write metadata length (142 bytes)
        writeLittleEndian(142, buffer, offset, 4);
        offset += 4;

        // Write profile ID (32 bytes, ASCII)
        String productId = entry.getProfileId();
        if (productId.length() < 32) {
            int paddingNeeded = 32 - productId.length();
            for (int i = 0; i < paddingNeeded; i++) {
                productId = productId + "0";
            }
        } else if (productId.length() > 32) {
            productId = productId.substring(0, 32);
        }
        System.arraycopy(productId.getBytes(), 0, buffer, offset, 32);
        offset += 32;

        // Write version (10 bytes, ASCII)
        String version = entry.getLabel();
        if (version.length() < 10) {
            int paddingNeeded = 10 - version.length();
            for (int i = 0; i < paddingNeeded; i++) {
                version = "0" + version;
            }
        } else if (version.length() > 10) {
            // The label is left-padded or cut from the front to 10 characters. For example, "v12"
            // becomes "0000000v12".
            version = version.substring(version.length() - 10);
        }
        System.arraycopy(version.getBytes(), 0, buffer, offset, 10);
        offset += 10;

        // Write 4 zero bytes
        writeLittleEndian(0, buffer, offset, 4);
        offset += 4;

        // Write key (64 bytes, hex string converted to bytes)
        String aesKey = entry.getKeyHex();
        if (aesKey != null) {
            writeHexBytes(aesKey, buffer, offset, 64);
        } else {
            // Fill with zeros if there is no key
            for (int i = offset; i < offset + 64; i++) {
                buffer[i] = 0;
            }
        }
        offset += 64;

        // Write headphone UUID (32 bytes, ASCII)
        String headphoneUuid = entry.getHeadphoneId();
        if (headphoneUuid.length() < 32) {
            int paddingNeeded = 32 - headphoneUuid.length();
            for (int i = 0; i < paddingNeeded; i++) {
                headphoneUuid = headphoneUuid + "0";
            }
        } else if (headphoneUuid.length() > 32) {
            headphoneUuid = headphoneUuid.substring(0, 32);
        }
        System.arraycopy(headphoneUuid.getBytes(), 0, buffer, offset, 32);
        offset += 32;

        // Write "RREN" magic bytes
        for (int i = 0; i < HEADER_RREN_LENGTH; i++) {
            buffer[offset + i] = (byte) HEADER_RREN[i];
        }
        offset += HEADER_RREN_LENGTH;

        // Write file length
        writeLittleEndian(firmwareLength, buffer, offset, 4);
        offset += 4;

        // Read file data into buffer
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(firmwareFile));
            dis.readFully(buffer, offset, firmwareLength);
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        long timestamp = entry.getTimestamp();
        String displayName = entry.getDisplayName();

        // The padded 10-character label, not the raw entry label, is what tags the returned data.
        return new SXFIDeviceData(buffer, version, timestamp, displayName);
    }

    /**
     * Broadcasts that the account has changed, with the sender's package
     * name as an extra.
     */
    public static void sendAccountChangedBroadcast(Context context) {
        // A null context makes this a silent no-op.
        if (context == null) return;
        Intent intent = new Intent(ACTION_ACCOUNT_CHANGED);
        intent.putExtra(EXTRA_SENDER_PKG, context.getPackageName());
        context.sendBroadcast(intent);
    }

    static final String ACTION_ACCOUNT_CHANGED =
            "com.fennolor.sxfi.account.CHANGED";
    /**
     * The extra's key is the action string with "$EXTRA_SENDER_PKG" appended.
     */
    static final String EXTRA_SENDER_PKG =
            ACTION_ACCOUNT_CHANGED + "$EXTRA_SENDER_PKG";
}
