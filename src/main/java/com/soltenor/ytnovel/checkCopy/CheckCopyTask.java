/*
 * Checks whether a chapter's text already appears on the web by searching short samples of it on a
 * search engine and scraping the result pages. startCheck builds the samples for 360 and runs the
 * task on a thread pool. doInBackground queries each sample, and if none matched it rebuilds the
 * samples for sogou and queries again. mChecks and mSearchEngine are shared between the passes and
 * with onPostExecute, so the uploaded matches and their URLs come from the last pass.
 * onPostExecute sends the matched samples with the chapter id to the server.
 */
package com.soltenor.ytnovel.checkCopy;

import android.os.AsyncTask;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.NetworkManager;
import com.soltenor.ytnovel.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckCopyTask extends AsyncTask<Object, Object, Object> {

    /**
     * Holds the samples with their search URL and match count, and is cleared and refilled by each
     * initChecks call.
     */
    private List<ModelCheck> mChecks;
    private int mChapterId;
    private String mContent;
    /**
     * Set just before execution so onPostExecute can log the elapsed seconds.
     */
    private long mStartTime;
    /**
     * Selects both the search URL template and the page-parsing branch, and is set by initChecks.
     */
    private int mSearchEngine;//0,sogou,1,360

    public CheckCopyTask(int chapterId, String content) {
        mChapterId = chapterId;
        mContent = content;
        mChecks = new ArrayList<>();
    }

    /**
     * Starts with 360 and skips the whole check when there are fewer than two usable samples.
     */
    public void startCheck() {
        initChecks(1);

        // With empty content the first slice is empty, so the length filter drops it and the loop
        // breaks, leaving size 0.
        if (mChecks.size() < 2)
            return;
        mStartTime = System.currentTimeMillis();
        LogUtil.writeLog("checkCopy", "startCheck " + mSearchEngine);
        executeMyExecutor();
    }

    /**
     * Cuts consecutive 35-character slices from start, at most 6, or 10 on Wi-Fi, and stops early
     * at the end of the text.
     */
    private void initChecks(int searchEngine) {
        mChecks.clear();
        mSearchEngine = searchEngine;

        int subIndex = 35;
        int start = 0;
        int length = mContent.length();
        // take the samples from the middle of long content
        if (length > 570) {
            // Example: 1000 characters give start = (1000 - 570) / 2 = 215, so slices begin at
            // 215, 250, 285 and so on.
            start = (length - 570) / 2;
        }

        int maxCount = 6;
        // More samples are built on Wi-Fi, but checkInBackground still stops after six matching
        // samples.
        if (NetworkManager.checkNetworkWifi(MyApp.mInstance))
            maxCount = 10;

        for (int i = 0; i < maxCount; ++i) {
            ModelCheck modelCheck = new ModelCheck();
            int end = start + subIndex;
            // The last slice is shortened to the remaining characters, and the loop breaks after
            // it. If end equals the length exactly, the next slice is empty and the length filter
            // drops it.
            if (end > mContent.length()) {
                subIndex = mContent.length() - start;
            }
            String content = mContent.substring(start, start + subIndex);
            // The query text loses markup, whitespace and punctuation, the same way result pages
            // are normalised later. setContent keeps the original slice, minus line breaks, for
            // upload.
            String modelContent = deleteDots(content);
            modelCheck.setSearchContent(modelContent);
            content = content.replace("\r\n", "");
            content = content.replace("\n", "");
            modelCheck.setContent(content);
            String encodeStr = modelCheck.getSearchContent();
            // If encoding fails, the URL carries the raw query text.
            try {
                encodeStr = URLEncoder.encode(modelCheck.getSearchContent(), "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String url = "https://www.sogou.com/tx?ie=utf8&pid=&query=" + encodeStr;
            if (mSearchEngine == 1)
                url = "https://www.so.com/s?ie=utf-8&fr=none&src=home-sug-store&q=" + encodeStr;
            modelCheck.setCheckUrl(url);
            // The test uses the stripped text, so a slice heavy in punctuation or spaces can be
            // dropped.
            if (modelCheck.getSearchContent().length() > 15)//small than 15,will match so much.
                mChecks.add(modelCheck);
            if (end > mContent.length())
                break;
            start = end;
        }
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Holds the number of samples from the first pass that had at least one match.
        int result = checkInBackground();
        // nothing found with 360, retry with sogou
        if (result <= 0) {
            // Rebuilding replaces mChecks, so first-pass results are discarded and onPostExecute
            // reports only the second pass.
            initChecks(0);
            LogUtil.writeLog("checkCopy", "startCheck " + mSearchEngine);
            checkInBackground();
        }
        return null;
    }

    /**
     * Queries each sample in order, scores its result page and stores the score on the sample. It
     * returns how many samples matched. It stops early after six matches or at the 360 rate-limit
     * notice, which leaves later samples unqueried.
     */
    private int checkInBackground() {
        int realCheckCount = 0;//number of checks with matches
        for (ModelCheck check : mChecks) {
            if (realCheckCount >= 6)
                break;
            String url = check.getCheckUrl();

            OkHttpClient okHttpClient = new OkHttpClient();
            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9")
                    .addHeader("Accept-Encoding", "gzip")
                    .addHeader("Accept-Language", "zh-CN,zh;q=0.9")
                    .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.130 Safari/537.36")
                    .get()
                    .build();
            Call call = okHttpClient.newCall(request);
            Response response = null;
            try {
                // execute blocks this background thread until the response arrives; any failure
                // jumps to the catch and skips that sample.
                response = call.execute();

                String _200 = "";
                // Because Accept-Encoding is set explicitly, OkHttp leaves the body compressed, so
                // a gzip response is unzipped by hand here.
                String encoding = response.header("Content-Encoding");
                InputStream is;
                if (encoding != null && encoding.contains("gzip")) {
                    is = response.body().byteStream();
                    is = new GZIPInputStream(is);
                    // The unzipped bytes are decoded as UTF-8 whatever charset the server
                    // declares.
                    _200 = encodeConvert(is, "UTF-8");
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    _200 = response.body().string();
                }
                try {
                    // The non-gzip branch has already read the body through string(), and closing
                    // here releases the connection in both branches.
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mSearchEngine == 1) {
                    LogUtil.writeLog("checkCopy_360_2_" + mChapterId, _200);
                    // The rate-limit notice ends the pass at once and returns the matches counted
                    // so far.
                    if (_200.contains("亲，系统检测到您操作过于频繁。")) {
                        return realCheckCount;
                    }

                    // Keeps only the result list, from its opening tag up to the start of its last
                    // item. A page with no result list becomes empty and scores zero.
                    int startSubIndex = _200.indexOf("<ul class=\"result\"");
                    if (startSubIndex > 0) {
                        _200 = _200.substring(startSubIndex);
                        int endIndex = _200.lastIndexOf("<li class=\"res-list\"");

                        if (endIndex > 0) {
                            _200 = _200.substring(0, endIndex);
                        }
                    } else {
                        _200 = "";
                    }
                    if (_200.contains("亲，系统检测到您操作过于频繁。"))
                        return realCheckCount;
                } else {
                    LogUtil.writeLog("checkCopy_sogou_2_" + mChapterId, _200);
                    // Keeps the text from the result-count header up to the pagination link.
                    // Without that header the page is treated as empty.
                    int index = _200.indexOf("搜狗已为您找到");
                    if (index > 0) {
                        _200 = _200.substring(index);
                        index = _200.indexOf("<a id=\"sogou_page");
                        if (index > 0) {
                            _200 = _200.substring(0, index);
                        }
                    } else {
                        _200 = "";
                    }
                    // Narrows further to the results block before the right-hand column, then cuts
                    // everything from the page bar onward.
                    index = _200.indexOf("<div class=\"results\"");
                    if (index > 0) {
                        _200 = _200.substring(index);
                        index = _200.indexOf("div class=\"right\"");
                        if (index > 0) {
                            _200 = _200.substring(0, index);
                        }
                    }
                    index = _200.indexOf("id=\"pagebar_container\"");
                    if (index > 0) {
                        _200 = _200.substring(0, index);
                    }

                    // A page with four or more translate-this-page links is scored as empty;
                    // findCountFromStr stops counting at four.
                    if (findCountFromStr(_200, "翻译此页") >= 4)
                        _200 = "";
                }

                // Stripping the same markup and punctuation as the query lets a highlighted,
                // punctuated snippet match the query as one contiguous string. It also removes the
                // dots from link hosts, which getCountFromString relies on.
                String num = deleteDots(_200);
                LogUtil.writeLog("checkCop1", num);
                int result = getCountFromString(check.getSearchContent(), num);
                check.setResult(result);
                if (check.getResult() >= 1)
                    realCheckCount++;
                LogUtil.writeLog("checkCopy", check.getSearchContent() + ",result=" + check.getResult());
                // The pause runs only after a successful query; a failed one moves straight on to
                // the next sample.
                int sleepTime = 3000;
                Thread.sleep(sleepTime);
            } catch (Exception e) {
                e.printStackTrace();
                if (response != null)
                    response.close();
            }
        }
        return realCheckCount;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        //upload result
        List<ModelUploadCheck> uploadChecks = new ArrayList<>();
        for (ModelCheck mCheck : mChecks) {
            if (mCheck.getResult() >= 1) {
                ModelUploadCheck uploadCheck = new ModelUploadCheck();
                uploadCheck.setContent(mCheck.getContent());
                // This URL embeds the unencoded query, unlike the encoded checkUrl used for the
                // request.
                String url = "https://www.sogou.com/tx?ie=utf8&pid=&query=" + mCheck.getSearchContent();
                if (mSearchEngine == 1)
                    url = "https://www.so.com/s?ie=utf-8&fr=none&src=home-sug-store&q=" + mCheck.getSearchContent();
                uploadCheck.setCheckUrl(url);
                uploadChecks.add(uploadCheck);
            }
        }
        LogUtil.writeLog("checkCopy", "onPostExecute,mChecks.count=" + mChecks.size() + ",uploadChecks.count=" + uploadChecks.size());
        LogUtil.writeLog("checkCopy", "use time=" + (System.currentTimeMillis() - mStartTime) / 1000);
        // Nothing is uploaded when no sample matched, and the listener only logs the server's
        // reply.
        if (uploadChecks.size() >= 1)
            HttpUploadCheckCopyResult.runTask(uploadChecks, mChapterId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String result, HttpRequestBaseTask<String> helper) {
                    LogUtil.writeLog("checkCopy", "HttpUploadCheckCopyResult=" + result);
                }

                @Override
                public void responseSuccess(String result) {

                }

                @Override
                public void responseFailed(ModelHttpFailed failedModel, Object result) {

                }

                @Override
                public void responseException(Exception ex, Object result) {

                }
            });
    }

    /**
     * Counts non-overlapping occurrences of str but stops at four, which is all the caller tests
     * for; five occurrences return 4.
     */
    private int findCountFromStr(String _200, String str) {
        int num = 0;
        int lastIndex = _200.indexOf(str, 0);
        while (lastIndex >= 0) {
            num++;
            if (num >= 4)
                break;
            lastIndex = _200.indexOf(str, lastIndex + str.length());
        }
        return num;
    }

    /**
     * Counts hits of the query in the normalised page that look like outside web results. A
     * no-results notice returns 0 at once. A hit is skipped when the nearest preceding link points
     * to one of the engine's own sections, or when the text right after it is one of the engine's
     * own suffixes.
     */
    private int getCountFromString(String search, String _200) {
        if (_200.contains("抱歉没有找到与") && _200.contains("相关的网页"))
            return 0;//not find
        if (_200.contains("抱歉未找到和") && _200.contains("相关的网页"))
            return 0;//not find
        int num = 0;
        int lastIndex = _200.indexOf(search);
        while (lastIndex > 0) {
            //find error url
            String subStr = _200.substring(0, lastIndex);
            // Hosts appear without dots because deleteDots already removed them, so the checks
            // below match forms such as newssogoucom.
            String allUrl = "<a";
            int index = subStr.lastIndexOf(allUrl);
            boolean sogou = false;
            if (index >= 0) {
                subStr = subStr.substring(index);
                if (mSearchEngine == 0) {
                    if (subStr.contains("vsogoucom")//视频
                            || subStr.contains("picsogoucom")//图片
                            || subStr.contains("newssogoucom")//新闻
                            || subStr.contains("weixinsogoucom")//公众号文章
                            || subStr.contains("mingyisogoucom")//名医门诊
                            || subStr.contains("wenwensogoucom")//问问
                            || subStr.contains("scholarsogoucom")//搜狗学术
                            || subStr.contains("baikesogoucom")//百科
                            || subStr.contains("fanyisogoucom"))//翻译此页
                        sogou = true;
                } else if (mSearchEngine == 1) {
                    if (subStr.contains("wendasocom")//问答
                            || subStr.contains("newssocom")//新闻
                            || subStr.contains("video360kancom")//视频
                            || subStr.contains("imagesocom")//图片
                            || subStr.contains("lysocom")//旅游
                            || subStr.contains("baikesocom")//百科
                            || subStr.contains("wenkusocom")//文库
                            || subStr.contains("softsocom")//软件
                            || subStr.contains("fanyisocom")//翻译
                            || subStr.contains("musicsocom"))//音乐
                        sogou = true;
                }
            }
            // Cutting past the hit lets startsWith inspect what directly follows it, and lets the
            // next indexOf find the following occurrence. Example: a hit followed by the
            // watch-online suffix is not counted.
            _200 = _200.substring(lastIndex + search.length());
            if (!sogou && !_200.startsWith("的相关内容")
                    && !_200.startsWith("的更多内容")
                    && !_200.startsWith("更多内容")
                    && !_200.startsWith("在线观看")
                    && !_200.startsWith("_搜狗图片")
                    && !_200.startsWith("搜狗图片")
                    && !_200.startsWith("_搜狗知识")
                    && !_200.startsWith("搜狗知识")
                    && !_200.startsWith("_百度搜索")
                    && !_200.startsWith("_去百度知道提问")
                    && !_200.startsWith("</span><spanclass=\"txt\">相关问题>")
                    && !_200.startsWith("<spanclass=\"txt\">相关问题>")
                    && !_200.startsWith("</div>"))
                num++;
            lastIndex = _200.indexOf(search);
        }
        return num;
    }

    /**
     * execute no block task at multi task condition
     */
    public void executeMyExecutor(Object... params) {
        // The shared thread pool lets several chapter checks run in parallel instead of queuing on
        // the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Reads the stream in 1024-byte chunks until read reports no more data. It then decodes all
     * the bytes at once, so multibyte characters split across chunks stay intact. The caller
     * closes the stream.
     */
    protected String encodeConvert(InputStream in, String encodeStr) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count = 0;
        while ((count = in.read(buffer, 0, 1024)) > 0) {
            outStream.write(buffer, 0, count);
        }
        byte[] dataByte = outStream.toByteArray();
        String str = new String(dataByte, encodeStr);
        return str;
    }

    /**
     * Removes highlight tags and markers, line breaks, full-width and ASCII spaces, and common
     * Chinese and ASCII punctuation, so query and page text compare without them. Example:
     * "你好，世界！" becomes "你好世界".
     */
    private String deleteDots(String sourceContent) {
        sourceContent = sourceContent.replace("<em>", "");
        sourceContent = sourceContent.replace("</em>", "");
        sourceContent = sourceContent.replace("<!--red_beg-->", "");
        sourceContent = sourceContent.replace("<!--red_end-->", "");
        sourceContent = sourceContent.replace("\r\n", "");
        sourceContent = sourceContent.replace("\n", "");
        sourceContent = sourceContent.replace("　", "");
        sourceContent = sourceContent.replace(" ", "");
        sourceContent = sourceContent.replace("！", "");
        sourceContent = sourceContent.replace("（", "");
        sourceContent = sourceContent.replace("）", "");
        sourceContent = sourceContent.replace("；", "");
        sourceContent = sourceContent.replace("：", "");
        sourceContent = sourceContent.replace("，", "");
        sourceContent = sourceContent.replace("？", "");
        sourceContent = sourceContent.replace("!", "");
        sourceContent = sourceContent.replace("(", "");
        sourceContent = sourceContent.replace(")", "");
        sourceContent = sourceContent.replace(";", "");
        sourceContent = sourceContent.replace(":", "");
        sourceContent = sourceContent.replace(",", "");
        sourceContent = sourceContent.replace(".", "");
        sourceContent = sourceContent.replace("?", "");
        sourceContent = sourceContent.replace("“", "");
        sourceContent = sourceContent.replace("”", "");
        sourceContent = sourceContent.replace("、", "");
        sourceContent = sourceContent.replace("。", "");
        sourceContent = sourceContent.replace("…", "");
        sourceContent = sourceContent.replace("《", "");
        sourceContent = sourceContent.replace("》", "");
        return sourceContent;
    }
}
