package com.soltenor.ytnovel.audios;

import android.content.Context;

import com.soltenor.ytnovel.audios.model.ModelAudioBook;

import java.util.List;

/**
 * "Similar books" grid of the audio book detail page. The audio cover grid already shows what it
 * needs (cover, name, type, VIP flag), so this only names it for that page.
 */
public class AdapterAudioSimilarBookGrid extends AdapterAudioBookGrid {

    public AdapterAudioSimilarBookGrid(List<ModelAudioBook> list, Context context) {
        super(list, context);
    }
}
