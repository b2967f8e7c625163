/*
 * Persists three small settings, each in its own SharedPreferences file: a position string, a sort
 * flag and a first-country-selection marker. Each save and get pair repeats the same file name and
 * key literals, so renaming one side alone would make the getter fall back to its default. Saves
 * use commit(), whose success result is ignored.
 */
package com.mm.logic.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置工具类. 
 *
 */
public class PreferenceUtils
{

    /**
     * 保存内存位置.
     *
     * @param context  上下文
     * @param vehicleAndPosition  位置
     */
    public static void saveInMemoryPosition(Context context, String vehicleAndPosition)
    {
        String inMemePostionPreferenceName = "in_memory_position";
        String keyName = "Position";
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences sharedPre = context.getSharedPreferences(inMemePostionPreferenceName, 0);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString(keyName, vehicleAndPosition);
        // commit() writes synchronously before returning, unlike apply().
        editor.commit();
    }
    
    /**
     *  保存是否排序.
     * 
     * @param context  上下文
     * @param sort  是否排序
     */
    public static void saveSortConfig(Context context, boolean sort)
    {
        // saveSortConfig and getSortConfig must both use the "dss_config" file with key "sort".
        String inMemePostionPreferenceName = "dss_config";
        String keyName = "sort";
        SharedPreferences sharedPre = context.getSharedPreferences(inMemePostionPreferenceName, 0);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean(keyName, sort);
        editor.commit();
    }
    
    /**
     *  获取排序设置.
     * 
     * @param context  上下文
     * @return boolean
     */
    public static boolean getSortConfig(Context context)
    {
        String inMemePostionPreferenceName = "dss_config";
        String keyName = "sort";
        SharedPreferences sharedPre = context.getSharedPreferences(inMemePostionPreferenceName, 0);
        
        // Returns false until saveSortConfig has stored a value.
        return sharedPre.getBoolean(keyName, false);
    }
    
    /**
     *  获取保存的内存位置.
     * 
     * @param context Context
     * @return String
     */
    public static String getInMemoryPosition(Context context)
    {
        String inMemePostionPreferenceName = "in_memory_position";
        String keyName = "Position";
        SharedPreferences sharedPre = context.getSharedPreferences(inMemePostionPreferenceName, 0);
        // An empty string means no position has been saved yet.
        return sharedPre.getString(keyName, "");
    }
    
    /**
     * 保存是否首次选择国家.
     * 
     * @param context 上下文
     * @param userInfo 保存的值
     */
    public static void saveFirstSelectCountry(Context context, String userInfo)
    {
        String inMemePostionPreferenceName = "is_first_select_country";
        String afterChangePWSelectCountryName = "isFirstSelectCountry";
        SharedPreferences sharedPre = context.getSharedPreferences(inMemePostionPreferenceName, 0);
        SharedPreferences.Editor editor = sharedPre.edit();
        // The value is stored as a string, not a boolean, and getFirstSelectCountry returns it
        // unchanged.
        editor.putString(afterChangePWSelectCountryName, userInfo);
        editor.commit();
    }
    
    /**
     * 获取是否首次选择国家.
     * 
     * @param context 上下文
     * @return String
     */
    public static String getFirstSelectCountry(Context context)
    {
        String inMemePostionPreferenceName = "is_first_select_country";
        String afterChangePWSelectCountryName = "isFirstSelectCountry";
        SharedPreferences sharedPre = context.getSharedPreferences(inMemePostionPreferenceName, 0);
        // Returns an empty string until saveFirstSelectCountry has run.
        return sharedPre.getString(afterChangePWSelectCountryName, "");
    }
    
    
}
