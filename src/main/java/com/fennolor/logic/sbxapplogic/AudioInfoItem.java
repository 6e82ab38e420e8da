/*
 * Serializable value holder pairing an audio control's index with its control type and whether its
 * value is expressed as a dB level. The public fields and the getters and setters read and write
 * the same state.
 */
package com.fennolor.logic.sbxapplogic;

import java.io.Serializable;

public class AudioInfoItem implements Serializable {
    public int index;
    public int audioControlType;
    public boolean isDbLevel;

    /**
     * The no-argument constructor leaves index and type at 0 and isDbLevel false.
     */
    public AudioInfoItem() {
    }

    /**
     * The audioControlIndex argument is stored in the index field.
     */
    public AudioInfoItem(int audioControlIndex, int audioControlType, boolean isDbLevel) {
        this.index = audioControlIndex;
        this.audioControlType = audioControlType;
        this.isDbLevel = isDbLevel;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getAudioControlType() {
        return audioControlType;
    }

    public void setAudioControlType(int audioControlType) {
        this.audioControlType = audioControlType;
    }

    public boolean isDbLevel() {
        return isDbLevel;
    }

    public void setDbLevel(boolean dbLevel) {
        isDbLevel = dbLevel;
    }
}
