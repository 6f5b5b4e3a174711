/*
 * Holds app-wide string values in two places: an in-memory map that lasts only as long as the
 * process, and a private SharedPreferences file named "SaveData2" for values that must survive a
 * restart. One shared instance is reached through getInstance. Only the overload taking a Context
 * attaches one; without it, saveData does nothing and loadData returns an empty string. The URL
 * prefix that MainView checks links against is kept here as a plain field.
 */
package com.norletro.shripm_pic_android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class AppDataManager {
    private static AppDataManager _instance = null;
    private Context _context = null;
    private String _prefix = "";

    HashMap<String, String> mapData = null;

    public AppDataManager() {
        mapData = new HashMap<String, String>();
    }

    public static AppDataManager getInstance() {
        if (_instance == null) {
            synchronized (AppDataManager.class) {
                _instance = new AppDataManager();
            }
        }
        return _instance;
    }

    /**
     * Only the call that finds no instance stores ctx. If the no-argument overload ran first, ctx
     * is ignored, and setContext must be called before persistence works.
     */
    public static AppDataManager getInstance(Context ctx) {
        if (_instance == null) {
            synchronized (AppDataManager.class) {
                _instance = new AppDataManager();
                _instance.setContext(ctx);
            }
        }
        return _instance;
    }

    public void setContext(Context context) {
        this._context = context;
    }

    public void setPrefix(String url) {
        this._prefix = url;
    }

    public String getPrefix() {
        return this._prefix;
    }

    public void putData(String key, String value) {
        mapData.put(key, value);
    }

    public String getData(String key) {
        return mapData.get(key);
    }

    /**
     * A missing key and an empty value are treated alike, so getData("k", "0") returns "0" both
     * when "k" was never put and when it was put as "".
     */
    public String getData(String key, String strDefault) {
        String strRT = mapData.get(key);

        if (strRT == null || strRT.equals(""))
            strRT = strDefault;

        return strRT;
    }

    public void saveData(String key, String value) {
        if (_context == null)
            return;

        SharedPreferences pref = _context.getSharedPreferences("SaveData2", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString(key, value);
        // commit writes synchronously and waits for the file to be written before returning.
        edit.commit();
    }

    public String loadData(String key) {
        if (_context == null) {
            return "";
        }

        SharedPreferences pref = _context.getSharedPreferences("SaveData2", Context.MODE_PRIVATE);

        // A missing key comes back as "", just as when no Context is set.
        return pref.getString(key, "");
    }
}
