// Stand-in for Actions' ibluz SDK (com.actions.ibluz), which no registry serves: the manager of
// a device on an Actions chip, with only the members the app calls.
package com.actions.ibluz.manager;

public class BluzManager {
    /** The card in the device's slot, as the run gives it; null while the slot is empty. */
    public static IMusicManager card = null;

    private int mMode = 0;

    /** Switches the device's playback mode (0 card, 1 USB, 2 line-in, 3 Bluetooth). */
    public void setMode(int mode) {
        mMode = mode;
    }

    /** The music manager of the device's card; null without a card. */
    public IMusicManager getMusicManager() {
        return card;
    }
}
