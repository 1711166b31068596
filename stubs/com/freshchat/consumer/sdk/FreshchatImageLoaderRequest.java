// Stand-in for FreshchatImageLoaderRequest (com.freshchat.consumer.sdk, not served): what an image load asks for.
package com.freshchat.consumer.sdk;

public class FreshchatImageLoaderRequest {
    public enum TransformType { NONE, CIRCULAR }

    private final String uri;
    private final int targetWidth;
    private final int targetHeight;
    private final boolean maintainAspectRatio;
    private final TransformType transformToApply;

    public FreshchatImageLoaderRequest(String uri, int targetWidth, int targetHeight, boolean maintainAspectRatio, TransformType transformToApply) {
        this.uri = uri;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.maintainAspectRatio = maintainAspectRatio;
        this.transformToApply = transformToApply;
    }

    public String getUri() {
        return uri;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public boolean shouldMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    public TransformType getTransformToApply() {
        return transformToApply;
    }
}
