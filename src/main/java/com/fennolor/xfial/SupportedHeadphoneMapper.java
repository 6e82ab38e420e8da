/*
 * Builds in-memory lookups from detected device names to headphone mapping records by parsing a
 * JSON document. The document comes either from a bundled raw resource or from base64 text
 * received from the cloud. In both cases the bytes pass through ZAES.getJSONData before
 * parseMappingJson reads two arrays from the result. Parsing only adds: nothing here clears
 * mappingByName, bleNameToProduct or headphoneInfos, so a later load replaces entries under the
 * same name, keeps the others and appends to the list. findMapping and getBleNameMap serve the
 * results, and lastCloudData lets a repeated cloud payload be skipped.
 */
package com.fennolor.xfial;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SupportedHeadphoneMapper {
    /**
     * Keys are USB, Bluetooth and BLE detected names from both JSON arrays; several keys can share
     * one mapping object, and a repeated name keeps the last one put.
     */
    private final HashMap<String, SXFIHeadphoneMapping> mappingByName = new HashMap<>();
    /**
     * Filled only from BLE names of supported_sxfi_certified_products, mapping each name to its
     * product display name.
     */
    private final HashMap<String, String> bleNameToProduct = new HashMap<>();
    /**
     * Base64 text of the last cloud payload accepted by loadCloudData, used to skip an identical
     * repeat.
     */
    private String lastCloudData = null;
    /**
     * Appended to on each parse and never cleared, so loading the same data twice lists the same
     * products twice.
     */
    private final ArrayList<SXFIHeadphoneInfo> headphoneInfos = new ArrayList<>();

    SupportedHeadphoneMapper() {
    }

    /**
     * Logs both maps at notice level after each parse of non-empty input, including one that threw
     * midway.
     */
    private void debugPrintMappings() {
        Logger.logNotice("SXFISupHPMappingMgr", "debugParseResult> Mapping List");
        for (Map.Entry<String, SXFIHeadphoneMapping> entry : this.mappingByName.entrySet()) {
            Logger.logNotice("SXFISupHPMappingMgr", "name: " + entry.getKey() + " mapped to: " + entry.getValue());
        }

        Logger.logNotice("SXFISupHPMappingMgr", "debugParseResult> BLE Names Mapping");
        for (Map.Entry<String, String> entry : this.bleNameToProduct.entrySet()) {
            Logger.logNotice("SXFISupHPMappingMgr", "ble name: " + entry.getKey() + " mapped to: " + entry.getValue());
        }
    }

    /**
     * Does nothing, without logging, for null or empty input. Both top-level arrays are fetched
     * with getJSONArray, so a missing array throws JSONException; the catch prints it, and entries
     * added before the throw stay in place. For example, a document lacking
     * supported_sxfi_certified_products still loads all of supported_headphones_mapping.
     */
    private void parseMappingJson(String json) {
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject jsonRoot = new JSONObject(json);
                JSONArray jsonHPArray = jsonRoot.getJSONArray("supported_headphones_mapping");

                for (int idx1 = 0; idx1 < jsonHPArray.length(); ++idx1) {
                    JSONObject jsonHP = jsonHPArray.getJSONObject(idx1);
                    // Entries without a non-empty display name are logged and skipped; nothing
                    // from them is stored.
                    String productName = jsonHP.optString("product_display_name", null);
                    if (productName != null && !productName.isEmpty()) {
                        // In this array missing fields take defaults: type SXFI Headphone,
                        // released false, product and headphone ids null.
                        String productType = jsonHP.optString("product_type", "SXFI Headphone");
                        String productId = jsonHP.optString("product_id", null);
                        boolean isReleased = jsonHP.optBoolean("is_released", false);
                        String hpId = jsonHP.optString("hp_id", null);

                        JSONArray supportedOS = jsonHP.optJSONArray("os_supported");
                        List<String> osSupportedList;
                        // An absent or empty array yields a null list rather than an empty one, so
                        // readers of the mapping must handle null; the same holds for MAC ranges
                        // and OEMs below.
                        if (supportedOS != null && supportedOS.length() > 0) {
                            osSupportedList = new ArrayList<>();

                            for (int idx = 0; idx < supportedOS.length(); ++idx) {
                                osSupportedList.add(supportedOS.optString(idx, null));
                            }
                        } else {
                            osSupportedList = null;
                        }

                        JSONArray macAddrRange = jsonHP.optJSONArray("mac_address_range");
                        List<SXFIHeadphoneMapping.MacAddressRange> macAddrList;
                        if (macAddrRange != null && macAddrRange.length() > 0) {
                            macAddrList = new ArrayList<>();

                            for (int idx = 0; idx < macAddrRange.length(); ++idx) {
                                JSONArray arr = macAddrRange.optJSONArray(idx);
                                // Only elements that are arrays of exactly two values become a
                                // from/to range; any other element is dropped without a log.
                                if (arr != null && arr.length() == 2) {
                                    String from = arr.optString(0);
                                    String to = arr.optString(1);
                                    macAddrList.add(new SXFIHeadphoneMapping.MacAddressRange(from, to));
                                }
                            }
                        } else {
                            macAddrList = null;
                        }

                        JSONArray allowedOEMs = jsonHP.optJSONArray("allowed_oems");
                        List<String> oemList;
                        if (allowedOEMs != null && allowedOEMs.length() > 0) {
                            oemList = new ArrayList<>();

                            for (int idx2 = 0; idx2 < allowedOEMs.length(); ++idx2) {
                                String oem = allowedOEMs.optString(idx2);
                                if (oem != null) {
                                    oemList.add(oem);
                                }
                            }
                        } else {
                            oemList = null;
                        }

                        // Only entries with a non-empty hp_id enter headphoneInfos here, flagged
                        // false; certified products are added further down with a null id and the
                        // flag true.
                        if (hpId != null && !hpId.isEmpty()) {
                            this.headphoneInfos.add(new SXFIHeadphoneInfo(productName, hpId, false));
                        }

                        // One mapping instance is shared by every USB, BT and BLE name of this
                        // entry, and a name already present, from this array or an earlier load,
                        // is replaced.
                        SXFIHeadphoneMapping mapping = new SXFIHeadphoneMapping(productName, productType, isReleased, osSupportedList, oemList, productId, macAddrList);
                        JSONArray namesUSB = jsonHP.optJSONArray("usb_detected_name");
                        if (namesUSB != null && namesUSB.length() > 0) {
                            for (int idx2 = 0; idx2 < namesUSB.length(); ++idx2) {
                                String name = namesUSB.optString(idx2);
                                this.mappingByName.put(name, mapping);
                            }
                        }

                        JSONArray namesBT = jsonHP.optJSONArray("bt_detected_name");
                        if (namesBT != null && namesBT.length() > 0) {
                            for (int idx2 = 0; idx2 < namesBT.length(); ++idx2) {
                                String name = namesBT.optString(idx2);
                                this.mappingByName.put(name, mapping);
                            }
                        }

                        // BLE names from this array go into mappingByName only; bleNameToProduct
                        // is filled from the certified products alone.
                        JSONArray namesBLE = jsonHP.optJSONArray("ble_detected_name");
                        if (namesBLE != null && namesBLE.length() > 0) {
                            for (int idx2 = 0; idx2 < namesBLE.length(); ++idx2) {
                                String name = namesBLE.optString(idx2);
                                this.mappingByName.put(name, mapping);
                            }
                        }
                    } else {
                        Logger.logError("SXFISupHPMappingMgr", "headphone display name cannot be null! skipping this entry");
                    }
                }

                // Parsed after the first array, so a name appearing in both ends up mapped to the
                // certified product's record.
                JSONArray jsonCloudHPArray = jsonRoot.getJSONArray("supported_sxfi_certified_products");

                for (int idx1 = 0; idx1 < jsonCloudHPArray.length(); ++idx1) {
                    JSONObject jsonHP = jsonCloudHPArray.getJSONObject(idx1);
                    String productName = jsonHP.optString("product_display_name", null);
                    if (productName == null || productName.isEmpty()) {
                        Logger.logError("SXFISupHPMappingMgr", "headphone display name cannot be null! skipping this entry");
                        continue;
                    }

                    String productType = jsonHP.optString("product_type", "SXFI Headphone");
                    boolean isReleased = jsonHP.optBoolean("is_released", false);
                    boolean isPlaybackDevice = jsonHP.optBoolean("is_playback_device", false);
                    // These two flags are read only for certified products and go to a constructor
                    // that takes them in place of product id and MAC ranges.
                    boolean isClassicBTAndClass = jsonHP.optBoolean("is_classic_bt_and_headphone_class", false);

                    JSONArray supportedOSes = jsonHP.optJSONArray("os_supported");
                    List<String> osSupportedList;
                    if (supportedOSes != null && supportedOSes.length() > 0) {
                        osSupportedList = new ArrayList<>();

                        for (int idx = 0; idx < supportedOSes.length(); ++idx) {
                            osSupportedList.add(supportedOSes.optString(idx, null));
                        }
                    } else {
                        osSupportedList = null;
                    }

                    JSONArray allowedOEMs = jsonHP.optJSONArray("allowed_oems");
                    List<String> oemList;
                    if (allowedOEMs != null && allowedOEMs.length() > 0) {
                        oemList = new ArrayList<>();

                        for (int idx2 = 0; idx2 < allowedOEMs.length(); ++idx2) {
                            String oem = allowedOEMs.optString(idx2);
                            if (oem != null) {
                                oemList.add(oem);
                            }
                        }
                    } else {
                        oemList = null;
                    }

                    // Every certified product with a display name is listed, whether or not any
                    // detected names follow.
                    this.headphoneInfos.add(new SXFIHeadphoneInfo(productName, null, true));
                    SXFIHeadphoneMapping mapping = new SXFIHeadphoneMapping(productName, productType, isReleased, osSupportedList, oemList, isPlaybackDevice, isClassicBTAndClass);
                    JSONArray namesUSB = jsonHP.optJSONArray("usb_detected_name");
                    if (namesUSB != null && namesUSB.length() > 0) {
                        for (int idx2 = 0; idx2 < namesUSB.length(); ++idx2) {
                            String name = namesUSB.optString(idx2);
                            this.mappingByName.put(name, mapping);
                        }
                    }

                    JSONArray namesBT = jsonHP.optJSONArray("bt_detected_name");
                    if (namesBT != null && namesBT.length() > 0) {
                        for (int idx2 = 0; idx2 < namesBT.length(); ++idx2) {
                            String name = namesBT.optString(idx2);
                            this.mappingByName.put(name, mapping);
                        }
                    }

                    JSONArray nameBLE = jsonHP.optJSONArray("ble_detected_name");
                    if (nameBLE != null && nameBLE.length() > 0) {
                        for (int idx2 = 0; idx2 < nameBLE.length(); ++idx2) {
                            String name = nameBLE.optString(idx2);
                            this.mappingByName.put(name, mapping);
                            // A BLE name listed for two certified products maps to the later
                            // product in both maps.
                            this.bleNameToProduct.put(name, productName);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.debugPrintMappings();
        }
    }

    /**
     * Returns null for a null or empty name or when nothing matches. An exact key wins first;
     * otherwise the first key contained in the name, both upper-cased, is returned, e.g. key ab12
     * matches detected name AB12-L. When several keys are contained, which comes first follows
     * HashMap iteration order, which is unspecified.
     */
    SXFIHeadphoneMapping findMapping(String name) {
        if (name != null && !name.isEmpty()) {
            if (this.mappingByName.containsKey(name)) {
                return this.mappingByName.get(name);
            }

            // fall back to a case-insensitive partial match on the detected name
            for (String key : this.mappingByName.keySet()) {
                SXFIHeadphoneMapping mapping = this.mappingByName.get(key);
                if (name.toUpperCase().contains(key.toUpperCase())) {
                    return mapping;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live internal map, not a copy, so callers see later loads and any change they
     * make alters the mapper's state.
     */
    HashMap<String, String> getBleNameMap() {
        return this.bleNameToProduct;
    }

    /**
     * Reads the bundled resource and parses what ZAES.getJSONData returns; a null result is
     * ignored and an IOException is printed, leaving the mappings as they were. The bytes become a
     * String with the platform default charset, which is UTF-8 on Android.
     */
    void loadBundledData(Context context) {
        Logger.logNotice("SXFISupHPMappingMgr", "useBundledSuppDevice>");

        try {
            byte[] rawData = FileUtils.readRawResource(context, R.raw.supported_hp_enc_v2_52_03);
            byte[] jsonBytes = ZAES.getJSONData(context, rawData, "YOUR_SUPPORTED_HP_DATA_KEY");
            if (jsonBytes != null) {
                String json = new String(jsonBytes);
                this.parseMappingJson(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Null or empty input is logged as an error and changes nothing.
     */
    void loadCloudData(Context context, String base64Data) {
        Logger.logNotice("SXFISupHPMappingMgr", "useCloudSharedDataSuppDevice>");
        if (base64Data != null && !base64Data.isEmpty()) {
            if (this.lastCloudData != null && this.lastCloudData.equalsIgnoreCase(base64Data)) {
                Logger.logNotice("SXFISupHPMappingMgr", "useCloudSharedDataSuppDevice> already using the same data");
            } else {
                // Recorded before decoding, so the same string sent again is skipped even if this
                // attempt fails to decode or yields no JSON.
                this.lastCloudData = base64Data;
                // Flag 0 is Base64.DEFAULT. Malformed input is logged and leaves the mappings as
                // they are.
                byte[] rawData;
                try {
                    rawData = Base64.decode(base64Data, 0);
                } catch (IllegalArgumentException e) {
                    Logger.logError("SXFISupHPMappingMgr", "useCloudSharedDataSuppDevice> malformed base64Data");
                    return;
                }
                // An empty decode result is ignored, as is a null return from ZAES.getJSONData.
                if (rawData != null && rawData.length > 0) {
                    byte[] jsonBytes = ZAES.getJSONData(context, rawData, "YOUR_SUPPORTED_HP_DATA_KEY");
                    if (jsonBytes != null) {
                        String json = new String(jsonBytes);
                        this.parseMappingJson(json);
                    }
                }

            }
        } else {
            Logger.logError("SXFISupHPMappingMgr", "useCloudSharedDataSuppDevice> base64Data cannot be null or empty");
        }
    }
}
