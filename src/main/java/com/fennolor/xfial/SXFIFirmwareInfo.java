package com.fennolor.xfial;

/** A firmware entry of a device, as OnGetFWListCompleteListener hands the list on. */
public class SXFIFirmwareInfo {
}
