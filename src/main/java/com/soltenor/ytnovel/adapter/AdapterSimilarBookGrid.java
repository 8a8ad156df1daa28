package com.soltenor.ytnovel.adapter;

import android.content.Context;

import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Three-column cover grid of the book detail page ("same author" and "similar books"): the store's
 * cover grid (cover, name and type) in wider cells, with no channel to report to.
 */
public class AdapterSimilarBookGrid extends YtAdapterBookGrid {

    /**
     * Three columns share the screen width less 90dp; computed once when the class loads.
     */
    private static int width = (MethodsUtil.getScreenWidth() - (int) (90 * MethodsUtil.getScreenDensity())) / 3;

    public AdapterSimilarBookGrid(List<ModelBook> list, Context context) {
        super(list, context);
    }

    @Override
    protected int getCellWidth() {
        return width;
    }
}
