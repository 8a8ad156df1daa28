/*
 * Serializable pair of an audio book and an image URL, readable only through its two getters.
 */
package com.soltenor.ytnovel.audios.model;

import java.io.Serializable;

public class ModelAudioPaoMaDeng implements Serializable {

    private ModelAudioBook book;
    private String imageUrl;

    public ModelAudioBook getBook() {
        return book;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
