/*
 * Holds one block of raw bytes together with a type string, a date and a description, and defines
 * the type strings used for it. Each CHANNEL_TYPE constant joins a four-character mode prefix to a
 * channel string.
 */
package com.fennolor.xfial;

/**
 * @hidden
 */
public class SXFIDeviceData
{
	public static final String CHANNEL_2C = "0002.0";
	public static final String CHANNEL_5D1D2 = "05.1.2";
	public static final String CHANNEL_7D1 = "0007.1";
	public static final String CHANNEL_7D1D2 = "07.1.2";
	/**
	 * For example, "FPS " + CHANNEL_2C gives "FPS 0002.0". The prefixes repeat the *_MODE values
	 * below, so a change to one must be made to both.
	 */
	public static final String CHANNEL_TYPE_FPS_2C = "FPS " + CHANNEL_2C;
	public static final String CHANNEL_TYPE_FPS_5D1D2 = "FPS " + CHANNEL_5D1D2;
	public static final String CHANNEL_TYPE_FPS_7D1 = "FPS " + CHANNEL_7D1;
	public static final String CHANNEL_TYPE_FPS_7D1D2 = "FPS " + CHANNEL_7D1D2;
	public static final String CHANNEL_TYPE_MSC_2C = "MSC " + CHANNEL_2C;
	public static final String CHANNEL_TYPE_MSC_5D1D2 = "MSC " + CHANNEL_5D1D2;
	public static final String CHANNEL_TYPE_MSC_7D1 = "MSC " + CHANNEL_7D1;
	public static final String CHANNEL_TYPE_MSC_7D1D2 = "MSC " + CHANNEL_7D1D2;
	/**
	 * "MV  " ends in two spaces so that it is four characters long, like the other prefixes.
	 */
	public static final String CHANNEL_TYPE_MV_2C = "MV  " + CHANNEL_2C;
	public static final String CHANNEL_TYPE_MV_5D1D2 = "MV  " + CHANNEL_5D1D2;
	public static final String CHANNEL_TYPE_MV_7D1 = "MV  " + CHANNEL_7D1;
	public static final String CHANNEL_TYPE_MV_7D1D2 = "MV  " + CHANNEL_7D1D2;
	public static final String CHANNEL_TYPE_PCG_2C = "PCG " + CHANNEL_2C;
	public static final String CHANNEL_TYPE_PCG_5D1D2 = "PCG " + CHANNEL_5D1D2;
	public static final String CHANNEL_TYPE_PCG_7D1 = "PCG " + CHANNEL_7D1;
	public static final String CHANNEL_TYPE_PCG_7D1D2 = "PCG " + CHANNEL_7D1D2;
	public static final String FPS_MODE = "FPS ";
	/**
	 * SXFIHeadphoneInfo checks HCP file names with contains() against these values to decide which
	 * support list gets "44k" or "48k".
	 */
	public static final String HP_FORMAT_HCP0 = "eqGainEx";
	public static final String HP_FORMAT_HCP1 = "hcp1";
	public static final String HP_FORMAT_HCP3 = "hcp3";
	public static final String MOVIE_MODE = "MV  ";
	public static final String MUSIC_MODE = "MSC ";
	public static final String PCG_MODE = "PCG ";
	/**
	 * The array is stored and returned without a copy, so any change a caller makes to it is seen
	 * through this object.
	 */
	private byte[] mData;
	private long   mDate;
    private String mDataType;
	private String mDescription;

	/**
	 * Used for data with no date or description: the date is set to 0 and the description to null.
	 */
	SXFIDeviceData(byte[] data, String id)
	{
		this(data, id, 0, null);
	}

	SXFIDeviceData(byte[] data, String id, long date, String description)
	{
		mData = data;
		// The id argument becomes the value returned by getDataType.
		mDataType = id;
		mDate = date;
		mDescription = description;
	}

	public byte[] getData()
	{
		return mData;
	}

	public String getDataType()
	{
		return mDataType;
	}

	public long getDate()
	{
		return mDate;
	}

	public String getDescription()
	{
		return mDescription;
	}
}
