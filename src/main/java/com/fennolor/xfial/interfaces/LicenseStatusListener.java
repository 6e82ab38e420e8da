/*
 * Receives a single integer status code when a license check is reported.
 */
package com.fennolor.xfial.interfaces;

public interface LicenseStatusListener {
    void onLicenseChecked(int status_code);
}
