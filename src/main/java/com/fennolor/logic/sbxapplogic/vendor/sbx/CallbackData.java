package com.fennolor.logic.sbxapplogic.vendor.sbx;

import java.util.ArrayList;

/**
 * The arguments of one app callback, in the order runAppCallback reads them.
 */
public class CallbackData {
    private final ArrayList<Object> mParams = new ArrayList<Object>();

    public CallbackData addParam(Object param) {
        mParams.add(param);
        return this;
    }

    public Object getParam(int index) {
        return mParams.get(index);
    }
}
