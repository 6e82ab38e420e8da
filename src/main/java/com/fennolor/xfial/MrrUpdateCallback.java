/*
 * Handles the response to an update-date query from performGetMRRLastUpdateDateAndGenVersion. A
 * successful body is applied through updateMRRLastUpdateCheck before any listener hears of it, so
 * listeners see the refreshed rrGen cache and the stale master files already deleted. Every
 * outcome, including call failure and exhausted retries, reaches all registered MrrUpdateListeners
 * through notifyListeners.
 */
package com.fennolor.xfial;

import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Set;

import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

class MrrUpdateCallback extends RetryCallback<JsonObject> {
	final HeadProfileManager owner;
	final ApiCallLog requestInfo;
	final String userToken;
	
	MrrUpdateCallback(HeadProfileManager owner, ApiCallLog requestInfo, String userToken) {
		this.owner = owner;
		this.requestInfo = requestInfo;
		this.userToken = userToken;
	}

	private void notifyListeners(int code, String token, ApiCallLog callLog, CloudRateLimitErrorDetail detail) {
		// Any code other than 200, including other success codes and -1 or -2, forgets all
		// requested IDs, so the next check queries them again.
		if (code != 200) owner.requestedIds.clear();
		
		Set<HeadProfileManager.MrrUpdateListener> set = owner.listeners;
		// Iterating a synchronized set must hold its lock for the whole loop.
		synchronized (set) {
			Set<HeadProfileManager.MrrUpdateListener> set1 = owner.listeners;
			for(Iterator iterator = set1.iterator(); iterator.hasNext();) {
				HeadProfileManager.MrrUpdateListener mrrupdatelistener = (HeadProfileManager.MrrUpdateListener) iterator.next();
				mrrupdatelistener.onMrrUpdateResult(code, token, callLog, detail);
			}
		}
	}
	
	@Override
	@EverythingIsNonNull
	public void onCallFailure(Call<JsonObject> call, Throwable throwable) {
		Logger.logInfo("CloudAPIHeadProfileMgr", "onCanceled> canceled call to " + call.request().url().toString());
		requestInfo.setCancelled();
		// -2 marks this path, and -1 marks exhausted retries below.
		notifyListeners(-2, userToken, requestInfo, null);
	}

	@Override
	@EverythingIsNonNull
	public void onCallResponse(Call<JsonObject> call, Response<JsonObject> response, CloudRateLimitErrorDetail detail) {
		int code = response.code();
		if (response.isSuccessful()) {
			JsonObject jsonobject;
			if ((jsonobject = response.body()) != null)
				owner.updateMRRLastUpdateCheck(jsonobject);
		}
		requestInfo.setResponse(response, detail);
		notifyListeners(code, userToken, requestInfo, detail);
	}

	@Override
	@EverythingIsNonNull
	public void onRetriesExhausted(Call<JsonObject> call, Throwable throwable) {
		Logger.logError("CloudAPIHeadProfileMgr", "onFailure> fail on call to " + call.request().url().toString());
		requestInfo.setFailed();
		notifyListeners(-1, userToken, requestInfo, null);
	}

	@Override
	@EverythingIsNonNull
	public void onFailure(Call<JsonObject> call, Throwable throwable) {
		super.onFailure(call, throwable);
	}

	@Override
	@EverythingIsNonNull
	public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
		super.onResponse(call, response);
	}
}
