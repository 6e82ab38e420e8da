package com.fennolor.xfial;

import java.util.List;

/**
 * This defines the SXFI headphone name/serial mapping for a Bluetooth product.
 */
public class SXFIHeadphoneMapping
{
	private static final String TAG = "SXFIHeadphoneMapping";
	public static final String PRODUCT_TYPE_DEMO_HEADPHONE = "Demo Headphone";
	public static final String PRODUCT_TYPE_SXFI_CERTIFIED = "SXFI Certified HW";
	public static final String PRODUCT_TYPE_SXFI_HEADPHONE = "SXFI Headphone";
	public static final String PRODUCT_TYPE_SXFI_READY = "Super X-Fi Ready";
	private List<MacAddressRange> mMacAddressRange;
	private List<String> mAllowedOEMsList;
	private List<String> mSupportedOS;
	private String mProductDisplayName;
	private String mProductID;
	private String mProductType;
	private boolean mIsClassicBTAndHeadphoneClass;
	private boolean mIsPlaybackDevice;
	private boolean mIsReleased;

	/**
	 * This form leaves the playback and classic-Bluetooth flags false.
	 */
	SXFIHeadphoneMapping(String displayName, String product_type, boolean isReleased, List<String> supportedOS, List<String> allowedOEMsList, String productID, List<MacAddressRange> macAddressRange)
	{
		this.mProductDisplayName = displayName;
		this.mProductType = product_type;
		this.mProductID = productID;
		this.mIsReleased = isReleased;
		this.mMacAddressRange = macAddressRange;
		this.mSupportedOS = supportedOS;
		this.mAllowedOEMsList = allowedOEMsList;
	}

	/**
	 * This form leaves the product ID and MAC ranges null, so isMacAddressValid accepts any
	 * address for it.
	 */
	SXFIHeadphoneMapping(String displayName, String product_type, boolean isReleased, List<String> supportedOS, List<String> allowedOEMsList, boolean isPlaybackAudio, boolean isClassicBTAndHeadphoneClass)
	{
		this.mProductDisplayName = displayName;
		this.mProductType = product_type;
		this.mIsReleased = isReleased;
		this.mSupportedOS = supportedOS;
		this.mAllowedOEMsList = allowedOEMsList;
		this.mIsPlaybackDevice = isPlaybackAudio;
		this.mIsClassicBTAndHeadphoneClass = isClassicBTAndHeadphoneClass;
	}

	/** Returns a list of operating systems supported for the headphone mapping */
	public List<String> getListOfOSSupported()
	{
		return mSupportedOS;
	}

	/** Returns the serial/product ID for SXFI headphones */
	public String getProductID()
	{
		// Certified hardware never reports its ID from here and gets null instead. The type match
		// ignores case, and a null product type throws.
		if (mProductType.equalsIgnoreCase(PRODUCT_TYPE_SXFI_CERTIFIED))
		{
			Logger.logError(TAG, "getProductID> product is a sxfi hw, please query from the device itself");
			return null;
		}
		return mProductID;
	}

	/**
	 * return product type for headphones
	 * @return product type
	 */
	public String getProductType()
	{
		return mProductType;
	}

	/**
	 * returns the revised name for SXFI headphones or SXFI capable headphones
	 * @return revised name
	 */
	public String getRevisedName()
	{
		return mProductDisplayName;
	}

	/**
	 * specifies whether this headphone is using classic Bluetooth and headphone class
	 * @return true if this headphone is using classic Bluetooth and headphone class
	 */
	public boolean isClassicBTAndHeadphoneClass()
	{
		// Both classic-Bluetooth flags are honoured only for certified hardware. Every other type
		// reports false, whatever value was passed in.
		if (!mProductType.equalsIgnoreCase(PRODUCT_TYPE_SXFI_CERTIFIED))
		{
			return false;
		}
		else
		{
			return mIsClassicBTAndHeadphoneClass;
		}
	}

	/**
	 * specifies whether this headphone is using classic Bluetooth and is a playback device
	 * @return true if this headphone is using classic Bluetooth and is a playback device
	 */
	public boolean isClassicBTAndPlaybackDevice()
	{
		if (!mProductType.equalsIgnoreCase(PRODUCT_TYPE_SXFI_CERTIFIED))
		{
			return false;
		}
		else
		{
			return mIsPlaybackDevice;
		}
	}

	/**
	 * specifies whether this macAddress is valid or not
	 * @return true if this macaddress is valid
	 */
	public boolean isMacAddressValid(String macAddress)
	{
		if (mProductType.equalsIgnoreCase(PRODUCT_TYPE_SXFI_CERTIFIED))
		{	// Always allow for SXFI HW
			return true;
		}
		if (mMacAddressRange == null || mMacAddressRange.isEmpty())
		{	// Always allow if no mac address range is defined
			return true;
		}
		for (MacAddressRange macAddressRange: mMacAddressRange)
		{
			// Bounds are inclusive and compared as text, ignoring case, not as numbers. The
			// address and both bounds therefore need the same format, separators and zero padding,
			// e.g. "0a" lies within "01".."0F" but "A" sorts after "0F". macAddress must be
			// non-null once any ranges exist.
			if (macAddress.compareToIgnoreCase(macAddressRange.rangeStart) >= 0 && macAddress.compareToIgnoreCase(macAddressRange.rangeEnd) <= 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * specifies whether this oem maker is allowed to support the SXFI headphone product
	 * @return true if this oem maker is allowed to support this SXFI headphone
	 */
	public boolean isOEMMakerAllowedToSupport(String oemMaker)
	{
		if (mAllowedOEMsList == null || mAllowedOEMsList.isEmpty())
		{	// Always allow if the allowed oem list is null or empty
			return true;
		}
		for (String oemName: mAllowedOEMsList)
		{
			// A null oemMaker never matches, so it is allowed only when the list is null or empty.
			if (oemName.equalsIgnoreCase(oemMaker))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * specifies whether this headphone is released or not
	 * @return true if this headphone is released
	 */
	public boolean isReleased() { return mIsReleased; }

	@Override
	public String toString()
	{
		return mProductDisplayName + " " + mProductType + " " + mProductID;
	}

	/**
	 * Holds one inclusive range. isMacAddressValid reads its fields directly.
	 */
	static class MacAddressRange
	{
		private String rangeStart;
		private String rangeEnd;
		MacAddressRange(String start, String end)
		{
			rangeStart = start;
			rangeEnd = end;
		}
	}
}
