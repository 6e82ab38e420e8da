package com.fennolor.xfial;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the basic information of a headphone.<br>
 * Unique identifier can be obtained from {@link #getHeadphoneID()}, which is a combination of the original ID and last updated date,
 * to ensure each headphone instance is unique.<br>
 */
public class SXFIHeadphoneInfo
{
	public static final String CERTIFICATION_STATUS_NONE = "none";
	public static final String CERTIFICATION_STATUS_TESTING = "testing";
	public static final String CERTIFICATION_STATUS_CERTIFIED = "certified";
	public static final String HEADPHONE_TYPE_EARBUD = "HPType_Earbud";
	public static final String HEADPHONE_TYPE_OVER_EAR = "HPType_OverEar";
	/**
	 * Window in days, passed to FileUtils.isWithinDays once at construction; the result backs
	 * isIsNew.
	 */
	private static final int DAYS_AGO_CONSIDER_NEW = 30;
	private List<String> mCompEqGainExSupp;
	private List<String> mCompEqGainSupp;
	private List<String> mCompHCP1Supp;
	private List<String> mCompHCP3Supp;
	private String mCertStat;
	private String mHCPFile44k;
	private String mHCPFile44kCKey;
	private String mHCPFile48k;
	private String mHCPFile48kCKey;
	private String mID;
	private String mMaker;
	private String mName;
	private String mType;
	private boolean isCertified;
	private boolean isSXFIHW = false;
	private boolean mIsNew;
	private long mUpdatedAt = 0;

	SXFIHeadphoneInfo(String id, String name, String maker, String type, String certStat, boolean isCertified, List<String> compEqGainSupp, List<String> compEqGainExSupp, List<String> compHCP1Supp, long updatedAt)
	{
		// The HCP3 support list starts empty here, so isHCP3Supported is false for every rate.
		this(id, name, maker, type, certStat, isCertified, compEqGainSupp, compEqGainExSupp, compHCP1Supp, new ArrayList<>(), updatedAt);
	}

	SXFIHeadphoneInfo(String id, String name, String maker, String type, String certStat, boolean isCertified, List<String> compEqGainSupp, List<String> compEqGainExSupp, List<String> compHCP1Supp, List<String> compHCP3Supp, long updatedAt)
	{
		mID = id;
		mName = name;
		mMaker = maker;
		mType = type;
		mCertStat = certStat;
		this.isCertified = isCertified;
		mCompEqGainSupp = compEqGainSupp;
		mCompEqGainExSupp = compEqGainExSupp;
		mCompHCP1Supp = compHCP1Supp;
		mCompHCP3Supp = compHCP3Supp;
		mUpdatedAt = updatedAt;
		// Computed once here. isIsNew does not re-evaluate it as time passes.
		mIsNew = FileUtils.isWithinDays(mUpdatedAt, DAYS_AGO_CONSIDER_NEW, true);
	}

	/**
	 * Builds the support lists from the file names. hcpFile44k and hcpFile48k must be non-null.
	 * mID stays null and mUpdatedAt stays 0, so getHeadphoneID hashes "null0".
	 */
	SXFIHeadphoneInfo(String name, String maker, String type, String certStat, boolean isCertified, String hcpFile44k, String hcpFile44kCKey, String hcpFile48k, String hcpFile48kCKey)
	{
		mName = name;
		mMaker = maker;
		mType = type;
		mCertStat = certStat;
		this.isCertified = isCertified;
		mHCPFile44k = hcpFile44k;
		mHCPFile44kCKey = hcpFile44kCKey;
		mHCPFile48k = hcpFile48k;
		mHCPFile48kCKey = hcpFile48kCKey;
		mCompEqGainSupp = new ArrayList<>();
		mCompEqGainExSupp = new ArrayList<>();
		mCompHCP1Supp = new ArrayList<>();
		mCompHCP3Supp = new ArrayList<>();

		// Order matters: hcp3 is checked before hcp1, and hcp1 before eqGainEx. A name containing
		// several markers goes only to the first match, and a name with none lands in
		// mCompEqGainSupp. Each rate is added to exactly one list, e.g. a 44k file name containing
		// "hcp1" makes isHCP1Supported("44k") true and the others false.
		List<String> addTo = mCompEqGainSupp;
		if (mHCPFile44k.contains(SXFIDeviceData.HP_FORMAT_HCP3))
		{
			addTo = mCompHCP3Supp;
		}
		else if (mHCPFile44k.contains(SXFIDeviceData.HP_FORMAT_HCP1))
		{
			addTo = mCompHCP1Supp;
		}
		else if (mHCPFile44k.contains(SXFIDeviceData.HP_FORMAT_HCP0))
		{
			addTo = mCompEqGainExSupp;
		}
		addTo.add("44k");

		// Applies the same classification for 48k, starting again from the eqGain default.
		addTo = mCompEqGainSupp;
		if (mHCPFile48k.contains(SXFIDeviceData.HP_FORMAT_HCP3))
		{
			addTo = mCompHCP3Supp;
		}
		else if (mHCPFile48k.contains(SXFIDeviceData.HP_FORMAT_HCP1))
		{
			addTo = mCompHCP1Supp;
		}
		else if (mHCPFile48k.contains(SXFIDeviceData.HP_FORMAT_HCP0))
		{
			addTo = mCompEqGainExSupp;
		}
		addTo.add("48k");
	}

	/**
	 * Only HCP3 is supported here, under the rate key "unified" rather than "44k" or "48k". The
	 * other support lists stay null, which is why the isHCP*Supported checks test for null. Type
	 * and certification status are also null.
	 */
	SXFIHeadphoneInfo(String name, String id, boolean isSXFIHW)
	{
		this.mName = name;
		this.mMaker = "";
		this.mID = id;
		mCompHCP3Supp = new ArrayList<>();
		mCompHCP3Supp.add("unified");

		this.isSXFIHW = isSXFIHW;
	}

	/**
	 * Get the certification status of the headphone.
	 * Possible values are one of {@link SXFIHeadphoneInfo#CERTIFICATION_STATUS_CERTIFIED},
	 * {@link SXFIHeadphoneInfo#CERTIFICATION_STATUS_NONE},
	 * {@link SXFIHeadphoneInfo#CERTIFICATION_STATUS_TESTING}
	 */
	public String getCertificationStatus()
	{
		return mCertStat;
	}

	/** @hidden */
	protected String getHCPFile44k()
	{
		return mHCPFile44k;
	}

	/** @hidden */
	protected String getHCPFile44kCKey()
	{
		return mHCPFile44kCKey;
	}

	/** @hidden */
	protected String getHCPFile48k()
	{
		return mHCPFile48k;
	}

	/** @hidden */
	protected String getHCPFile48kCKey()
	{
		return mHCPFile48kCKey;
	}

	/** Gets the unique headphone ID which is version-controlled.
	 * Even if the headphone has the same id, the generated headphone id will be different if the updatedAt value is different. */
	public String getHeadphoneID()
	{
		return FileUtils.getStringMd5(mID + mUpdatedAt);
	}

	/** @hidden */
	protected String getID()
	{
		return mID;
	}

	/** Gets the maker name of the headphone. */
	public String getMaker()
	{
		return mMaker;
	}

	/** Gets the name of the headphone. */
	public String getName()
	{
		return mName;
	}

	/** Gets the type of the headphone. Possible values are {@link SXFIHeadphoneInfo#HEADPHONE_TYPE_EARBUD} or
	 * {@link SXFIHeadphoneInfo#HEADPHONE_TYPE_OVER_EAR} */
	public String getType()
	{
		return mType;
	}

	protected long getUpdatedAt()
	{
		return mUpdatedAt;
	}

	/** Check whether the headphone is certified. */
	public boolean isCertified()
	{
		return isCertified;
	}

	/** Check whether this headphone is compatible with eqGainEx. */
	public boolean isHCP0Supported(String sampleRate)
	{
		// HCP0 means the eqGainEx list, matching HP_FORMAT_HCP0. None of these checks queries the
		// plain eqGain list.
		return (mCompEqGainExSupp != null && mCompEqGainExSupp.contains(sampleRate));
	}

	/** Check whether this headphone is compatible with hcp1. */
	public boolean isHCP1Supported(String sampleRate)
	{
		return (mCompHCP1Supp != null && mCompHCP1Supp.contains(sampleRate));
	}

	/** Check whether this headphone is compatible with hcp3. */
	public boolean isHCP3Supported(String sampleRate)
	{
		return (mCompHCP3Supp != null && mCompHCP3Supp.contains(sampleRate));
	}

	/** Check whether the headphone is considered new, based on its updated time. */
	public boolean isIsNew()
	{
		return mIsNew;
	}

	@Override
	public String toString()
	{
		return "SXFIHeadphoneInfo Maker: " + mMaker + " Name: " + mName + " Certified Status: " + mCertStat + " Updated At: " + mUpdatedAt;
	}
}
