/*
 * Describes a text-to-speech engine choice: Android's TextToSpeech.EngineInfo plus an int type, a
 * detail text and a download URL string. Unlike most models here it is not Serializable, so it
 * can't be passed as a Serializable intent extra. Every field has a setter, so calling code builds
 * it.
 */
package com.soltenor.ytnovel.model;

import android.speech.tts.TextToSpeech.EngineInfo;

public class ModelTtsEngine {

    private EngineInfo engineInfo;
    private int ttsType;
    private String detail;
    private String downloadUrl;

    public EngineInfo getEngineInfo() {
        return engineInfo;
    }

    public void setEngineInfo(EngineInfo engineInfo) {
        this.engineInfo = engineInfo;
    }

    public int getTtsType() {
        return ttsType;
    }

    public void setTtsType(int ttsType) {
        this.ttsType = ttsType;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
