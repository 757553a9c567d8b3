/* Stand-in for an ad network's SDK (com.unity3d.ads): the mediation's name and version; no-ops, as nothing reads them. */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MediationMetaData {

    public MediationMetaData(Context context) {
    }

    public void setName(String name) {
    }

    public void setVersion(String version) {
    }

    public void commit() {
    }
}
