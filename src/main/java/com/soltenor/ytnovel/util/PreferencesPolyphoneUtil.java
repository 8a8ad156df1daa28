/*
 * A lazily created singleton over the private SharedPreferences file "polyphone". It gives typed
 * reads with fixed or caller defaults. Unlike the other preference wrappers, every write here uses
 * commit, and getKeys returns all stored entries together.
 */
package com.soltenor.ytnovel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferencesPolyphoneUtil {
	private static final String PREFERENCES_NAME="polyphone";
    private static PreferencesPolyphoneUtil mInstance;

    private SharedPreferences mPreferences;

    private PreferencesPolyphoneUtil(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation under the class lock. The preferences file is opened with whichever
     * context arrives first.
     */
    public static  PreferencesPolyphoneUtil getInstance(Context context) {
        if (mInstance == null) {
        	synchronized (PreferencesPolyphoneUtil.class) {
				if (mInstance == null) {
					mInstance = new PreferencesPolyphoneUtil(context);
				}
			}
        }
        return mInstance;
    }
    
    public  String getString(String key){
    	String result;
    	// A missing key gives "", and the two-argument overload lets the caller choose the
    	// fallback.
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
    	// A missing float gives 0.6f, not 0.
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
    	// commit writes to disk on the calling thread before it returns. The boolean it returns is
    	// dropped, so a failed write is not reported.
    	mPreferences.edit().putString(key, value).commit();
    }
    
    public  void putBoolean(String key,boolean value){
    	mPreferences.edit().putBoolean(key, value).commit();
    }
    
    public  void putFloat(String key,float value){
    	mPreferences.edit().putFloat(key, value).commit();
    }
    
    public  void putLong(String key,long value){
    	mPreferences.edit().putLong(key, value).commit();
    }

    public  void putInt(String key,int value){
    	mPreferences.edit().putInt(key, value).commit();
    }
    
    public  void remove(String key){
    	mPreferences.edit().remove(key).commit();
    }
    
    public  void clear(){
    	// Wipes every entry in this file synchronously.
    	mPreferences.edit().clear().commit();
    }
    
    /**
     * Returns every key and value from getAll, which is the only way these wrappers offer to list
     * what is stored.
     */
    public  Map<String,?> getKeys(){
    	return mPreferences.getAll();
    }
    
    public  boolean containKey(String key){
    	return mPreferences.contains(key);
    }
}
