package com.lorvatix.business.protocol;

/**
 * The newest app version: its code, whether the update is forced (enforceStatus 1, or a running
 * version below minVersion), its notes and the download URL.
 */
public class VersionProtocol {
    public int version;
    public int enforceStatus;
    public int minVersion;
    public String versionDesc;
    public String downloadLinks;
}
