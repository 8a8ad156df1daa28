/*
 * Plain holder for one voice: a display name, a description and a file name, with getters and
 * setters and no checks; Serializable, so it can go into an Intent extra.
 */
package com.soltenor.ytnovel.tts.ali;

import java.io.Serializable;

public class ModelSpeaker implements Serializable {

    private String descp;
    private String fileName;
    private String name;

    public String getDescp() {
        return descp;
    }

    public void setDescp(String descp) {
        this.descp = descp;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
