package com.fennolor.logic.sbxapplogic;

/**
 * A device connected behind the one the app talks to (relay discovery): its id, type, connection
 * state and firmware version.
 */
public class ConnectedItem {
    public int id;
    public int type;
    public int state;
    public String fwversion;

    public void setState(int state) {
        this.state = state;
    }
}
