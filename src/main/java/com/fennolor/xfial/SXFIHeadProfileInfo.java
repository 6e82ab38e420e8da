package com.fennolor.xfial;

/**
 * This class holds the basic information of a headprofile.<br>
 * Unique identifier can be obtained from {@link #getHeadProfileID()}, which is a combination of the original ID and last updated date, to ensure each head profile instance is unique.
 */
public class SXFIHeadProfileInfo
{
	private static final String TAG = "SXFIHeadProfileInfo";
	public static final String PROFILE_GEN_1 = "1";
	public static final String PROFILE_GEN_2 = "2";
	public static final String PROFILE_GEN_2P = "2P";
	public static final String PROFILE_GEN_3 = "3";
	private long    mDate;
	private String  mDesc;
	private String  mID;
	private String  mGen;
	private long    mLastUpdatedAt;
	private long    mMRRVer;

	SXFIHeadProfileInfo(SXFIHeadProfileInfo headProfileInfo)
	{
		// Copies all six fields. Throws NullPointerException if headProfileInfo is null.
		this(headProfileInfo.getID(), headProfileInfo.getDescription(), headProfileInfo.getDate(), headProfileInfo.getLastUpdatedAt(), headProfileInfo.getProfileGen(), headProfileInfo.getMRRVer());
	}

	SXFIHeadProfileInfo(String id, String desc, long date)
	{
		// Defaults are lastUpdatedAt 0, generation PROFILE_GEN_1, and MRR version 0 (set through
		// the five-argument constructor).
		this(id, desc, date, 0, PROFILE_GEN_1);
	}

	SXFIHeadProfileInfo(String id, String desc, long date, long lastUpdateAt, String gen)
	{
		this (id, desc, date, lastUpdateAt, gen, 0);
	}

	/**
	 * Constructs a SXFIHeadProfileInfo instance which can be used to obtain further information about a specific head profile.
	 */
	SXFIHeadProfileInfo(String id, String desc, long date, long lastUpdatedAt, String gen, long mrrVer)
	{
		mID = id;
		mDesc = desc;
		mDate = date;
		mLastUpdatedAt = lastUpdatedAt;
		mGen = gen;
		mMRRVer = mrrVer;
	}

	public static SXFIHeadProfileInfo createHeadProfile(String id, String desc, long date, long lastUpdatedAt, String gen)
	{
		// Throws NullPointerException if getContext returns null.
		String packageName = BaseSXFIAccountManager.getInstance().getContext().getPackageName();
		// Only the one package name checked here may create profiles. Any other caller gets null
		// after an error log, so callers must handle null. The generation is cached by id before
		// the instance is built.
		if (packageName.equals("com.fennolor.apps.superxfiplayer"))
		{
			HeadProfileManager.getInstance().cacheRRGen(id, gen);
			return new SXFIHeadProfileInfo(id, desc, date, lastUpdatedAt, gen);
		}
		else
		{
			Logger.logError(TAG, "createHeadProfile> unable to create head profile, restricted access.");
			return null;
		}
	}

	/**
	 * Only id and date are considered for comparing the equality.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof SXFIHeadProfileInfo)
		{
			SXFIHeadProfileInfo headProfileInfo = (SXFIHeadProfileInfo) obj;
			// Requires a non-null mID. The id match ignores case. lastUpdatedAt, description,
			// generation and MRR version are not compared, so two versions with different
			// getHeadProfileID values can still be equal.
			if ((this.mID.equalsIgnoreCase(headProfileInfo.getID())) && (this.mDate == headProfileInfo.getDate()))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Consistent with equals: uses the id ignoring case, and the date.
	 */
	@Override
	public int hashCode()
	{
		int result = 17;
		if (mID != null)
		{
			for (int i = 0; i < mID.length(); i++)
			{
				result = 31 * result + Character.toLowerCase(Character.toUpperCase(mID.charAt(i)));
			}
		}
		return 31 * result + (int) (mDate ^ (mDate >>> 32));
	}

	/** Gets the date of the head profile. */
	public long getDate()
	{
		return mDate;
	}

	/** Gets the description of the head profile. */
	public String getDescription()
	{
		return mDesc;
	}

	/**
	 * Gets the unique head profile ID which is version-controlled.
	 * Even if the head profile has the same id, the generated head profile id will be different if the lastUpdatedAt value is different.
	 */
	public String getHeadProfileID()
	{
		// This is the MD5 of the id followed by lastUpdatedAt as decimal text, e.g. id "p1" with
		// 1700 hashes "p11700". updateLastUpdatedAt therefore changes this value.
		return FileUtils.getStringMd5(mID + mLastUpdatedAt);
	}

	/** Gets the head profile id which is not version-controlled. */
	protected String getID()
	{
		return mID;
	}

	/** Used to version control. */
	public long getLastUpdatedAt()
	{
		return mLastUpdatedAt;
	}

	protected long getMRRVer()
	{
		return mMRRVer;
	}

	/** Gets the head profile generation. */
	public String getProfileGen()
	{
		return mGen;
	}

	@Override
	public String toString()
	{
		return "HeadProfile Desc: " + mDesc + " Date: " + mDate;
	}

	/**
	 * Changes the getHeadProfileID result but not equals, which uses mDate.
	 */
	protected void updateLastUpdatedAt(long lastUpdatedAt)
	{
		mLastUpdatedAt = lastUpdatedAt;
	}

	protected void updateProfileGen(String gen)
	{
		mGen = gen;
	}
}
