/*
 * Converts values Room cannot store directly into column values and back: Date to and from epoch
 * milliseconds, and float lists to and from Gson JSON text. Each method turns null into null, so
 * nullable columns stay NULL.
 */
package com.fennolor.libs.database;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Room type converters of DeviceDatabase: dates are stored as epoch milliseconds, float lists
 * (EQ channels) as JSON text.
 */
public class Converters {
    private static final Gson GSON = new Gson();
    /**
     * The TypeToken keeps the element type, so Gson builds Float elements rather than its default
     * Double.
     */
    private static final Type FLOAT_LIST_TYPE = new TypeToken<ArrayList<Float>>() {}.getType();

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static ArrayList<Float> fromString(String value) {
        // For example, the text [1.5,-2.0] becomes a list of two Floats.
        return value == null ? null : GSON.<ArrayList<Float>>fromJson(value, FLOAT_LIST_TYPE);
    }

    @TypeConverter
    public static String fromFloatList(List<Float> list) {
        return list == null ? null : GSON.toJson(list);
    }
}
