/*
 * Immutable value set once in the constructor. hasInfo is stored as given, not derived from
 * whether the target fields are null, so callers check it separately.
 */
package com.qihoo.haosou.sharecore.model;

/**
 * The outcome a share provider reports, with the target app when it names one.
 */
public class ShareResult {
    private boolean successful;
    private boolean hasInfo;
    private String targetClass;
    private String targetPackage;

    public ShareResult(boolean successful, boolean hasInfo, String targetClass, String targetPackage) {
        this.successful = successful;
        this.hasInfo = hasInfo;
        this.targetClass = targetClass;
        this.targetPackage = targetPackage;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * A reported result ends the provider's work, so back may leave the share screen again.
     */
    public boolean isCanBackPress() {
        return true;
    }

    public boolean hasInfo() {
        return hasInfo;
    }

    public String getTargetClass() {
        return targetClass;
    }

    public String getTargetPackage() {
        return targetPackage;
    }
}
