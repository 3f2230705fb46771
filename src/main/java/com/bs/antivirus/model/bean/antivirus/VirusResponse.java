/*
 * Gson maps the servers' JSON onto these fields by name, which is why response_code keeps its
 * underscore. md5 and positives can also be set locally.
 */
package com.bs.antivirus.model.bean.antivirus;

/**
 * A verdict on one file, with the servers' JSON names: response_code 1 known, 3 analysis pending,
 * 0 unknown; positives, how many engines flag it.
 */
public class VirusResponse {

    private String md5;
    private String resource;
    /**
     * Stays 0 when the JSON lacks the field, the same value as unknown.
     */
    private int response_code;
    private int positives;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getResource() {
        return resource;
    }

    public int getResponse_code() {
        return response_code;
    }

    public int getPositives() {
        return positives;
    }

    public void setPositives(int positives) {
        this.positives = positives;
    }
}
