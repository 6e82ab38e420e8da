// Stand-in for Actions' ibluz SDK (com.actions.ibluz), which no registry serves: the manager of
// a device on an Actions chip, with only the member the app calls.
package com.actions.ibluz.manager;

public class BluzManager {
    private int mMode = 0;

    /** Switches the device's playback mode (0 card, 1 USB, 2 line-in, 3 Bluetooth). */
    public void setMode(int mode) {
        mMode = mode;
    }

}
