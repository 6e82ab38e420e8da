package com.fennolor.logic.sbxapplogic.vendor.sbx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The SXFI user profile kept on the device (file transfer type USER_PROFILE): who set the device
 * up and when the active head profile (RR data) was made. Little endian, laid out as the other
 * transferred files: tag id (4), size of the rest (4), RR date time (8), then email, description
 * and auth id, each as a 4-byte length and UTF-8 bytes.
 */
public class UserProfileItem {

    private static final int TAG_ID = 3;

    public String UserEmail;
    public String Description;
    public long RRDateTime;
    public String AuthID;

    public UserProfileItem(String email, String description, long rrDateTime, String authID) {
        UserEmail = email;
        Description = description;
        RRDateTime = rrDateTime;
        AuthID = authID;
    }

    public byte[] ToByteBuffer() {
        byte[] email = bytes(UserEmail);
        byte[] description = bytes(Description);
        byte[] authID = bytes(AuthID);
        int size = 8 + 12 + email.length + description.length + authID.length;
        ByteBuffer buffer = ByteBuffer.allocate(8 + size).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(TAG_ID).putInt(size).putLong(RRDateTime);
        buffer.putInt(email.length).put(email);
        buffer.putInt(description.length).put(description);
        buffer.putInt(authID.length).put(authID);
        return buffer.array();
    }

    /**
     * Reads a profile written by ToByteBuffer starting at offset; an empty string stands for none.
     */
    public static UserProfileItem FromByteBuffer(byte[] data, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset).order(ByteOrder.LITTLE_ENDIAN);
        buffer.getInt();
        buffer.getInt();
        long rrDateTime = buffer.getLong();
        String email = string(buffer);
        String description = string(buffer);
        String authID = string(buffer);
        return new UserProfileItem(email, description, rrDateTime, authID);
    }

    private static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    private static String string(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes.length == 0 ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
