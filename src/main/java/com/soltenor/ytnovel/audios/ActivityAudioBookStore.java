/*
 * Supplies the audio parts of the shared recommend-channel list screen: the layout, the title, an
 * adapter over the channel list it is given, the request for each page and the per-channel
 * reordering of books.
 */
package com.soltenor.ytnovel.audios;

import android.widget.BaseAdapter;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityRecommendChannelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.audios.http.HttpGetHomeRecommendAudioNovels;
import com.soltenor.ytnovel.audios.model.ModelAudioRecommendChannel;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

/**
 * 有声书城: the recommended audio channels, page by page, each a cover grid of audio books. The
 * books of each channel come in a fresh random order.
 */
public class ActivityAudioBookStore extends ActivityRecommendChannelList<ModelAudioRecommendChannel> {

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_audio_activity_book_store);
    }

    @Override
    protected BaseAdapter createAdapter(List<ModelAudioRecommendChannel> channels) {
        return new AdapterAudioRecommendChannelList(channels, mActivityFrame);
    }

    @Override
    protected String getScreenTitle() {
        return "有声书城";
    }

    @Override
    protected HttpRequestBaseTask<List<ModelAudioRecommendChannel>> runTask(int page,
            HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioRecommendChannel>> listener) {
        // The page number goes straight to HttpGetHomeRecommendAudioNovels, and the started task
        // it returns is handed back.
        return HttpGetHomeRecommendAudioNovels.runTask(page, listener);
    }

    @Override
    protected void resortBooks(ModelAudioRecommendChannel channel) {
        // A channel whose book list is null is left untouched, so resortAudioBooks only gets
        // channels that carry books.
        if (channel.getBooks() != null) {
            BusinessUtil.resortAudioBooks(channel);
        }
    }
}
