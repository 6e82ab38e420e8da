/*
 * Caches the audio-effect settings for the native LibXFi engine in one shared instance, pushes
 * them to the engine, and chooses the head profile and headphone compensation data to load into
 * it. Each setter sends a numeric parameter through LibXFi.sourcei, sourcef or sourceData and
 * updates its cached field only when the engine accepts the call, so applySettings can later
 * replay the whole state. Head profiles are tried from the personal list, then the global list,
 * then the profiles bundled with the app, matched on channelMode and sampleRate, which
 * setChannelConfig sets. setContext must be called first: the profile and headphone loaders only
 * log and return while appContext is null. Bundled profile and headphone lists are built the first
 * time they are needed, from a bundled profile file and a JSON asset.
 */
package com.fennolor.xfial;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods share one result convention: a library result of 6 is the one logged as an invalid
 * license and leaves the cached field unchanged; any other result counts as accepted and is
 * stored; 21 is returned for local failures such as missing data or files.
 */
class EffectsManager {
    /**
     * When LibXFi.getError() returns false right after the call, this logs a failure and returns
     * 21 without caching; otherwise the strength is cached unless the result is 6, and the raw
     * result is returned.
     */
    private int setSvmStrength(float f) {
        int result = LibXFi.sourcef(917762, f);
        if (!LibXFi.getError()) {
            Logger.logError("EffectsManager", "EffectsManager> setSVMStrength failed");
            return 21;
        }
        if (result != 6) {
            this.svmStrength = f;
        }
        return result;
    }

    /**
     * Returns 21 for null data, passes 6 through unchanged, and maps every other engine result to
     * 0, so callers test for success with == 0.
     */
    private int loadAfceqData(byte[] dataArr, int i) {
        if (dataArr == null) {
            Logger.logError("EffectsManager", "setAFCEQFile> data is null, abort.");
            return 21;
        }
        int sourceData = LibXFi.sourceData(919555, dataArr, i);
        if (sourceData != 6) {
            sourceData = 0;
            // Keeps the array reference and length, not a copy, so reapplyAfceq can send the same
            // data again after the engine is reset.
            this.afceqData = dataArr;
            this.afceqDataLength = i;
        }
        return sourceData;
    }

    /**
     * Only files that exist and whose name ends in ".rre" are accepted; ZAES decrypts them with
     * the three keys, and the decrypted bytes go to the engine in full. Example: a file named
     * "x.hp" logs that unencrypted files are unsupported and returns 21.
     */
    private int loadHeadProfile(File file, String profileKey, String authKey, String authId) {
        String errorMessage;
        if (!file.exists()) {
            errorMessage = "loadHeadProfileFile> Specified file does not exist!";
        } else {
            Logger.logDebug("EffectsManager", "loadHeadProfileFile> headprofile: " + file.getPath());
            if (file.getName().endsWith(".rre")) {
                byte[] rRHPData = ZAES.getRRHPData(this.appContext, file.getPath(), profileKey, authKey, authId);
                if (rRHPData != null) {
                    int sourceData = LibXFi.sourceData(921680, rRHPData, rRHPData.length);
                    // Result 6 is returned as-is after logging; any other engine result becomes 0.
                    if (sourceData != 6) {
                        sourceData = 0;
                    } else {
                        Logger.logError("EffectsManager", "loadHeadProfileFile> License is invalid.");
                    }
                    return sourceData;
                }
                errorMessage = "loadHeadProfileFile> data is null, abort.";
            } else {
                errorMessage = "loadHeadProfileFile> no longer supports unencrypted file!";
            }
        }
        Logger.logError("EffectsManager", errorMessage);
        return 21;
    }

    private int enableAfceq(boolean enabled) {
        int sourcei = LibXFi.sourcei(919552, enabled ? 1 : 0, 0);
        if (sourcei != 6) {
            this.afceqEnabled = enabled;
        } else {
            Logger.logError("EffectsManager", "enableAFCEQ> License is invalid.");
        }
        return sourcei;
    }

    private int enableDrc(boolean drcEnabled) {
        int sourcei = LibXFi.sourcei(919040, drcEnabled ? 1 : 0, 0);
        if (sourcei != 6) {
            this.drcEnabled = drcEnabled;
        } else {
            Logger.logError("EffectsManager", "enableDRC> License is invalid.");
        }
        return sourcei;
    }

    /**
     * Double-checked locking on the class: the volatile instance field is read outside the lock
     * and checked again inside it, so only one instance is created.
     */
    static EffectsManager getInstance() {
        if (instance == null) {
            synchronized (EffectsManager.class) {
                if (instance == null) {
                    EffectsManager created = new EffectsManager();
                    // The gain array is built before the instance is published, so no caller of
                    // getInstance can see a null geqGains.
                    created.initGeqGains();
                    instance = created;
                }
            }
        }
        return instance;
    }

    private int enableLimiter(boolean limiterEnabled) {
        int sourcei = LibXFi.sourcei(917516, limiterEnabled ? 1 : 0, 0);
        if (sourcei != 6) {
            this.limiterEnabled = limiterEnabled;
        } else {
            Logger.logError("EffectsManager", "enableLimiter> License is invalid.");
        }
        return sourcei;
    }

    /**
     * Caches the flag unless the engine answers 6, but returns 0 in every case, without logging.
     */
    private int enableSvm(boolean enabled) {
        if (LibXFi.sourcei(917761, enabled ? 1 : 0, 0) != 6) {
            svmEnabled = enabled;
        }
        return 0;
    }

    private int enableSurround(boolean surroundEnabled) {
        int sourcei = LibXFi.sourcei(917504, surroundEnabled ? 1 : 0, 0);
        if (sourcei != 6) {
            this.surroundEnabled = surroundEnabled;
        } else {
            Logger.logError("EffectsManager", "enableSurround> License is invalid.");
        }
        return sourcei;
    }

    /**
     * The same on/off value goes to four engine parameters; only the last call's result decides
     * whether the flag is cached and what is returned.
     */
    private int enableXFiEffect(boolean xfiEffectEnabled) {
        LibXFi.sourcei(918016, xfiEffectEnabled ? 1 : 0, 0);
        LibXFi.sourcei(918273, xfiEffectEnabled ? 1 : 0, 0);
        LibXFi.sourcei(918529, xfiEffectEnabled ? 1 : 0, 0);
        int sourcei = LibXFi.sourcei(918792, xfiEffectEnabled ? 1 : 0, 0);
        if (sourcei != 6) {
            this.xfiEffectEnabled = xfiEffectEnabled;
        } else {
            Logger.logError("EffectsManager", "enableXFiEffect> License is invalid.");
        }
        return sourcei;
    }

    /**
     * Allocates one gain per band, geqBandCount of them (10 by default), each starting at 0.
     */
    private void initGeqGains() {
        this.geqGains = new float[this.geqBandCount];
        for (int i = 0; i < this.geqGains.length; i++) {
            this.geqGains[i] = 0.0f;
        }
    }

    private boolean isAfceqEnabled() {
        return this.afceqEnabled;
    }

    private boolean isSurroundEnabled() {
        return this.surroundEnabled;
    }

    private boolean isXFiEffectEnabled() {
        return this.xfiEffectEnabled;
    }

    /**
     * Builds bundledHeadProfiles from the bundled profile file, copying that file out of the app
     * bundle first if it is not on disk yet. MRRParser reports the profile count, then fills
     * parallel arrays of ids, product codes, device names and sample rates, one slot per profile.
     */
    private void prepareBundledHeadProfiles() {
        Logger.logDebug("EffectsManager", "prepareBundledHeadProfiles>");
        String rrFilePath = HeadProfileWriter.getRrFilePath(this.appContext, "91cef4e90abf5e060cf4f0a2a548dbd7", true, false);
        File rrFile = new File(rrFilePath);
        if (!rrFile.exists()) {
            FileUtils.copyBundledHeadProfile(this.appContext);
        }
        // A one-element array serves as an output parameter for the count, which then sizes the
        // four parallel arrays.
        int[] numOfHP = new int[1];
        MRRParser.getNumOfMHeadProfileIds(rrFilePath, numOfHP);
        String[] hpIds = new String[numOfHP[0]];
        String[] productCodes = new String[numOfHP[0]];
        String[] deviceNames = new String[numOfHP[0]];
        int[] sampleRates = new int[numOfHP[0]];
        MRRParser.enumHeadProfileIds(rrFilePath, hpIds, productCodes, deviceNames, sampleRates, numOfHP);
        // Cleared before refilling so that repeated calls do not add duplicate entries.
        this.bundledHeadProfiles.clear();
        for (int i = 0; i < numOfHP[0]; i++) {
            String headProfilePath = HeadProfileWriter.getRrFilePath(this.appContext, hpIds[i], false, true);
            String profileKey = null;
            String productCode = productCodes[i];
            int hashCode = productCode.hashCode();

            // Maps the product code to 0 (stereo "MV  0002.0"), 1 ("MV  05.1.2") or 2 ("MV
            // 0007.1") by hash, then confirms with an exact equals check; any other code,
            // including a hash collision, gives -1.
            switch (hashCode) {
                case 916778477:
                    if (productCode.equals("MV  0002.0")) {
                        hashCode = 0;
                        break;
                    }
                    hashCode = -1;
                    break;
                case 916783283:
                    if (productCode.equals("MV  0007.1")) {
                        hashCode = 2;
                        break;
                    }
                    hashCode = -1;
                    break;
                case 921335541:
                    if (productCode.equals("MV  05.1.2")) {
                        hashCode = 1;
                        break;
                    }
                    hashCode = -1;
                    break;
                default:
                    hashCode = -1;
                    break;
            }

            // Chooses the decrypt key by product code and rate: stereo has keys for 48000 and
            // 44100, while 5.1.2 and 7.1 have a key only for 48000. Example: a 7.1 profile at
            // 44100 gets no key.
            switch (hashCode) {
                case 0:
                    if (sampleRates[i] == 48000) {
                        profileKey = "5358464953444b5f416e6423300000003ce2c29ea7aeeb756f1919291f6eedae95e60752192be6205592b010142cb3d9f6f2c44c87bc9ac70d7437ec0c923cdd";
                    } else {
                        if (sampleRates[i] == 44100) {
                            profileKey = "5358464953444b5f416e642330000000f1f80ae6868fb0812b36fb6d6d661fe3ff442abbfde8df03a0012d1b078a0e2ce4cb76346484bba26b6ab1cbd59fded4";
                        }
                    }
                    break;
                case 1:
                    if (sampleRates[i] == 48000) {
                        profileKey = "5358464953444b5f416e64233000000045e305016785fe765fbe63646ddcb0c24f99bf6080fab9be459088d621c9bf480346e5bb82e56f7f066961c8d02d98c7";
                    }
                    break;
                case 2:
                    if (sampleRates[i] == 48000) {
                        profileKey = "5358464953444b5f416e64233000000060f354daa5ddc7727173ecaf955496cfb343e6d84b6504af3fbb26effa4d2a8491cb4facdcc854787c479c969f07c6dc";
                    }
                    break;
            }
            // Profiles left without a key are dropped, so only the rate and channel pairs listed
            // above can ever be selected. The entries added here start inactive.
            if (profileKey != null) {
                HeadProfileEntry headProfileEntry = new HeadProfileEntry("91cef4e90abf5e060cf4f0a2a548dbd7", null, 0L, null, hpIds[i], productCodes[i], deviceNames[i], sampleRates[i], headProfilePath, -1);
                headProfileEntry.setDecryptKey(profileKey);
                headProfileEntry.setActive(false);
                this.bundledHeadProfiles.add(headProfileEntry);
            }
        }
    }

    /**
     * Reads the bundled headphone list from the asset headphone_compensation/hpeq_default.json,
     * under the "HeadphoneGEQGainList" array, and appends one SXFIHeadphoneInfo per element. The
     * list is not cleared first; useBundledHeadphone calls this only while the list is empty.
     */
    private void prepareBundledHeadphones() {
        String assetPath = "headphone_compensation" + File.separator + "hpeq_default.json";
        String jsonText = FileUtils.readAssetText(this.appContext, assetPath);
        if (jsonText != null) {
            try {
                JSONArray headphoneList = new JSONObject(jsonText).getJSONArray("HeadphoneGEQGainList");
                for (int i = 0; i < headphoneList.length(); i++) {
                    JSONObject entry = headphoneList.getJSONObject(i);
                    String hpName = entry.getString("hpName");
                    String hpManufacturer = entry.getString("hpManufacturer");
                    String hpType = entry.getString("hpType");
                    // hpCertStat and hpCertified are optional, with defaults "none" and false; a
                    // missing required field throws JSONException instead.
                    String hpCertStat = entry.optString("hpCertStat", "none");
                    boolean hpCertified = entry.optBoolean("hpCertified", false);
                    String hpFile44k = entry.getString("hpFile_44k");
                    String hpFile44kCKey = entry.getString("hpFile_44k_ckey");
                    String hpFile48k = entry.getString("hpFile_48k");
                    String hpFile48kCKey = entry.getString("hpFile_48k_ckey");

                    this.bundledHeadphones.add(new SXFIHeadphoneInfo(hpName, hpManufacturer, hpType, hpCertStat, hpCertified, hpFile44k, hpFile44kCKey, hpFile48k, hpFile48kCKey));
                }
            } catch (JSONException e) {
                Logger.logError("EffectsManager", "prepareBundledHeadphones> JSONException caught when parsing bundled headphone list!");
                e.printStackTrace();
            }
        } else {
            Logger.logError("EffectsManager", "prepareBundledHeadphones> unable to read the bundled headphone list");
        }
    }

    /**
     * If no compensation data has been loaded yet, falls back to the first bundled headphone;
     * otherwise it resends the cached data.
     */
    private void reapplyAfceq() {
        if (this.afceqData == null) {
            useBundledHeadphone(null);
        } else {
            loadAfceqData(this.afceqData, this.afceqDataLength);
        }
    }

    /**
     * Last step of the head-profile fallback chain: picks a bundled profile that matches
     * channelMode and sampleRate, decrypts it with the fixed SDK auth key and id, and loads it.
     */
    private void useBundledHeadProfiles() {
        if (this.appContext == null) {
            Logger.logError("EffectsManager", "useBundledHeadProfiles> no point loading as SXFITrack or SXFIProcess is not used");
            return;
        }
        HeadProfileEntry stereoFallback;
        Logger.logDebug("EffectsManager", "useBundledHeadProfiles>");
        String authKey = "8278c64461cc1b1c892dc4b678c083fc8dbe681d9da24d23e3ba2fdbd1325808";
        String authId = "SXFISDK_And#0";
        // The bundled list is built lazily, on first use.
        if (this.bundledHeadProfiles.isEmpty()) {
            prepareBundledHeadProfiles();
        }
        List<HeadProfileEntry> list = this.bundledHeadProfiles;
        HeadProfileEntry selected = null;
        if (list == null || list.isEmpty()) {
            stereoFallback = null;
        } else {
            stereoFallback = null;
            // The scan stops at the first exact match. Along the way it remembers a stereo 48000
            // profile as the fallback if nothing matches.
            for (HeadProfileEntry candidate : this.bundledHeadProfiles) {
                if (candidate.getChannelMode().equals(this.channelMode) && candidate.getSampleRate() == this.sampleRate) {
                    selected = candidate;
                    break;
                } else if (candidate.getChannelMode().equals("MV  0002.0") && candidate.getSampleRate() == 48000) {
                    stereoFallback = candidate;
                }
            }
            // No 44.1 kHz profile for this channel mode: retry at 48 kHz
            if (selected == null && this.sampleRate == 44100) {
                // The change to 48000 is kept in the field, so later profile selection and
                // HPParser lookups also use 48000.
                this.sampleRate = 48000;
                Iterator<HeadProfileEntry> it = this.bundledHeadProfiles.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    HeadProfileEntry next = it.next();
                    if (next.getChannelMode().equals(this.channelMode) && next.getSampleRate() == this.sampleRate) {
                        selected = next;
                        break;
                    }
                }
            }
            // Example: channelMode "MV  0007.1" at 44100 with no 7.1 profile at either rate ends
            // up loading the stereo 48000 profile.
            if (selected == null) {
                selected = stereoFallback;
            }
        }
        if (selected != null) {
            File file = new File(selected.getFilePath());
            // Restores the profile file from the app bundle if it has been removed from disk.
            if (!file.exists()) {
                FileUtils.copyBundledHeadProfileByName(this.appContext, selected.getName());
            }
            String profileKey = selected.getDecryptKey();
            loadHeadProfile(file, profileKey, authKey, authId);
            return;
        }
        Logger.logError("EffectsManager", "useBundledHeadProfiles> unable to find appropriate profile");
    }

    /**
     * Same matching and 44100-to-48000 retry as the personal list, but keys come from the account
     * manager's product auth key and id. With no match, it falls through to the bundled profiles.
     */
    private void useGlobalHeadProfiles() {
        if (this.appContext == null) {
            Logger.logError("EffectsManager", "useGlobalHeadProfiles> no point loading as SXFITrack or SXFIProcess is not used");
            return;
        }
        Logger.logDebug("EffectsManager", "useGlobalHeadProfiles>");
        List<HeadProfileEntry> list = this.globalHeadProfiles;
        HeadProfileEntry selected = null;
        if (list != null && !list.isEmpty()) {
            Iterator<HeadProfileEntry> it = this.globalHeadProfiles.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                HeadProfileEntry next = it.next();
                if (next.getChannelMode().equals(this.channelMode) && next.getSampleRate() == this.sampleRate) {
                    selected = next;
                    break;
                }
            }
            if (selected == null && this.sampleRate == 44100) {
                this.sampleRate = 48000;
                Iterator<HeadProfileEntry> it48k = this.globalHeadProfiles.iterator();
                while (true) {
                    if (!it48k.hasNext()) {
                        break;
                    }
                    HeadProfileEntry entry48k = it48k.next();
                    if (entry48k.getChannelMode().equals(this.channelMode) && entry48k.getSampleRate() == this.sampleRate) {
                        selected = entry48k;
                        break;
                    }
                }
            }
        }
        // The entry's own decrypt key is paired with the signed-in product's auth key and id.
        if (selected != null) {
            loadHeadProfile(new File(selected.getFilePath()), selected.getDecryptKey(), BaseSXFIAccountManager.getInstance().getProductAuthKey(), BaseSXFIAccountManager.getInstance().getProductAuthID());
            return;
        }
        Logger.logError("EffectsManager", "useGlobalHeadProfiles> unable to find head profile data for 44.1k/48k and for channel: " + this.channelMode);
        useBundledHeadProfiles();
    }

    /**
     * First step of the fallback chain: a personal profile matching channelMode and sampleRate
     * (retrying at 48000 after 44100), otherwise the global profiles. applySettings calls it
     * directly, so a null or empty personal list still reaches the global and bundled steps.
     */
    private void usePersonalHeadProfiles() {
        if (this.appContext == null) {
            Logger.logError("EffectsManager", "usePersonalHeadProfiles> no point loading as SXFITrack or SXFIProcess is not used");
            return;
        }
        Logger.logDebug("EffectsManager", "usePersonalHeadProfiles>");
        List<HeadProfileEntry> list = this.personalHeadProfiles;
        HeadProfileEntry selected = null;
        if (list != null && !list.isEmpty()) {
            Iterator<HeadProfileEntry> it = this.personalHeadProfiles.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                HeadProfileEntry next = it.next();
                if (next.getChannelMode().equals(this.channelMode) && next.getSampleRate() == this.sampleRate) {
                    selected = next;
                    break;
                }
            }
            if (selected == null && this.sampleRate == 44100) {
                this.sampleRate = 48000;
                Iterator<HeadProfileEntry> it48k = this.personalHeadProfiles.iterator();
                while (true) {
                    if (!it48k.hasNext()) {
                        break;
                    }
                    HeadProfileEntry entry48k = it48k.next();
                    if (entry48k.getChannelMode().equals(this.channelMode) && entry48k.getSampleRate() == this.sampleRate) {
                        selected = entry48k;
                        break;
                    }
                }
            }
        }
        if (selected != null) {
            loadHeadProfile(new File(selected.getFilePath()), selected.getDecryptKey(), BaseSXFIAccountManager.getInstance().getProductAuthKey(), BaseSXFIAccountManager.getInstance().getProductAuthID());
            return;
        }
        Logger.logError("EffectsManager", "usePersonalHeadProfiles> unable to find head profile data for 44.1k/48k and for channel: " + this.channelMode);
        useGlobalHeadProfiles();
    }

    /**
     * geqBandID must be between 0 and geqBandCount - 1, because it indexes the gain array
     * directly.
     */
    float getGeqGain(int geqBandID) {
        return this.geqGains[geqBandID];
    }

    /**
     * Turns GEQ on first if it is cached as off. The failure check and the caching follow the same
     * pattern as setSvmStrength.
     */
    int setGeqGain(int geqBandID, float gain) {
        if (!this.geqEnabled) {
            enableGeq(true);
        }
        // Each band has its own parameter, offset from 917505. Example: band 3 uses 917508, and
        // band 9 uses 917514.
        int sourcef = LibXFi.sourcef(917505 + geqBandID, gain);
        if (!LibXFi.getError()) {
            Logger.logError("EffectsManager", "EffectsManager> setGEQGain failed!");
            return 21;
        }
        if (sourcef != 6) {
            this.geqGains[geqBandID] = gain;
        } else {
            Logger.logError("EffectsManager", "setGEQGain> License is invalid.");
        }
        return sourcef;
    }

    int enableGeq(boolean geqEnabled) {
        int sourcei = LibXFi.sourcei(917515, geqEnabled ? 1 : 0, 0);
        if (sourcei != 6) {
            this.geqEnabled = geqEnabled;
        } else {
            Logger.logError("EffectsManager", "enableGEQ> License is invalid.");
        }
        return sourcei;
    }

    /**
     * Starts the chain at the first list that is non-empty; the use* methods then fall back
     * further down the chain if no entry matches.
     */
    void selectHeadProfile() {
        if (this.personalHeadProfiles != null && !this.personalHeadProfiles.isEmpty()) {
            usePersonalHeadProfiles();
        } else if (this.globalHeadProfiles != null && !this.globalHeadProfiles.isEmpty()) {
            useGlobalHeadProfiles();
        } else {
            useBundledHeadProfiles();
        }
    }

    /**
     * Sets the rate and channel mode that head-profile selection matches on. Example:
     * channelConfig 6 selects "MV  05.1.2", 8 selects "MV  0007.1", and anything else (such as 2)
     * selects stereo.
     */
    void setChannelConfig(int sampleRate, int channelConfig) {
        this.sampleRate = sampleRate;

        switch (channelConfig) {
            case 6:
                this.channelMode = "MV  05.1.2";
                break;
            case 8:
                this.channelMode = "MV  0007.1";
                break;
            default:
                this.channelMode = "MV  0002.0";
                break;
        }
    }

    /**
     * Only the first context is kept, and it is stored as ctx.getApplicationContext(), so passing
     * an Activity does not keep that Activity referenced here.
     */
    void setContext(Context ctx) {
        if (this.appContext == null) {
            this.appContext = ctx.getApplicationContext();
        }
    }

    void setGlobalHeadProfiles(List<HeadProfileEntry> list) {
        this.globalHeadProfiles = list;
    }

    /**
     * Loads headphone compensation for a bundled headphone, copying its file into the compensation
     * directory if it is missing. Returns the result of loadHpCompensationFile.
     */
    boolean useBundledHeadphone(SXFIHeadphoneInfo bundledHeadphoneInfo) {
        if (this.appContext == null) {
            Logger.logError("EffectsManager", "useBundledHeadphone> no point loading as SXFITrack or SXFIProc is not used");
            // Returns true without loading anything when no context has been set.
            return true;
        }
        Logger.logDebug("EffectsManager", "useBundledHeadphone>");
        if (this.bundledHeadphones.isEmpty()) {
            prepareBundledHeadphones();
        }
        if (bundledHeadphoneInfo == null) {
            // A null argument selects the first bundled headphone; this needs the bundled list to
            // be non-empty.
            bundledHeadphoneInfo = this.bundledHeadphones.get(0);
        }
        File compensationDir = HeadProfileWriter.getCompensationDir(this.appContext);
        String hCPFile48k = bundledHeadphoneInfo.getHCPFile48k();
        String hCPFile48kCKey = bundledHeadphoneInfo.getHCPFile48kCKey();
        // The file is chosen by filterSampleRate, not sampleRate. Only 44100 picks the 44k file;
        // any other value, including the initial 0, picks the 48k file.
        if (this.filterSampleRate == 44100) {
            hCPFile48k = bundledHeadphoneInfo.getHCPFile44k();
            hCPFile48kCKey = bundledHeadphoneInfo.getHCPFile44kCKey();
        }
        File file = new File(compensationDir.getPath() + File.separator + hCPFile48k);
        if (!file.exists()) {
            FileUtils.copyBundledHeadphone(this.appContext, file, hCPFile48k);
        }
        String authKey = "8278c64461cc1b1c892dc4b678c083fc8dbe681d9da24d23e3ba2fdbd1325808";
        String authId = "SXFISDK_And#0";
        return loadHpCompensationFile(file, hCPFile48kCKey, authKey, authId);
    }

    /**
     * Accepts only existing files whose name ends in ".hce". Names containing "hcp1" or "hcp3" go
     * through HPParser; names containing "eqGain" are sent to the engine as raw bytes. Returns
     * true only when loadAfceqData reports 0.
     */
    boolean loadHpCompensationFile(File file, String prKey, String userKey2A, String userKey2B) {
        boolean loaded = false;
        if (this.appContext == null) {
            Logger.logError("EffectsManager", "loadHPCompensationFile> no point loading as SXFITrack or SXFIProc is not used");
            return false;
        } else if (!file.exists()) {
            Logger.logError("EffectsManager", "loadHPCompensationFile> Specified file does not exist!");
            return false;
        } else {
            Logger.logDebug("EffectsManager", "loadHPCompensationFile> hcpFile: " + file.getPath());
            if (file.getName().endsWith(".hce")) {
                String path = file.getAbsolutePath();
                byte[] data = FileUtils.readFileBytes(path);
                if (file.getName().contains("hcp1") || file.getName().contains("hcp3")) {
                    // The parser receives userKey2B before userKey2A.
                    HPParser.initHeadphoneParser(data, prKey, userKey2B, userKey2A);
                    String[] enumHeadphoneCompType = HPParser.enumHeadphoneCompType();
                    if (enumHeadphoneCompType != null) {
                        String[] compTypes = enumHeadphoneCompType;
                        int length = compTypes.length;
                        int i = 0;
                        while (true) {
                            if (i >= length) {
                                break;
                            }
                            String compType = compTypes[i];
                            // Stops at the first compensation type equal to "AFC0", ignoring case;
                            // the other types are never loaded.
                            if (compType.equalsIgnoreCase("AFC0")) {
                                String section = "S1";
                                // hcp3 files read section "S1", while hcp1 files pass a null
                                // section. A name containing both markers is treated as hcp1.
                                if (file.getName().contains("hcp1")) {
                                    section = null;
                                }
                                // The data is fetched at the head-profile sampleRate, which a
                                // 44100 profile fallback may have changed to 48000.
                                byte[] headphoneDataByCompType = HPParser.getHeadphoneDataByCompType(compType, section, this.sampleRate);
                                if (headphoneDataByCompType != null && headphoneDataByCompType.length > 0 && loadAfceqData(headphoneDataByCompType, headphoneDataByCompType.length) == 0) {
                                    loaded = true;
                                }
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    // The parser is freed whether or not AFC0 data was found.
                    HPParser.freeHeadphoneParser();
                    return loaded;
                } else if (!file.getName().contains("eqGain")) {
                    Logger.logError("EffectsManager", "loadHPCompensationFile> file not supported!");
                    return false;
                } else if (data == null || loadAfceqData(data, data.length) != 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                Logger.logError("EffectsManager", "loadHPCompensationFile> no longer supports unencrypted file!");
                return false;
            }
        }
    }

    /**
     * Clamps the level into the volumeDbTable index range and sends that entry's value. Example:
     * -3 becomes 0 and sends -55.5; 20 becomes 14 and sends 0.0.
     */
    int setStreamVolume(int volumeLevel) {
        if (volumeLevel < 0) {
            Logger.logError("EffectsManager", "setStreamVolume> Error! Stream volume level can not be negative! Revert to 0.");
            volumeLevel = 0;
        }
        if (volumeLevel >= volumeDbTable.length) {
            Logger.logError("EffectsManager", "setStreamVolume> Stream volume level too high for the library. Revert to Max Volume");
            volumeLevel = volumeDbTable.length - 1;
        }
        // A level equal to the cached one returns 0 without calling the engine. Because the field
        // starts at 0, a first call with level 0 sends nothing.
        if (this.streamVolumeLevel == volumeLevel) {
            return 0;
        }
        this.streamVolumeLevel = volumeLevel;
        return LibXFi.sourcef(918534, volumeDbTable[volumeLevel]);
    }

    /**
     * Switches surround, X-Fi and AFCEQ together; only the surround result is returned.
     */
    int enableEffects(boolean enabled) {
        int enableSurround = enableSurround(enabled);
        enableXFiEffect(enabled);
        enableAfceq(enabled);
        return enableSurround;
    }

    void setPersonalHeadProfiles(List<HeadProfileEntry> list) {
        this.personalHeadProfiles = list;
    }

    /**
     * Returns the cached array itself, so writes by the caller change the cached gains that
     * applySettings replays.
     */
    float[] getGeqGains() {
        return this.geqGains;
    }

    int getGeqBandCount() {
        return this.geqBandCount;
    }

    /**
     * Stores the rate that selects compensation files and sets three engine parameters. Example:
     * 44100 sends 218, 6536 and 0.19; any other rate sends 200, 6110 and 0.22. Only the last
     * call's result is returned.
     */
    int setSampleRate(int sampleRate) {
        this.filterSampleRate = sampleRate;
        float f = 0.22f;
        if (this.filterSampleRate == 44100) {
            LibXFi.sourcef(918280, 218.0f);
            LibXFi.sourcef(918281, 6536.0f);
            f = 0.19f;
        } else {
            LibXFi.sourcef(918280, 200.0f);
            LibXFi.sourcef(918281, 6110.0f);
        }
        return LibXFi.sourcef(918278, f);
    }

    /**
     * Blocks cloning so that getInstance stays the only instance.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /** Whether SXFITrack or SXFIProcess is used, which loads head profiles here. */
    boolean isInUse() {
        return this.appContext != null;
    }

    boolean isGeqEnabled() {
        return this.geqEnabled;
    }

    /**
     * Reads only the cached flags, which reflect the last calls the engine accepted.
     */
    boolean isAllEffectsEnabled() {
        return isSurroundEnabled() && isXFiEffectEnabled() && isAfceqEnabled();
    }

    /**
     * Replays every cached setting into the engine and reloads the head profile and compensation
     * data, in a fixed order.
     */
    void applySettings() {
        enableSurround(this.surroundEnabled);
        usePersonalHeadProfiles();
        enableGeq(this.geqEnabled);
        int band = 0;
        while (true) {
            if (band >= this.geqGains.length) {
                break;
            }
            // Each setGeqGain call first turns GEQ on if geqEnabled is false, so this loop can
            // leave GEQ enabled after the enableGeq call above.
            setGeqGain(band, this.geqGains[band]);
            band++;
        }
        enableAfceq(this.afceqEnabled);
        reapplyAfceq();
        enableLimiter(this.limiterEnabled);
        enableDrc(this.drcEnabled);
        enableSvm(this.svmEnabled);
        setSvmStrength(this.svmStrength);
        enableXFiEffect(this.xfiEffectEnabled);
    }

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile EffectsManager instance;

    private boolean surroundEnabled = false;
    private List<HeadProfileEntry> personalHeadProfiles = null;
    private List<HeadProfileEntry> globalHeadProfiles = null;
    private List<HeadProfileEntry> bundledHeadProfiles = new ArrayList<>();

    private boolean geqEnabled = false;
    private float[] geqGains;
    /**
     * Sets the length of geqGains; bands are numbered 0 up to this count minus 1.
     */
    private int geqBandCount = 10;
    private boolean afceqEnabled = false;
    /**
     * Last compensation data the engine accepted; null until loadAfceqData succeeds once.
     */
    private byte[] afceqData;
    private int afceqDataLength;

    private List<SXFIHeadphoneInfo> bundledHeadphones = new ArrayList<>();

    private boolean limiterEnabled = true;
    private boolean drcEnabled = true;
    private boolean svmEnabled = false;
    private float svmStrength = 0.74f;
    private boolean xfiEffectEnabled = false;

    /**
     * Rate given to setSampleRate; used to choose 44k or 48k headphone files and kept apart from
     * sampleRate.
     */
    private int filterSampleRate = 0;
    private int streamVolumeLevel = 0;

    private Context appContext = null;
    /**
     * Rate used to match head profiles. The profile selectors can replace 44100 with 48000.
     */
    private int sampleRate = 48000;
    private String channelMode = "MV  0002.0";

    /**
     * One value per volume level, 15 in all, so valid levels run from 0 to 14.
     */
    private static final float[] volumeDbTable = new float[]{-55.5f,
            -46.0f,
            -40.9f,
            -36.5f,
            -32.6f,
            -28.6f,
            -24.8f,
            -21.0f,
            -17.5f,
            -14.4f,
            -11.5f,
            -8.5f,
            -5.6f,
            -2.8f,
            0.0f};

    /**
     * Private and throws once an instance exists, so instances come only from getInstance.
     */
    private EffectsManager() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

}
