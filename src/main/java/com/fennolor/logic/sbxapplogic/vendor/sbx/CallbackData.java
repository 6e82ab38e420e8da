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

    /** Null for an argument the sender left out (runAppCallback reads some as optional). */
    public Object getParam(int index) {
        return index < mParams.size() ? mParams.get(index) : null;
    }
}
