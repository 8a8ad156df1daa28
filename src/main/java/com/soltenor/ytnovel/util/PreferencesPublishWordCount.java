/*
 * A lazily created singleton over the private SharedPreferences file "publishWordCount". It gives
 * typed reads with fixed or caller defaults, and put and remove write one key at a time through
 * apply. It has no clear or key check, unlike the other wrappers.
 */
package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesPublishWordCount {
	private static final String PREFERENCES_NAME="publishWordCount";
	private static PreferencesPublishWordCount mInstance;
	private SharedPreferences mPreferences;
	private static final String TAG="PreferencesUtils";
	
	private PreferencesPublishWordCount(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Locks on the class only while the instance is still null. Only the first context passed
	 * opens the preferences file.
	 */
	public static PreferencesPublishWordCount getInstance(Context context) {
		if (mInstance == null) {
			synchronized (PreferencesPublishWordCount.class) {
				if (mInstance == null) {
					mInstance = new PreferencesPublishWordCount(context);
				}
			}
		}
		return mInstance;
	}
	
	public  String getString(String key){
    	String result;
    	// Missing strings read as "".
    	result = mPreferences.getString(key, "");
    	return result;
    }
    
    public  String getString(String key,String defaultValue){
    	String result;
    	result = mPreferences.getString(key, defaultValue);
    	return result;
    }
    
    public  boolean getBoolean(String key){
    	boolean result;
    	result = mPreferences.getBoolean(key, false);
    	return result;
    }
    
    public  boolean getBoolean(String key,boolean defaultValue){
    	boolean result;
    	result = mPreferences.getBoolean(key, defaultValue);
    	return result;
    }
    
    public  float getFloat(String key){
    	float result;
    	// A missing float reads as 0.6f. Missing ints and longs below read as 0.
    	result = mPreferences.getFloat(key, 0.6f);
    	return result;
    }
    
    public  float getFload(String key,float defaultValue){
    	float result;
    	result = mPreferences.getFloat(key, defaultValue);
    	return result;
    }
    
    public  int getInt(String key){
    	int result;
    	result = mPreferences.getInt(key, 0);
    	return result;
    }
    
    public  int getInt(String key,int defaultValue){
    	int result;
    	result = mPreferences.getInt(key, defaultValue);
    	return result;
    }
    
    public  long getLong(String key){
    	long result;
    	result = mPreferences.getLong(key, 0);
    	return result;
    }
    
    public  long getLong(String key,long defaultValue){
    	long result;
    	result = mPreferences.getLong(key, defaultValue);
    	return result;
    }
    
    public  void putString(String key, String value) {
    	// apply makes the value readable in memory at once and saves it to disk later, so no
    	// success result is returned.
    	mPreferences.edit().putString(key, value).apply();
    }
    
    public  void putBoolean(String key,boolean value){
    	mPreferences.edit().putBoolean(key, value).apply();
    }
    
    public  void putFloat(String key,float value){
    	mPreferences.edit().putFloat(key, value).apply();
    }
    
    public  void putLong(String key,long value){
    	mPreferences.edit().putLong(key, value).apply();
    }

    public  void putInt(String key,int value){
    	mPreferences.edit().putInt(key, value).apply();
    }
    
    public  void remove(String key){
    	// Deletes only the given key, and a later getter returns its default for it.
    	mPreferences.edit().remove(key).apply();
    }
}
