/*
 * Lets DeviceDataManager pass itself around as an SXFIExtraListener by wrapping the manager.
 */
package com.fennolor.xfial;

class DataManagerRef implements SXFIExtraListener {
    final DeviceDataManager manager;

    DataManagerRef(DeviceDataManager manager) {
        this.manager = manager;
    }
}
