/*
 * Pairs a version number with an ApiService and sends that version to it; equality and hashing use
 * only the version.
 */
package com.valdano.android.sdk.data.internal;

import com.valdano.android.sdk.data.api.ApiService;

public class VersionUpdate {
    private int version;
    private ApiService apiService;

    public int getVersion() {
        return version;
    }

    public void sendVersion() {
        apiService.setVersion(this.version);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Because classes must match exactly, a subclass instance never equals a plain
        // VersionUpdate.
        if (getClass() != obj.getClass()) {
            return false;
        }

        VersionUpdate versionUpdate = (VersionUpdate) obj;
        if (this.getVersion() != versionUpdate.getVersion()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal versions give equal hashes, e.g. version 3 hashes to 102.
        return version * 34;
    }
}
