/*
 * Carries one scan target through the scan: its state, its md5 and the verdict, plus either a path
 * on storage or an installed app's ApplicationInfo.
 */
package com.bs.antivirus.model.bean.antivirus;

import android.content.pm.ApplicationInfo;

/**
 * A scanned file with its verdict: a file on storage (apkFile) or an installed app
 * (applicationInfo).
 */
public class MD5Entity {

    private ScanState scanState;
    private String md5;
    private VirusResponse response;
    /**
     * Kept as a path string rather than a File; getApkFile returns it unchanged.
     */
    private String apkFile;
    private ApplicationInfo applicationInfo;

    public void setScanState(ScanState scanState) {
        this.scanState = scanState;
    }

    public void setMD5(String md5) {
        this.md5 = md5;
    }

    public void setResponse(VirusResponse response) {
        this.response = response;
    }

    public String getApkFile() {
        return apkFile;
    }

    public void setApkFile(String apkFile) {
        this.apkFile = apkFile;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }
}
