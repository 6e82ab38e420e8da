package com.fennolor.logic.sbxapplogic;

/**
 * A peripheral that the device reports for firmware upgrade: id, type, upgrade state and its
 * parameter.
 */
public class PeripheralItem {
    public int id;
    public int type;
    public int state;
    public int param;
}
