/*
 * Stand-in for the social network SDK's open-graph action, under the names the code calls.
 */
package com.facebook.share.model;

import android.os.Bundle;

/**
 * Action type and string values only, read package-privately here; the SDK's getActionType and
 * getString are public.
 */
public final class ShareOpenGraphAction {
    private final String actionType;
    private final Bundle values;

    private ShareOpenGraphAction(String actionType, Bundle values) {
        this.actionType = actionType;
        this.values = values;
    }

    String getActionType() {
        return actionType;
    }

    String getString(String key) {
        return values.getString(key);
    }

    public static final class Builder {
        private String actionType;
        private final Bundle values = new Bundle();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putString(String key, String value) {
            values.putString(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(actionType, new Bundle(values));
        }
    }
}
