package com.fennolor.logic.sbxapplogic;

/**
 * One sound profile's information word, unpacked (see SbxRemoteManager.onUpdateMalcolmProfileInfo).
 */
public class MalcolmProfileInfoItem {
    public int type;
    public boolean isDefault;
    public int subType;
    public boolean isAutoSave;
    public boolean isUpdateAble;
    public boolean isCustomizable;
    public int NumParams;
    public int flags;
}
