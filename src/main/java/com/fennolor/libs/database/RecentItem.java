/*
 * Holds the data behind one row of the dashboard's recent list. It is a plain value object whose
 * static factories fill the fields each kind of row needs and leave the rest at their defaults.
 */
package com.fennolor.libs.database;

/**
 * Items of the dashboard's recent list (recent music, sound experience cards, sources).
 */
public class RecentItem {

    /**
     * One entry of the dashboard list. type: 0 music header, 2 sources header, 4 music not
     * available, 6 sound experience header; 1, 3, 5 and 7 are cards. Text fields are never null.
     */
    public static class RecentItemObject {
        /**
         * Text fields start as empty strings, so an object from any factory returns "" rather than
         * null for text the factory did not set.
         */
        private String id = "";
        private String title = "";
        private String subtitle = "";
        private String alphabet = "";
        private String urlPath = "";
        private String fileName = "";
        /**
         * Numeric fields default to 0, and a type of 0 means the music header.
         */
        private int type;
        private int itemIcon;
        private int sourceIcon;
        private int viewState;
        private int index;
        private int source;
        private int duration;
        private int playedCount;

        /**
         * Sets only type; every other field keeps its default, which suits header rows that carry
         * no content.
         */
        public static RecentItemObject getEmptyHeader(int type) {
            RecentItemObject object = new RecentItemObject();
            object.setType(type);
            return object;
        }

        /**
         * Always produces a type 1 card, the card kind that follows the music header; the given
         * index is stored as is.
         */
        public static RecentItemObject getShuffle(String title, String subtitle, int itemIcon, int index) {
            RecentItemObject object = new RecentItemObject();
            object.setTitle(title);
            object.setSubtitle(subtitle);
            object.setItemIcon(itemIcon);
            object.setIndex(index);
            object.setType(1);
            return object;
        }

        /**
         * Unlike the other factories, this one lets the caller choose the type, so it can build
         * any card or header kind; id, subtitle and index stay at their defaults.
         */
        public static RecentItemObject getObject(String title, int itemIcon, int viewState, int type, String urlPath) {
            RecentItemObject object = new RecentItemObject();
            object.setTitle(title);
            object.setItemIcon(itemIcon);
            object.setViewState(viewState);
            object.setType(type);
            object.setUrlPath(urlPath);
            return object;
        }

        public String getId() { return id; }

        public void setId(String id) { this.id = id; }

        public String getTitle() { return title; }

        public void setTitle(String title) { this.title = title; }

        public String getSubtitle() { return subtitle; }

        public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

        public String getAlphabet() { return alphabet; }

        public void setAlphabet(String alphabet) { this.alphabet = alphabet; }

        public String getUrlPath() { return urlPath; }

        public void setUrlPath(String urlPath) { this.urlPath = urlPath; }

        public void setFileName(String fileName) { this.fileName = fileName; }

        public int getType() { return type; }

        public void setType(int type) { this.type = type; }

        public int getItemIcon() { return itemIcon; }

        public void setItemIcon(int itemIcon) { this.itemIcon = itemIcon; }

        public int getSourceIcon() { return sourceIcon; }

        public int getViewState() { return viewState; }

        public void setViewState(int viewState) { this.viewState = viewState; }

        public int getIndex() { return index; }

        public void setIndex(int index) { this.index = index; }

        public int getSource() { return source; }

        public void setSource(int source) { this.source = source; }

        public void setDuration(int duration) { this.duration = duration; }

        public void setPlayedCount(int playedCount) { this.playedCount = playedCount; }
    }
}
