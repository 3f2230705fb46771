/*
 * Gson fills md5 from the upload reply; the class offers only a getter.
 */
package com.bs.antivirus.model.bean.antivirus;

/**
 * The cloud's answer to an upload: the md5 of the file it received.
 */
public class PostFileResponse {

    private String md5;

    public String getMd5() {
        return md5;
    }
}
