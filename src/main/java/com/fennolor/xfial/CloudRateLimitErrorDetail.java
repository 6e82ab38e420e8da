/*
 * Holds a rate limit and a retry-after value exactly as given, as unparsed strings; the getters
 * return them unchanged and toString joins both for logging.
 */
package com.fennolor.xfial;

public class CloudRateLimitErrorDetail {
    private String mRateLimit;
    private String mRetryAfterInSec;

    public CloudRateLimitErrorDetail(String rateLimit, String retryAfterInSec) {
        mRateLimit = rateLimit;
        mRetryAfterInSec = retryAfterInSec;
    }

    public String getRateLimitString() {
        return mRateLimit;
    }

    public String getRetryAfterInSecString() {
        return mRetryAfterInSec;
    }

    @Override
    public String toString() {
        // Null fields print as "null" in this text rather than failing.
        return "Rate Limit: " + mRateLimit + " Retry-After: " + mRetryAfterInSec;
    }
}
