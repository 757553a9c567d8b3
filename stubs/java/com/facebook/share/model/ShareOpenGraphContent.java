/*
 * Stand-in for the social network SDK's open-graph share, under the names the code calls.
 */
package com.facebook.share.model;

/**
 * Holds an action and preview property name without getters; the SDK's getAction and
 * getPreviewPropertyName are public.
 */
public final class ShareOpenGraphContent {
    private final ShareOpenGraphAction action;
    private final String previewPropertyName;

    private ShareOpenGraphContent(ShareOpenGraphAction action, String previewPropertyName) {
        this.action = action;
        this.previewPropertyName = previewPropertyName;
    }

    @Override
    public String toString() {
        return "action " + action.getActionType() + " " + previewPropertyName + "=" + action.getString(previewPropertyName);
    }

    public static final class Builder {
        private ShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(action, previewPropertyName);
        }
    }
}
