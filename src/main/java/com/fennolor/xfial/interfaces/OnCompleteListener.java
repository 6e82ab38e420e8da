/*
 * General completion callback carrying only a status code and rate-limit error detail.
 */
package com.fennolor.xfial.interfaces;

import com.fennolor.xfial.CloudRateLimitErrorDetail;

public interface OnCompleteListener {
    void onComplete(int status_code, CloudRateLimitErrorDetail detail);
}
