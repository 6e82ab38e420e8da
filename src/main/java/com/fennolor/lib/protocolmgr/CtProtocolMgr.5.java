package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;
import java.util.Observable;

public class CtProtocolMgr extends Observable {

    // Decodes a Bluetooth headphone control response frame and passes its fields on to the observers.
    private void handleBluetoothHPControlCommand(byte [] data)
    		{
    	int opcode;
    	Object[] instance;
    	opcode = Utility.unsigned(data[3]);
    	
    	switch(BluetoothHeadphoneControl.OPERATIONS.Companion.getEnum(opcode))
    		{
    		case GET_INQUIRY_MODE:
    		{
    			byte[] deviceAddress = new byte[6];
			    for(int i=0; i < 6; i ++ )
				    {
					    deviceAddress[i] = data[4 + i] ;
				    }
    			
    			int deviceNameLen = Utility.unsigned(data[10]); 
    			// Clamp the declared name length to the bytes actually present, leaving room for
    			// the two trailing path-loss bytes. For example, a 20-byte frame that claims 30
    			// name bytes yields 7 (bytes 11 to 17). The outer max keeps frames shorter than 13
    			// bytes from producing a negative array size.
    			deviceNameLen = Math.max(0, Math.min(deviceNameLen, data.length - 13));
    			byte[] deviceName = new byte[deviceNameLen];
    			for ( int i = 0; i < deviceNameLen; i ++ )
				{
					deviceName[i] = data[11 + i];
				}
    			// Path loss always comes from the last two bytes, wherever the name ends.
    			int pathLoss = Utility.formIntLE(data[data.length - 2], data[data.length - 1]);
    			
    			// Observers read these fields by position, so their order must stay the same for
    			// each operation.
    			instance = new Object[] {107,BluetoothHeadphoneControl.OPERATIONS.GET_INQUIRY_MODE,deviceAddress, deviceName, pathLoss };
    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);
    			break;
    		}

     		case GET_DEVICE_STATE_INFO:
    			{
	    			int state = Utility.unsigned(data[4]);
	    			byte[] deviceAddress = new byte[6];
	    			for(int i = 0; i < 6; i++)
	    				{
	    					deviceAddress[i] = data[5 + i];
	    				}
	    			int deviceNameLen = 0;
	    			// Starts empty so observers get a non-null name even when the frame ends after
	    			// the address.
	    			byte[] deviceName = new byte[deviceNameLen];
	    			// The device name is optional in this frame
	    			if(data.length > 11 )
	    				{
			    			deviceNameLen = Utility.unsigned(data[11]);
			    			// Here the name runs to the end of the frame with no trailer, so only
			    			// the 12 header bytes are subtracted.
			    			deviceNameLen = Math.max(0, Math.min(deviceNameLen, data.length - 12));
	    					deviceName = new byte[deviceNameLen];
	    					for ( int i = 0; i < deviceNameLen; i ++ )
	    						{
	    							deviceName[i] = data[12 + i] ;
	    						}	    				
	    				}
	    			instance= new Object[] {
	    					107, BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO, state, deviceAddress, deviceName };
	    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);
	    		break;
    			}

    		case GET_NUMBER_OF_PAIRED_DEVICE:

    	        int numberOfPairedDevice = Utility.unsigned(data[4]);
    	        instance = new Object[] {
    			     107, BluetoothHeadphoneControl.OPERATIONS.GET_NUMBER_OF_PAIRED_DEVICE, numberOfPairedDevice };
    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);

    		break;
    		case CLEAR_PAIRED_DEVICE_LIST:

    			boolean status = false; 
    			// True only when the byte is exactly 1.
    			if(Utility.unsigned(data[4])==1)
    				status = true;
    			int deviceCount = Utility.unsigned(data[5]);
    			byte[] deviceAddress = new byte[6];
    			for(int i = 0; i < 6; i++)
    			{
    				deviceAddress[i] = data[6 + i];
    			}
    			instance = new Object[] {
 			     107, BluetoothHeadphoneControl.OPERATIONS.CLEAR_PAIRED_DEVICE_LIST,status, deviceCount , deviceAddress };
    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);

			break;
    		case SET_CONNECTION_ACTION:

    			int indexNo = Utility.unsigned(data[4]);
    			instance = new Object[] {107, BluetoothHeadphoneControl.OPERATIONS.SET_CONNECTION_ACTION, indexNo};
    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);
			break;
    		case GET_PAIRED_DEVICE_LIST:

    			int index = Utility.unsigned(data[4]);
    			boolean connectCb=false;
    			// True only when byte 5 is exactly 128; any other value gives false.
    			if(Utility.unsigned(data[5]) == 128)
    				connectCb=true;
    			else
    				connectCb=false;
    			byte[] deviceAddress1 = new byte[6];
    			for(int i = 0; i < 6; i++)
    			{
    				deviceAddress1[i] = data[6 + i] ;
    			}
    			int deviceNameLen = Utility.unsigned(data[12]);
    			// The name starts at byte 13 and nothing follows it, so the limit is the frame
    			// length minus 13.
    			deviceNameLen = Math.max(0, Math.min(deviceNameLen, data.length - 13));
    			byte[] deviceName = new byte[deviceNameLen];
   			for ( int i = 0; i < deviceNameLen; i ++ )
					{
						deviceName[i] = data[13 + i] ;
					}

   			instance = new Object[] {107, BluetoothHeadphoneControl.OPERATIONS.GET_PAIRED_DEVICE_LIST,	index, connectCb, deviceAddress1, deviceName};
   			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);

			break;
    		case GET_FEATURE:

    			int featureType = Utility.unsigned(data[4]);
    			int status1 = Utility.unsigned(data[5]);
    			instance = new Object[] {107, BluetoothHeadphoneControl.OPERATIONS.GET_FEATURE,	featureType, status1};
    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);
			break;
    		}
    		
    		
    		}

    /**
     * Returns an empty string for values outside 1 to 12.
     */
    private String getMonth(int mm){
    	String month="";
    	switch(mm){
    	case 1:
    		month="Jan";
    		break;
    	
    	case 2:
    		month="Feb";
    		break;
    	
    	case 3:
    		month="Mar";
    		break;
    	
    	case 4:
    		month="Apr";
    		break;
    	
    	case 5:
    		month="May";
    		break;
    	
    	case 6:
    		month="June";
    		break;
    	
    	case 7:
    		month="Jul";
    		break;
    	
    	case 8:
    		month="Aug";
    		break;
    	
    	case 9:
    		month="Sept";
    		break;
    	
    	case 10:
    		month="Oct";
    		break;
    	
    	case 11:
    		month="Nov";
    		break;
    	
    	case 12:
    		month="Dec";
    		break;
    	
    	}
    	
    	return month;
    }

}
