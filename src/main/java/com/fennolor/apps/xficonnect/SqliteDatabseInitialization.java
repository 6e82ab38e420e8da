/*
 * Stores the connection device type given at construction. initializeDatabase checks that type's
 * NAME with DeviceUtils.isAVATAR and, on a match, calls initializeAvenger.
 */
package com.fennolor.apps.xficonnect;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;

public class SqliteDatabseInitialization {

    private SbxConnectionManager.Device mDeviceType;

    public SqliteDatabseInitialization(SbxConnectionManager.Device mDeviceType){
        this.mDeviceType=mDeviceType;
    }

    private void initializeDatabase(SbxConnectionManager.Device mDeviceType){

        if(DeviceUtils.isAVATAR(mDeviceType.NAME)){
            initializeAvenger();
        }

    }

    private void initializeAvenger(){
    }


}
