/*
 * Immutable value object for one sound experience profile, which Android can pass between
 * components as a Parcelable. writeToParcel writes the seven fields as strings in a fixed order,
 * with the type as its enum name. The Parcel constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sound experience profile as the profile pages show it: its short name, whether it is a
 * built-in or a user's custom profile, its picture (a drawable name), descriptions and author.
 */
public class SbxSoundExpProfile implements Parcelable {

    /**
     * A parcel carries the type by its constant name, so both sides must know the same constants;
     * Type.valueOf throws IllegalArgumentException for a name it does not have.
     */
    public enum Type {
        PREDEFINED,
        CUSTOM
    }

    /** What SbxSoundExpProfileManager.performOperation does with a profile. */
    public enum Operation {
        ACTIVATE
    }

    private final String mShortName;
    private final Type mType;
    private final String mImageLarge;
    private final String mDescriptionShort;
    private final String mDescriptionLong;
    private final String mCreatorName;
    private final String mCreatorProfession;

    public SbxSoundExpProfile(String shortName, Type type, String imageLarge, String descriptionShort,
                              String descriptionLong, String creatorName, String creatorProfession) {
        mShortName = shortName;
        mType = type;
        mImageLarge = imageLarge;
        mDescriptionShort = descriptionShort;
        mDescriptionLong = descriptionLong;
        mCreatorName = creatorName;
        mCreatorProfession = creatorProfession;
    }

    /**
     * The reads must follow the write order in writeToParcel exactly: moving one field in either
     * place shifts every later string into the wrong field.
     */
    protected SbxSoundExpProfile(Parcel in) {
        this(in.readString(), Type.valueOf(in.readString()), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString());
    }

    public String getShortName() {
        return mShortName;
    }

    public Type getType() {
        return mType;
    }

    public String getImageLarge() {
        return mImageLarge;
    }

    public String getDescriptionShort() {
        return mDescriptionShort;
    }

    public String getDescriptionLong() {
        return mDescriptionLong;
    }

    public String getCreatorName() {
        return mCreatorName;
    }

    public String getCreatorProfession() {
        return mCreatorProfession;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mShortName);
        // This calls name() on mType, so a profile built with a null type cannot be written to a
        // parcel.
        dest.writeString(mType.name());
        dest.writeString(mImageLarge);
        dest.writeString(mDescriptionShort);
        dest.writeString(mDescriptionLong);
        dest.writeString(mCreatorName);
        dest.writeString(mCreatorProfession);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild profiles, and arrays of them, from a
     * parcel.
     */
    public static final Creator<SbxSoundExpProfile> CREATOR = new Creator<SbxSoundExpProfile>() {
        @Override
        public SbxSoundExpProfile createFromParcel(Parcel in) {
            return new SbxSoundExpProfile(in);
        }

        @Override
        public SbxSoundExpProfile[] newArray(int size) {
            return new SbxSoundExpProfile[size];
        }
    };
}
