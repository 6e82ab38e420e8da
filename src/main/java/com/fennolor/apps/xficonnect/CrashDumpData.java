/*
 * Serializable holder for one crash dump: header fields, a 36-byte serial number, 15 register
 * words and 128 stack words.
 */
package com.fennolor.apps.xficonnect;

import java.io.Serializable;

public class CrashDumpData implements Serializable {
    public byte[] serialNumber = new byte[36];
    public short pid;
    public int version;
    public short signature;
    public short counter;
    public int timestamp;
    public short size;
    public int[] registers = new int[15];
    public int[] stack = new int[128];
}
