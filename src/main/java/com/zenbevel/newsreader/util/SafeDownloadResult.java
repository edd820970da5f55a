/*
 * Reports a download outcome as failed, succeeded with an ETag, or not modified. The private
 * constructor leaves the three static factories as the only way to build one, and each passes a
 * non-null type, so exactly one of the is- methods returns true.
 */
package com.zenbevel.newsreader.util;

public class SafeDownloadResult {

    public enum ResultType {
        FAILED, SUCCESS, NOT_MODIFIED
    }

    private ResultType type;

    private String etag;

    public final static SafeDownloadResult failed() {
        return new SafeDownloadResult(ResultType.FAILED, null);
    }

    public static SafeDownloadResult success(String etag) {
        return new SafeDownloadResult(ResultType.SUCCESS, etag);
    }

    public static SafeDownloadResult notModified() {
        return new SafeDownloadResult(ResultType.NOT_MODIFIED, null);
    }

    private SafeDownloadResult(ResultType type, String etag) {
        this.type = type;
        this.etag = etag;
    }

    /**
     * Only success() stores a caller-given value; failed and not-modified results return null.
     */
    public String getEtag() {
        return etag;
    }

    public boolean isFailed() {
        return type == ResultType.FAILED;
    }

    public boolean isSuccess() {
        return type == ResultType.SUCCESS;
    }

    public boolean isNotModified() {
        return type == ResultType.NOT_MODIFIED;
    }

}
