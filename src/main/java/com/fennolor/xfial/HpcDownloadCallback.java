/*
 * Handles the result of one HPC download started by HeadProfileManager.performGetHPCData. A
 * successful response body is streamed to the target file, and the x-content-key header is cached
 * against the MD5 of the written file, which lets a later pass treat that file as already
 * downloaded. Every outcome goes through finishRequest, which drops the call from the manager's
 * pendingCalls and reports a code to the listener.
 */
package com.fennolor.xfial;

import android.os.SystemClock;

import java.io.File;

import okhttp3.ResponseBody;
import okhttp3.internal.annotations.EverythingIsNonNull;

import retrofit2.Call;
import retrofit2.Response;

import com.fennolor.xfial.api.ApiCallLog;
import com.fennolor.xfial.api.RetryCallback;

class HpcDownloadCallback extends RetryCallback<ResponseBody> {
	final HeadProfileManager owner;
	final String targetFilePath;
	final String prodAuthId;
	final ApiCallLog requestInfo;
	final String userToken;
	final String hpcId;
	/**
	 * The call as tracked in owner.pendingCalls, kept so that exact entry can be removed.
	 */
	final Call call;
	final HeadProfileManager.HpcDownloadListener listener;
	
	HpcDownloadCallback(HeadProfileManager owner,
			String targetFilePath,
			String prodAuthId,
			ApiCallLog requestInfo,
			String userToken,
			String hpcId,
			Call call,
			HeadProfileManager.HpcDownloadListener listener) {
		this.owner = owner;
		this.targetFilePath = targetFilePath;
		this.prodAuthId = prodAuthId;
		this.requestInfo = requestInfo;
		this.userToken = userToken;
		this.hpcId = hpcId;
		this.call = call;
		this.listener = listener;
	}

	/**
	 * All three outcome paths end here, so the call always leaves pendingCalls before the listener
	 * runs.
	 */
	private void finishRequest(int code,
            String token,
            String filePath,
            String authId,
            String id,
            String contentKey,
            ApiCallLog callLog,
            CloudRateLimitErrorDetail detail) {
		owner.pendingCalls.remove(call);
		if (listener != null) listener.onHpcDownloaded(code, token, filePath, authId, id, contentKey, callLog, detail);
	}

	@Override
	@EverythingIsNonNull
	public void onCallFailure(Call<ResponseBody> call, Throwable throwable) {
		Logger.logInfo("CloudAPIHeadProfileMgr", "onCanceled> canceled call to " + call.request().url().toString());
		requestInfo.setCancelled();
		// -2 marks this path, with no content key.
		finishRequest(-2, userToken, targetFilePath, prodAuthId, hpcId, null, requestInfo, null);
	}

	@Override
	@EverythingIsNonNull
	public void onCallResponse(Call<ResponseBody> call, Response<ResponseBody> response, CloudRateLimitErrorDetail detail) {
		int code = response.code();
		String contentKey = null;
		if (response.isSuccessful()) {
			// Read even when the body is null; the key is then passed to the listener but not
			// cached.
			contentKey = response.headers().get("x-content-key");
			if (response.body() != null) {
				Logger.logInfo("CloudAPIHeadProfileMgr", "onResponse> parsing response as binary stream.");
				long time = SystemClock.elapsedRealtime();
				boolean written = FileUtils.writeStreamToFile(
						response.body().byteStream(),
						targetFilePath);
				// The key is saved only after a successful write, because it is stored under the
				// MD5 of the file just written.
				if (written) {
					if (contentKey != null && !contentKey.isEmpty()) {
						CacheStore.saveHprrData(
								owner.context,
								prodAuthId,
								FileUtils.getFileMd5(new File(targetFilePath)),
								contentKey);
					}
					time = SystemClock.elapsedRealtime() - time;
					requestInfo.recordFileWrite(time);
				} else {
					// the downloaded data could not be written to the target file
					code = -3;
					requestInfo.setFileWriteFailed();
				}
			}
		}
		// A non-success code, or success with a null body, reaches the listener unchanged as the
		// HTTP code.
		requestInfo.setResponse(response, detail);
		finishRequest(code, userToken, targetFilePath, prodAuthId, hpcId, contentKey, requestInfo, detail);
	}

	@Override
	@EverythingIsNonNull
	public void onRetriesExhausted(Call<ResponseBody> call, Throwable throwable) {
		Logger.logError("CloudAPIHeadProfileMgr", "onFailure> fail on call to " + call.request().url().toString());
		requestInfo.setFailed();
		// -1 marks exhausted retries.
		finishRequest(-1, userToken, targetFilePath, prodAuthId, hpcId, null, requestInfo, null);
	}

	/**
	 * This override and onResponse below only pass through to RetryCallback.
	 */
	@Override
	@EverythingIsNonNull
	public void onFailure(Call<ResponseBody> call, Throwable throwable) {
		super.onFailure(call, throwable);
	}

	@Override
	@EverythingIsNonNull
	public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
		super.onResponse(call, response);
	}
}
