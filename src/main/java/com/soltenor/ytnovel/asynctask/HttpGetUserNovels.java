/*
 * Loads one page of a user's novels, optionally filtered by author id and openId, and decodes two
 * parts of the response. The "value" list becomes ModelBook objects sent to the listener. The
 * optional "audioBooks" list is kept on the task. The listener is given the task as well, so it
 * can read getAudioBooks during the callback.
 */
package com.soltenor.ytnovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserNovels extends HttpRequestBaseTask<List<ModelBook>> {
	
	/**
	 * Filled in parseJson before the listener is called. It stays null if "audioBooks" is missing
	 * or fails to decode.
	 */
	private List<ModelAudioBook> audioBooks;
	public static void runTask(int page, int size, int authorId, String openId,  OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetUserNovels task = new HttpGetUserNovels();
		task.getUrlParameters().put("page", ""+page);
		task.getUrlParameters().put("size", ""+size);
		// An authorId of zero or less means no author filter; a positive one is sent under the
		// "userId" key.
		if (authorId > 0) {
			task.getUrlParameters().put("userId", ""+authorId);
		}
		if (openId != null) {
			task.getUrlParameters().put("openId", openId);
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE+"/BestNovel/v3/getUserNovelsV1.php";
	}

	@Override
    protected void parseJson(JSONObject jObject) throws JSONException {
		String value = jObject.getString("value");
		Type type = new TypeToken<List<ModelBook>>() {
        }.getType();
		Gson gson = new Gson();
		// Not inside a try block, so a missing "value" throws JSONException out of parseJson
		// before the listener runs.
		List<ModelBook> array = gson.fromJson(value, type);
		for (ModelBook modelBook : array) {
			modelBook.setLocalBook(false);
		}

		// The audio list is optional, so its errors are only printed and the books are still
		// delivered.
		try {
            type = new TypeToken<List<ModelAudioBook>>() {
            }.getType();
            audioBooks = gson.fromJson(jObject.getString("audioBooks"), type);
        }catch (Exception e) {
            e.printStackTrace();
        }
    	if (mListener != null) {
    		mListener.responseSuccess(array, this);
    	}
	}

	public List<ModelAudioBook> getAudioBooks() {
        return audioBooks;
    }

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
