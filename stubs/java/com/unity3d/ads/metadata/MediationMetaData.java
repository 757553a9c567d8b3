/* Stand-in for an ad network's SDK (com.unity3d.ads): the mediation's name and version, told to the network on commit. */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MediationMetaData {

    private String name;
    private String version;
    private boolean committed;

    public MediationMetaData(Context context) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void commit() {
        committed = name != null && version != null;
    }
}
