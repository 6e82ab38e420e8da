/*
 * Subclass of the barcode scanner's capture activity that adds no behaviour of its own.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
