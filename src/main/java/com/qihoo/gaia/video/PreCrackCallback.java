/*
 * Carries no data: each method only reports the outcome of the pre-crack.
 */
package com.qihoo.gaia.video;

/**
 * Result of the video plugin's pre-crack of a page url.
 */
public interface PreCrackCallback {
    void onSuccess();

    void onFailed();
}
