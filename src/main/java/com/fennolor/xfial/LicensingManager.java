/*
 * Activates the engine license in steps. If LibXFi already reports an active license, it stops
 * there. Otherwise it runs a challenge-response handshake between HandshakeChallengeLib and
 * LibXFi, then starts LicenseManager's revoke check. Results reach the caller as codes through
 * LicenseStatusListener. One shared instance comes from getInstance().
 */
package com.fennolor.xfial;

import android.content.Context;

import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.interfaces.LicenseStatusListener;

import java.io.IOException;

class LicensingManager {
    private static volatile LicensingManager instance;

    /**
     * Throws if a second instance is created once the shared one exists, for example through
     * reflection.
     */
    private LicensingManager() {
		// only one instance may ever be created
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
	}
	
	/**
	 * Double-checked locking: the volatile field lets the unlocked check see a fully built
	 * instance, and the lock ensures only one thread constructs it.
	 */
	static LicensingManager getInstance() {
		if (instance == null) {
			synchronized (LicensingManager.class) {
                if (instance == null) {
                    instance = new LicensingManager();
                }
            }
		}
		
        return instance;
    }
	
	// prevent clone
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
	
	/**
	 * Returns true only when verifyResponse returns 0. A null challenge or a null response is
	 * logged, leaves the result at -1, and gives false.
	 */
	private boolean verifyHandshakeChallenge() {
        Logger.logTrace("SXFILicensingMgr", "startHandshakeChallengeVerification>");
		
        int result = -1; // it went wrong
        byte byteSeedWords[] = HandshakeChallengeLib.generateChallenge();
        if (byteSeedWords != null) {
            byte challengeResponse[] = LibXFi.acceptSXFIHandshakeChallenge(byteSeedWords);
            if (challengeResponse != null) {
                result = HandshakeChallengeLib.verifyResponse(challengeResponse);
            } else {
                final String errorMsg = "startHandshakeChallengeVerification> challenge response null?! Should not happen!";
                Logger.logError("SXFILicensingMgr", errorMsg);
            }
        } else {
            final String errorMsg = "startHandshakeChallengeVerification> challenge data null?! Should not happen!";
            Logger.logError("SXFILicensingMgr", errorMsg);
        }

        Logger.logTrace("SXFILicensingMgr", "startHandshakeChallengeVerification> status: " + result);
        return result == 0 ? true : false;
    }
	
    /**
     * Returns LibXFi's activation code. If reading the certificate resource throws IOException,
     * the default of 1 is returned.
     */
    int verifyCertificate(Context context, String chainUrlOverride) {
        Logger.logTrace("SXFILicensingMgr", "startCertificateVerification>");
        int resultCode = 1;   // treat it as invalid certificate

        try {
            byte[] byteCertificate = FileUtils.readRawResource(context, R.raw.sxfi_software_android_20210304);

            resultCode = LibXFi.activateSXFIEngine(context,
                ApiConfig.baseUrlOverride, chainUrlOverride, byteCertificate );

        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultCode;
    }
	
	void activateLicense(Context context, String chainUrlOverride, final LicenseStatusListener listener) {
		// check first if the license is already activated or not
        if( LibXFi.checkLicenseStatus() == 0) {
            Logger.logTrace("SXFILicensingMgr", "activateSXFISoftwareLicense> license is already activated before return success");
            if (listener != null) listener.onLicenseChecked(0);
            return;// already activated
        }
		
		// do handshake
		boolean handShakeSuccess = verifyHandshakeChallenge();
		// A failed handshake ends activation with code 1 before any revoke check starts.
		if (!handShakeSuccess) {
			Logger.logError("SXFILicensingMgr", "activateSXFISoftwareLicense> ");
            if (listener != null) listener.onLicenseChecked(1);
			return;
		}
		
		// Stays null when there is no current user, and the revoke check still runs with it.
		String urlResource = null;
        final BaseSXFIAccountManager accountManager = BaseSXFIAccountManager.getInstance();
        final SXFIUserInfo user = accountManager.getCurrentUser();
        if (user != null) {
           urlResource = user.getURLResource();
        }

		String licenseKey = chainUrlOverride;
        LicenseManager.getInstance().setContext(context.getApplicationContext());
        
        // Returns without calling the listener itself; the listener, context and override go to
        // LicenseRevokeCallback.
        LicenseManager.getInstance().checkLicenseRevokeStatus(urlResource, licenseKey, context.getPackageName(), new LicenseRevokeCallback(this, listener,context,chainUrlOverride));
    }
}
