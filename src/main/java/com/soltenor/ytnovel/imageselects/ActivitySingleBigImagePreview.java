package com.soltenor.ytnovel.imageselects;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Full-screen preview of one remote image, passed as "imageUrl". It is the remote image pager
 * with a one-item list, so saving works the same way.
 */
public class ActivitySingleBigImagePreview extends ActivityRemoteBigImagePreview {

    public static final String IMAGE_URL = "imageUrl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ArrayList<String> images = new ArrayList<>();
        images.add(getIntent().getStringExtra(IMAGE_URL));
        getIntent().putExtra(IMAGES, images);
        super.onCreate(savedInstanceState);
    }
}
