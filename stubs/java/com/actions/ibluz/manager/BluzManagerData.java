// Stand-in for Actions' ibluz SDK (com.actions.ibluz), which no registry serves: the data types
// the app reads, with only the members it uses.
package com.actions.ibluz.manager;

public class BluzManagerData {

    /** A music folder on the device's card: its name and the range of its tracks. */
    public static class RemoteMusicFolder {
        public String name;
        public int musicBeginIndex;
        public int musicEndIndex;
    }

    /** A song on the device's card: its place in the card's list, file name, title and length (ms). */
    public static class MusicEntry {
        public int index;
        public String name;
        public String title;
        public int duration;
    }
}
