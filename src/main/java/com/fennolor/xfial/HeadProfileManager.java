/*
 * Singleton that fetches head profile data from the cloud and keeps local copies current. A
 * download request first needs the global cluster info, then that cluster's master file; the
 * master file is parsed into a list of head profiles, and each one lacking a local file or a
 * cached content key is fetched in parallel. Callbacks report results back through the listener
 * interfaces. A separate check asks the server for update dates of the user's profile IDs, caches
 * each ID's rrGen and deletes master files the server has replaced. init must run first, since
 * file paths and preferences need the stored context.
 */
package com.fennolor.xfial;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import retrofit2.Call;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.HeadProfileApi;
import com.fennolor.xfial.api.JsonErrorParser;
import com.fennolor.xfial.api.RetrofitManager;

class HeadProfileManager {

	/**
	 * Receives one HPC download result: either the HTTP code or a negative local code from
	 * HpcDownloadCallback (-1 retries exhausted, -2 call failure, -3 file write failed), plus the
	 * content key when the server sent one.
	 */
	interface HpcDownloadListener {
		void onHpcDownloaded(int code, String userToken, String targetFilePath, String prodAuthId, String hpcId,
				String contentKey, ApiCallLog callLog, CloudRateLimitErrorDetail detail);
	}

	/**
	 * Receives the final head profile list; performDownloadHeadProfileData reports -5 with a null
	 * token and a null list when it gets no profile info, and checkAllRRisDownloaded and
	 * proceedDownloadRRs report 200.
	 */
	interface HeadProfilesListener {
		void onHeadProfilesReady(int code, String userToken, List<HeadProfileEntry> headProfiles);
	}

	interface MasterDownloadListener {
		void onMasterDownloaded(int code,
				String userToken,
				String targetFilePath,
				String prodAuthId,
				String mrrId,
				String contentKey,
				ApiCallLog callLog,
				CloudRateLimitErrorDetail detail);
	}

	/**
	 * performGetGlobalHeadProfileInfo calls this directly with 200 and the cached info once a
	 * query has been answered before.
	 */
	interface GlobalInfoListener {
		void onGlobalInfo(int code, SXFIHeadProfileInfo info);
	}

	/**
	 * Receives 200 with a null call log and detail when no new ID needed querying; otherwise it
	 * gets the code MrrUpdateCallback reached (-1, -2 or the HTTP code) with its call log.
	 */
	interface MrrUpdateListener {
		void onMrrUpdateResult(int code, String userToken, ApiCallLog callLog, CloudRateLimitErrorDetail detail);
	}

	/**
	 * Shared with MrrUpdateCallback, which notifies every member; iteration over this synchronized
	 * set happens inside synchronized (listeners), because the wrapper's iterator is not
	 * synchronized by itself.
	 */
	final Set<MrrUpdateListener> listeners = Collections.synchronizedSet(new HashSet<MrrUpdateListener>());


	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile HeadProfileManager instance;
	/**
	 * IDs of master downloads in flight. A repeat request for a listed ID starts no second
	 * download: its listener waits in waitingMasterListeners and is told the same result.
	 */
	final List<String> downloadingRRIds = new ArrayList<String>();
	/**
	 * Listeners per master ID parked by performGetMasterHeadProfileData while a download for that
	 * ID is in flight; the list for an ID is created on its first duplicate request.
	 */
	final HashMap<String, List<MasterDownloadListener>> waitingMasterListeners = new HashMap<String, List<MasterDownloadListener>>();
	/**
	 * IDs already sent in an update-date query; performGetMRRLastUpdateDateAndGenVersion skips
	 * them, and the set is emptied by clearCache or by MrrUpdateCallback on any code other than
	 * 200, so those IDs are queried again.
	 */
	final HashSet<String> requestedIds = new HashSet<String>();
	/**
	 * rrGen per cluster ID; updateMRRLastUpdateCheck overwrites entries with server values, while
	 * cacheRRGen only fills IDs not yet present.
	 */
	private final HashMap<String, String> rrGenCache = new HashMap<String, String>();
	/**
	 * Holds only the most recent master download call; each new one replaces it, so cancelAllCalls
	 * reaches just that master call.
	 */
	Call<?> currentCall = null;
	/**
	 * HPC download calls in flight; HpcDownloadCallback removes its own call when it finishes.
	 */
	List<Call<?>> pendingCalls = new ArrayList<Call<?>>();
	/**
	 * Treated as cached by performGetGlobalHeadProfileInfo and
	 * downloadGlobalHeadProfileIfNecessary once non-null; clearCache does not reset it.
	 */
	SXFIHeadProfileInfo globalHeadProfileInfo = null;;
	Context context;
	/**
	 * Static, persisted in preserved preferences by setDemoMode and loaded back by init,
	 * defaulting to false.
	 */
	private static boolean demoMode;
	
	/**
	 * Throws if an instance already exists, so no second object can be built once getInstance has
	 * created one.
	 */
	private HeadProfileManager() {
		if (instance != null)
			throw new RuntimeException("Use getInstance() method to get the singleton instance.");
	}
	
	/**
	 * Builds info from the first cluster in results.headprofileclusters whose index field is "0".
	 * Returns null when the array is absent, when no cluster matches, or when Gson throws
	 * JsonParseException. Example: clusters with index "2" then "0" yield the second one.
	 */
	SXFIHeadProfileInfo parseGlobalHeadProfileInfo(JsonObject response) {
		try {
			JsonArray jsonarray = response.getAsJsonObject("results").getAsJsonArray("headprofileclusters");
			if (jsonarray != null) {
				int i = 0;
				String index;
				while (i < jsonarray.size()) {
					JsonObject cluster = jsonarray.get(i).getAsJsonObject();
					// The first match returns at once; later clusters are not examined.
					if ((index = JsonErrorParser.getString(cluster, "index")) != null
							&& index.equalsIgnoreCase("0")) {

						String ID = JsonErrorParser.getString(cluster, "id");
						long createdAt = JsonErrorParser.getLong(cluster, "createdAt");
						long updatedAt = JsonErrorParser.getLong(cluster, "updatedAt");
						String rrGen = JsonErrorParser.getString(cluster, "rrGen");
						long mrrVer = JsonErrorParser.getLong(cluster, "mrrVer");

						return new SXFIHeadProfileInfo(
								ID,
								null,
								createdAt,
								updatedAt,
								rrGen,
								mrrVer);
					}
					i++;
				}
			}
		} catch (JsonParseException jsonparseexception) {
			Logger.logError("CloudAPIHeadProfileMgr", "parseGlobalHeadProfileInfoResponse> JsonParseException caught!");
			jsonparseexception.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Starts one master file download unless the same mrrId is already downloading. The ID stays
	 * listed in downloadingRRIds after enqueueing, and HeadProfileDownloadRetrofitCallback
	 * receives the ID, the target path and the listener.
	 */
	private void performGetMasterHeadProfileData(String prodAuthId,
			String mrrId,
			String targetFilePath,
			SXFIUserInfo userInfo,
			MasterDownloadListener listener) {
		
		String userToken = userInfo.getUserToken();
		String urlResource = userInfo.getURLResource();
		String authOEMDeviceToken = userInfo.getAuthOEMDeviceToken();

		Logger.logInfo("CloudAPIHeadProfileMgr", "performGetMasterHeadProfileData> prodAuthId: " + prodAuthId);
		Logger.logInfo("CloudAPIHeadProfileMgr", "performGetMasterHeadProfileData> mrrID: " + mrrId);
		Logger.logInfo("CloudAPIHeadProfileMgr", "performGetMasterHeadProfileData> targetFilePath: " + targetFilePath);
		Logger.logInfo("CloudAPIHeadProfileMgr", "performGetMasterHeadProfileData> urlResource: " + urlResource);
		// A duplicate ID returns here; its listener is called when the download in flight ends.
		if (downloadingRRIds.contains(mrrId)) {
			Logger.logInfo("CloudAPIHeadProfileMgr",
					"performGetMasterHeadProfileData> we are in the middle of downloading the same file!");
			if (!waitingMasterListeners.containsKey(mrrId)) {
				waitingMasterListeners.put(mrrId, new ArrayList<MasterDownloadListener>());
			}
			waitingMasterListeners.get(mrrId).add(listener);
			return;
		}
		
		// Marked before the call is built, so any request for this ID that arrives from here on is
		// parked as a waiter.
		downloadingRRIds.add(mrrId);

		// The Retrofit instance is chosen by the user's URL resource; performGetHPCData uses the
		// same endpoint, passing a head profile ID where this passes the master ID.
		Call<ResponseBody> call = RetrofitManager
				.getInstance()
				.getResourceRetrofit(
						urlResource)
				.create(HeadProfileApi.class)
				.downloadHeadProfile(
						ApiConfig.baseUrlOverride,
						userToken,
						authOEMDeviceToken,
						prodAuthId,
						mrrId);
		currentCall = call;

		// call.request() only builds the request without sending it, so the URL and method can be
		// logged before enqueue.
		okhttp3.Request request = call.request();

		ApiCallLog profedownloadInfo = new ApiCallLog(
				"performGetMasterHeadProfileData",
				request.url().toString(),
				request.method());

		call.enqueue(new HeadProfileDownloadRetrofitCallback(
				this,
				targetFilePath,
				prodAuthId,
				profedownloadInfo,
				userToken,
				mrrId,
				listener));
	}

	/**
	 * Starts one HPC download with no duplicate check; each call is tracked in pendingCalls until
	 * its HpcDownloadCallback finishes.
	 */
	private void performGetHPCData(String prodAuthId,
			String hpcId,
			String targetFilePath,
			SXFIUserInfo userInfo,
			HpcDownloadListener listener) {
		String userToken = userInfo.getUserToken();
		String urlResource = userInfo.getURLResource();
		String authOEMDeviceToken = userInfo.getAuthOEMDeviceToken();

		Logger.logInfo("CloudAPIHeadProfileMgr", "performGetHPCData> prodAuthId: " + prodAuthId);
		Logger.logInfo("CloudAPIHeadProfileMgr", "performGetHPCData> hpcId: " + hpcId);
		Logger.logInfo("CloudAPIHeadProfileMgr", "performGetHPCData> targetFilePath: " + targetFilePath);
		Logger.logInfo("CloudAPIHeadProfileMgr", "performGetHPCData> urlResource: " + urlResource);

		Call call = RetrofitManager
				.getInstance()
				.getResourceRetrofit(
						urlResource)
				.create(HeadProfileApi.class)
				.downloadHeadProfile(
						ApiConfig.baseUrlOverride,
						userToken,
						authOEMDeviceToken,
						prodAuthId,
						hpcId);
		// Added before enqueue, so cancelAllCalls can reach the call while it is still queued.
		pendingCalls.add(call);
		okhttp3.Request request = call.request();
		ApiCallLog requestinfo = new ApiCallLog(
				"performGetHPCData",
				request.url().toString(),
				request.method());
		call.enqueue(new HpcDownloadCallback(
				this,
				targetFilePath,
				prodAuthId,
				requestinfo,
				userToken,
				hpcId,
				call,
				listener));
	}

	/**
	 * Notifies the listener with 200 and the whole list as soon as no entry is flagged for
	 * download; otherwise it only logs and returns. An empty list notifies at once, and every call
	 * that finds no flagged entry notifies again. Synchronized so that two callers cannot run the
	 * scan at the same time.
	 */
	final synchronized void checkAllRRisDownloaded(List<HeadProfileEntry> list,
			SXFIUserInfo userInfo,
			HeadProfilesListener listener) {
		Iterator iterator = list.iterator();
		HeadProfileEntry headprofileentry;
		// The loop stops at the first flagged entry; for example, flags [false, true, false] stop
		// on the second entry without notifying.
		do {
			if (!iterator.hasNext()) {
				Logger.logInfo("CloudAPIHeadProfileMgr",
						"checkAllRRisDownloaded> all head profiles are downloaded, inform listener");
				if (listener != null) listener.onHeadProfilesReady(200, userInfo.getUserToken(), list);
				return;
			}
			headprofileentry = (HeadProfileEntry) iterator.next();
		} while (!headprofileentry.isDownloadRequired());
		Logger.logInfo("CloudAPIHeadProfileMgr",
				"checkAllRRisDownloaded> still have head profile not yet downloaded, wait...");
	}

	/**
	 * Rebuilds entries from the master file on disk and returns true when at least one kept entry
	 * must be downloaded. The parser is first asked for the count, then fills arrays of that size,
	 * and count[0] then bounds the loop.
	 */
	private boolean retrieveAllHeadProfileDownloadRequired(String prodAuthId,
			SXFIHeadProfileInfo info,
            List<Integer> fromRRTypes,
            List<String> fromRRGens,
			int rrInfoStatus,
            List<HeadProfileEntry> entries) {
		String masterId = info.getID();
		String masterFilePath = HeadProfileWriter.getRrFilePath(context, masterId, true, false);
		int count[] = new int[1];
		// count is a one-element array so the parser can hand back the number of IDs through it.
		MRRParser.getNumOfMHeadProfileIds(masterFilePath, count);
		String headProfileIds[] = new String[count[0]];
		String profileLabels[] = new String[count[0]];
		String rrGens[] = new String[count[0]];
		int rrTypes[] = new int[count[0]];
		// Cleared so a reused list holds only the results of this pass.
		entries.clear();
		MRRParser.enumHeadProfileIds(masterFilePath, headProfileIds, profileLabels, rrGens, rrTypes, count);
		boolean downloadRequired = false;
		int j = 0;
		while (j < count[0]) {
			// skip head profiles that do not match the requested types or generations
			if (fromRRTypes != null && !fromRRTypes.contains(rrTypes[j])
					|| fromRRGens != null && !fromRRGens.contains(rrGens[j])) {
				// Reached when a non-null filter lacks this entry's value, since a null filter
				// accepts everything. Example: fromRRTypes [1] and a type 2 entry skip it whatever
				// its generation; skipped entries are not added to entries.
				j++;
				continue;
			}
			String filePath = HeadProfileWriter.getRrFilePath(context, headProfileIds[j], false, true);
			HeadProfileEntry headprofileentry = new HeadProfileEntry(
					masterId,
					info.getHeadProfileID(),
					info.getDate(),
					info.getDescription(),
					headProfileIds[j],
					profileLabels[j],
					rrGens[j],
					rrTypes[j],
					filePath,
					rrInfoStatus);
			// A file on disk counts as downloaded only when CacheStore holds a content key for its
			// MD5 under this prodAuthId; HpcDownloadCallback stores that key after writing the
			// file.
			File file = new File(headprofileentry.getFilePath());
			if (file.exists()) {
				String contentKey;
				// The cached key is put on the entry, so it needs no request.
				if ((contentKey = CacheStore.getHprrData(context, prodAuthId, FileUtils.getFileMd5(file))) != null) {
					Logger.logWarning("CloudAPIHeadProfileMgr",
							"retrieveAllHeadProfileDownloadRequired> head profile Id: " + headprofileentry.getHeadProfileId()
									+ " does not need to be downloaded.");
					headprofileentry.setContentKey(contentKey);
					headprofileentry.setDownloadRequired(false);
				} else {
					Logger.logWarning("CloudAPIHeadProfileMgr",
							"retrieveAllHeadProfileDownloadRequired> head profile Id: " + headprofileentry.getHeadProfileId()
									+ " missing ckey, download it.");
					headprofileentry.setDownloadRequired(true);
					downloadRequired = true;
				}
			} else {
				Logger.logWarning("CloudAPIHeadProfileMgr",
						"retrieveAllHeadProfileDownloadRequired> head profile Id: " + headprofileentry.getHeadProfileId()
								+ " does not exist yet, download it.");
				headprofileentry.setDownloadRequired(true);
				downloadRequired = true;
			}
			entries.add(headprofileentry);
			j++;
		}
		return downloadRequired;
	}

	/**
	 * Processes every cluster in the response, not only the one with index 0.
	 */
	void updateMRRLastUpdateCheck(JsonObject response) {
		try {
			JsonArray jsonarray = response.getAsJsonObject("results").getAsJsonArray("headprofileclusters");
			if (jsonarray != null) {
				int i = 0;
				while (i < jsonarray.size()) {
					JsonObject cluster = jsonarray.get(i).getAsJsonObject();

					String id = JsonErrorParser.getString(cluster, "id");
					String rrGen = JsonErrorParser.getString(cluster, "rrGen");
					// Overwrites any earlier value for this ID, unlike cacheRRGen.
					rrGenCache.put(id, rrGen);

					long serverMRRLastUpdatedDate = JsonErrorParser.getLong(cluster, "updatedAt");
					// the server copy is newer: drop the cached master file so it is downloaded again
					if (serverMRRLastUpdatedDate > CacheStore.getMrrLastUpdateDate(context, id)) {
						String filePath = HeadProfileWriter.getRrFilePath(context, id, true, false);

						File file = null;
						try {
							file = new File(filePath);
							// With the file gone, performDownloadHeadProfileData sees the master
							// file as missing and fetches it again.
							if (file.exists()) file.delete();
						} catch (NullPointerException nullpointerexception) {
							nullpointerexception.printStackTrace();
						}
						// Storing the server date means that the same date later is not greater,
						// so each server update deletes the file once. Example: stored 100 and
						// server 150 delete the file and store 150; a later 150 keeps it.
						CacheStore.saveMrrLastUpdateDate(context, id, serverMRRLastUpdatedDate);
					}
					i++;
				}
			}
		} catch (JsonParseException jsonparseexception) {
			Logger.logError("CloudAPIHeadProfileMgr", "performMRRLastUpdateCheck> JsonParseException caught!");
			jsonparseexception.printStackTrace();
		}
	}

	/**
	 * Each entry needing a download gets its own HeadProfileDataCallback. All of them share entries
	 * and one AtomicBoolean. When nothing needs a download, the listener is called directly with
	 * 200.
	 */
	final void proceedDownloadRRs(String prodAuthId,
			SXFIUserInfo userInfo,
            SXFIHeadProfileInfo info,
            List<Integer> fromRRTypes,
            List<String> fromRRGens,
			int rrInfoStatus,
            HeadProfilesListener listener) {
		// A single list is handed to every callback created below.
		List<HeadProfileEntry> entries = new ArrayList<HeadProfileEntry>();
		boolean downloadRequired = retrieveAllHeadProfileDownloadRequired(prodAuthId, info, fromRRTypes, fromRRGens,
				rrInfoStatus, entries);
		Logger.logInfo("CloudAPIHeadProfileMgr", "proceedDownloadRRs> downloadRequired: " + downloadRequired);
		if (downloadRequired) {
			AtomicBoolean atomicboolean = new AtomicBoolean(true);
			Iterator<HeadProfileEntry> iterator = entries.iterator();
			while (iterator.hasNext()) {
				HeadProfileEntry headprofileentry = iterator.next();
				if (headprofileentry.isDownloadRequired()) {
					Logger.logInfo("CloudAPIHeadProfileMgr",
							"proceedDownloadRRs> download head profile: " + headprofileentry.getHeadProfileId());
					// Downloads start in parallel, one per flagged entry, each writing to that
					// entry's own file path.
					performGetHPCData(
							prodAuthId,
							headprofileentry.getHeadProfileId(),
							headprofileentry.getFilePath(),
							userInfo,
							new HeadProfileDataCallback(
									this,
									headprofileentry,
									entries,
									userInfo,
									listener,
									atomicboolean));
				}
			}

		} else {
			if (listener != null) listener.onHeadProfilesReady(200, userInfo.getUserToken(), entries);
			return;
		}
	}

	
	/**
	 * The unsynchronized test avoids taking the lock once the instance exists; the second test
	 * inside the lock stops two threads from each creating one.
	 */
	static HeadProfileManager getInstance() {
		if (instance == null)
			synchronized (HeadProfileManager.class) {

				if (instance == null) instance = new HeadProfileManager();
			}
		return instance;
	}

	/**
	 * apply writes asynchronously; the static field already holds the new value for this process.
	 */
	private void saveDemoMode() {
		SharedPreferences.Editor editor = CacheStore.getPreservedPreferences(context).edit();
		editor.putBoolean("LibSXFI_CachedIsDemoMode", demoMode);
		editor.apply();
	}

	private void loadDemoMode() {
		SharedPreferences prefs = CacheStore.getPreservedPreferences(context);
		demoMode = prefs.getBoolean("LibSXFI_CachedIsDemoMode", false);
	}
	
	/**
	 * Returns null for an unknown ID, and also for an ID stored with a null rrGen.
	 */
	String getCachedRRGen(String id) {
		if (rrGenCache.containsKey(id)) {
			return rrGenCache.get(id);
		} else {
			return null;
		}
	}

	 /**
	  * Cancels the latest master call and every tracked HPC call; the list is not cleared here,
	  * while HpcDownloadCallback removes each call when it finishes.
	  */
	 void cancelAllCalls() {
        if (currentCall != null) {
            currentCall.cancel();
        }
        for (Call<?> call : pendingCalls) {
            if (call != null) {
                call.cancel();
            }
        }
    }

	/**
	 * Must run before any method that reads context, such as those building file paths or reading
	 * preferences.
	 */
	void init(Context applicationContext) {
		context = applicationContext;
		loadDemoMode();
	}

	/**
	 * Registering the same listener a second time only logs an error.
	 */
	void registerListener(MrrUpdateListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) listeners.add(listener);
			else Logger.logError("CloudAPIHeadProfileMgr",
					"registerMRRLastUpdateDateAndGenCheckListener> client is already registered before.");
		}
	}

	/**
	 * Queries update dates for the user's measured and mapped profile IDs that are not yet
	 * requested. Example: measured [A, B] and mapped [B, C], with nothing requested yet, give
	 * idlist "A,B,C"; a later call with the same lists sends nothing.
	 */
	void performGetMRRLastUpdateDateAndGenVersion(SXFIUserInfo userInfo) {
		String userToken = userInfo.getUserToken();
		String urlResource = userInfo.getURLResource();
		String authOEMDeviceToken = userInfo.getAuthOEMDeviceToken();
		Logger.logInfo("CloudAPIHeadProfileMgr",
				"performGetMRRLastUpdateDateAndGenVersion> urlResource: " + urlResource);

		boolean isListOfIdsAvailable = false;
		StringBuilder stringbuilder = new StringBuilder();

		List<SXFIHeadProfileInfo> profiles;
		if ((profiles = userInfo.getMeasuredProfileList()) != null) {
			Iterator<SXFIHeadProfileInfo> iterator = profiles.iterator();
			while (iterator.hasNext()) {
				SXFIHeadProfileInfo profile = iterator.next();
				String ID = profile.getID();
				// IDs are marked as requested before any response arrives; MrrUpdateCallback
				// clears the set on a result other than 200 so they are sent again.
				if (!requestedIds.contains(ID)) {
					requestedIds.add(ID);
					stringbuilder.append(ID);
					stringbuilder.append(",");
					isListOfIdsAvailable = true;
				}
			}
		}

		if ((profiles = userInfo.getMappedProfileList()) != null) {
			Iterator<SXFIHeadProfileInfo> iterator1 = profiles.iterator();
			while (iterator1.hasNext()) {
				SXFIHeadProfileInfo profile = iterator1.next();
				String ID = profile.getID();
				if (!requestedIds.contains(ID)) {
					requestedIds.add(ID);
					stringbuilder.append(ID);
					stringbuilder.append(",");
					isListOfIdsAvailable = true;
				}
			}
		}

		// With no new ID, no request is made and each registered listener gets 200 at once with no
		// call log or detail.
		if (!isListOfIdsAvailable) {
			Set<MrrUpdateListener> set = listeners;
			synchronized (set) {
				Set<MrrUpdateListener> set1 = listeners;
				for (Iterator iterator2 = set1.iterator(); iterator2.hasNext();) {
					MrrUpdateListener mrrupdatelistener = (MrrUpdateListener) iterator2.next();
					mrrupdatelistener.onMrrUpdateResult(200, userToken, null, null);
				}
			}
			return;
		} else {
			// Drops the trailing comma; at least one ID was appended on this path, so the length
			// is never zero.
			stringbuilder.deleteCharAt(stringbuilder.length() - 1);
			String idlist = stringbuilder.toString();
			Call<JsonObject> call = RetrofitManager
					.getInstance()
					.getResourceRetrofit(
							urlResource)
					.create(HeadProfileApi.class)
					.getUpdatedHeadProfiles(
							ApiConfig.baseUrlOverride,
							userToken,
							authOEMDeviceToken,
							idlist);

			okhttp3.Request request = call.request();
			ApiCallLog apicalllog = new ApiCallLog(
					"performGetMRRLastUpdateDateAndGenVersion",
					request.url().toString(),
					request.method());
			// No per-call listener is passed; MrrUpdateCallback applies the response and notifies
			// every registered listener.
			call.enqueue(new MrrUpdateCallback(this, apicalllog, userToken));
		}
	}

	void performGetGlobalHeadProfileInfo(SXFIUserInfo userInfo, GlobalInfoListener listener) {
		// A cached result is delivered immediately, without a new request.
		if (globalHeadProfileInfo != null) {
			Logger.logInfo("CloudAPIHeadProfileMgr",
					"performGetGlobalHeadProfileInfo> global head profile info has been queried before...");
			if (listener != null) listener.onGlobalInfo(200, globalHeadProfileInfo);
			return;
		}

		String userToken = userInfo.getUserToken();
		String urlResource = userInfo.getURLResource();
		String authOEMDeviceToken = userInfo.getAuthOEMDeviceToken();
		// Demo mode is sent to the server as 1 or 0.
		int isDemo = demoMode ? 1 : 0;
		Logger.logInfo("CloudAPIHeadProfileMgr",
				"performGetGlobalHeadProfileInfo> isDemo: " + isDemo + " urlResource: " + urlResource);
		Call<JsonObject> call = RetrofitManager
				.getInstance()
				.getResourceRetrofit(
						urlResource)
				.create(HeadProfileApi.class)
				.getHeadProfileClusters(
						ApiConfig.baseUrlOverride,
						userToken,
						authOEMDeviceToken,
						isDemo);
		
		okhttp3.Request request = call.request();
		ApiCallLog apicalllog = new ApiCallLog(
				"performGetGlobalHeadProfileInfo",
				request.url().toString(),
				request.method());
		// This method does not store the result in globalHeadProfileInfo itself;
		// ProfileResponseCallback receives the listener.
		call.enqueue(new ProfileResponseCallback(this, apicalllog, listener));
	}

	/**
	 * Downloads the master file for info when it is not on disk yet, with a
	 * MasterRRDownloadCallback that carries every argument, or goes straight to proceedDownloadRRs
	 * when the file exists. A master file deleted by updateMRRLastUpdateCheck is therefore fetched
	 * again here.
	 */
	void performDownloadHeadProfileData(String prodAuthId,
			SXFIUserInfo userInfo,
            SXFIHeadProfileInfo info,
            List<Integer> fromRRTypes,
            List<String> fromRRGens,
			int rrInfoStatus,
            HeadProfilesListener listener) {

		// A null info is reported as -5, with a null token and a null list.
		if (info == null) {
			Logger.logError("CloudAPIHeadProfileMgr", "performDownloadHeadProfileData> head profile cannot be null!");
			listener.onHeadProfilesReady(-5, null, null);
			return;
		}

		String masterRRID = info.getID();
		Logger.logInfo("CloudAPIHeadProfileMgr", "performDownloadHeadProfileData> prodAuthId: " + prodAuthId);
		Logger.logInfo("CloudAPIHeadProfileMgr", "performDownloadHeadProfileData> masterRRID: " + masterRRID);

		String targetFilePath = HeadProfileWriter.getRrFilePath(context, masterRRID, true, false);
		File file = new File(targetFilePath);
		if (!file.exists()) {
			Logger.logInfo("CloudAPIHeadProfileMgr",
					"performDownloadHeadProfileData> Master RR have not been downloaded before, need to download first");
			performGetMasterHeadProfileData(prodAuthId, masterRRID, targetFilePath,
					userInfo, new MasterRRDownloadCallback(this, prodAuthId, userInfo, info, fromRRTypes,
							fromRRGens, rrInfoStatus, listener));
		} else {
			proceedDownloadRRs(prodAuthId, userInfo, info, fromRRTypes, fromRRGens, rrInfoStatus, listener);
		}
	}


    /**
     * The first call fetches the cluster info through ProfileFetchCallback, which keeps every
     * argument; once globalHeadProfileInfo is set, calls go directly to
     * performDownloadHeadProfileData.
     */
    void downloadGlobalHeadProfileIfNecessary(String prodAuthId,
                                              SXFIUserInfo userInfo,
                                              List<Integer> fromRRTypes,
                                              List<String> fromRRGens,
                                              int rrInfoStatus,
                                              HeadProfilesListener callback) {
        if (globalHeadProfileInfo == null) {
            // we never fetch the global cluster information before
            // fetch it now
			Logger.logInfo("CloudAPIHeadProfileMgr", "downloadGlobalHeadProfileIfNecessary> we dont know the global head profile mrr id yet, query from server first");
			performGetGlobalHeadProfileInfo(userInfo,new ProfileFetchCallback(this, prodAuthId, userInfo, fromRRTypes, fromRRGens, rrInfoStatus, callback));
        } else {
            Logger.logInfo("CloudAPIHeadProfileMgr", "downloadGlobalHeadProfileIfNecessary> we already query the global head profile info before, download it if necessary");
            performDownloadHeadProfileData(prodAuthId, userInfo,
                    globalHeadProfileInfo, fromRRTypes, fromRRGens, rrInfoStatus, callback);
        }
    }
    
	/**
	 * Does not overwrite an existing entry for id.
	 */
	void cacheRRGen(String id, String rrGen) {
        if(!rrGenCache.containsKey(id)) rrGenCache.put(id,rrGen);
    }


	void setDemoMode(boolean demo) {
		demoMode = demo;
		saveDemoMode();
	}

	/**
	 * Reads the date that updateMRRLastUpdateCheck stored for this ID.
	 */
	long getMRRUpdatedAt(String id) {
		return CacheStore.getMrrLastUpdateDate(context, id);
	}

	/**
	 * Forgets which IDs were queried and their rrGen values, so the next update check sends every
	 * profile ID again.
	 */
	void clearCache() {
		requestedIds.clear();
		rrGenCache.clear();
	}

	/**
	 * Unregistering a listener that was never registered only logs an error.
	 */
	void unregisterListener(MrrUpdateListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) Logger.logError("CloudAPIHeadProfileMgr",
					"unregisterMRRLastUpdateDateAndGenCheckListener> client is never registered.");
			else listeners.remove(listener);
		}

	}

	public SXFIHeadProfileInfo getGlobalHeadProfileInfo() {
		return globalHeadProfileInfo;
	}

	/**
	 * Refusing to clone keeps the singleton from being copied.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	boolean isDemoMode() {
		return demoMode;
	}
}
