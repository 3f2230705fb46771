/*
 * Models the local lookup service's reply as a code plus a list of results, each holding a verdict
 * as JSON text that still has to be parsed into a VirusResponse. Gson fills only the fields it
 * finds, so result can be null.
 */
package com.bs.antivirus.model.bean.antivirus;

import java.util.List;

/**
 * The local lookup service's answer: each result holds a verdict as VirusResponse JSON text.
 */
public class LocalHostResponse {

    private int code;
    private List<ResultBean> result;

    public void setCode(int code) {
        this.code = code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private String result;

        public String getResult() {
            return result;
        }
    }
}
