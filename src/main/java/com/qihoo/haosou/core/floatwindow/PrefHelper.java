/*
 * Reads and writes small boolean, int, long and string settings in two stores: the "float_pref"
 * SharedPreferences file and a JSON object kept in "float_status.json" through FileStorage.
 * Getters return the caller's default when the key is absent or the read fails. Each *ToFile write
 * loads the whole JSON text, replaces one key and writes the full object back, so the file holds
 * one flat object of named values.
 */
package com.qihoo.haosou.core.floatwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.qihoo.haosou.msearchpublic.util.FileStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefHelper {
    /**
     * MODE_MULTI_PROCESS exists from Honeycomb on and makes getSharedPreferences reload the file
     * when another process has changed it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static SharedPreferences getPrefs( Context context){
        return context.getSharedPreferences("float_pref", Context.MODE_MULTI_PROCESS );
    }

    public static boolean getBoolean( Context context, String key , boolean defValue){
        SharedPreferences prefs = getPrefs( context );
        try {
            // A value stored under this key with another type throws ClassCastException, which is
            // swallowed so defValue comes back.
            defValue = prefs.getBoolean(key, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static boolean getBooleanFromFile(Context c, String name, boolean defValue){
        FileStorage storage = new FileStorage( c );
        String str = storage.read("float_status.json");
        // Empty content skips parsing, and unparsable JSON is printed; both return defValue, while
        // optBoolean also accepts the strings "true" and "false".
        if(!str.equals("")){
            try{
                JSONObject mJsonObject = new JSONObject( str );
                if(mJsonObject.has(name)){
                    defValue = mJsonObject.optBoolean( name , defValue );
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * commit writes synchronously; unlike putInt, putString and putLong, failures here are caught
     * and only printed.
     */
    public static void putBoolean( Context context, String key, boolean value ){
        try {
            SharedPreferences prefs = getPrefs( context );
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean( key , value);
            edit.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void putBooleanToFile(Context c, String name, boolean bool){
        FileStorage storage = new FileStorage( c );
        String str = storage.read("float_status.json");
        try{
            // Empty content starts from an empty object, so the first write creates the file's
            // object.
            if(str.equals("")){
                str = "{}";
            }
            JSONObject mJsonObject = new JSONObject( str );
            if(mJsonObject.has(name)){
                mJsonObject.remove(name);
            }

            mJsonObject.put( name, bool);
            storage.write("float_status.json", mJsonObject.toString());
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public static int getInt( Context context, String key , int defValue){
        SharedPreferences prefs = getPrefs( context );
        try {
            defValue = prefs.getInt(key, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static int getIntFromFile(Context c, String name, int defValue){
        FileStorage storage = new FileStorage( c );
        String str = storage.read("float_status.json");
        if(!str.equals("")){
            try{
                JSONObject mJsonObject = new JSONObject( str );
                if(mJsonObject.has(name)){
                    // optInt coerces numbers and numeric strings, e.g. 3.7 or "3" both give 3; a
                    // non-numeric value falls back to defValue.
                    defValue = mJsonObject.optInt( name , defValue );
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * No exception handling here: any failure from the editor reaches the caller.
     */
    public static void putInt( Context context, String key,  int value )
    {
        SharedPreferences prefs = getPrefs( context );
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt( key , value );
        edit.commit();
    }

    public static void putIntToFile(Context c, String name, int value){
        FileStorage storage = new FileStorage( c );
        String str = storage.read("float_status.json");
        try{
            if(str.equals("")){
                str = "{}";
            }
            JSONObject mJsonObject = new JSONObject( str );
            if(mJsonObject.has(name)){
                mJsonObject.remove(name);
            }

            mJsonObject.put( name, value);
            storage.write("float_status.json", mJsonObject.toString());
        }catch(JSONException e){
            e.printStackTrace();
        }
    }


    public static String getString( Context context, String key , String defValue){
        SharedPreferences prefs = getPrefs( context );
        try {
            defValue = prefs.getString(key, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static void putString( Context context, String key, String value ){
        SharedPreferences prefs = getPrefs( context );
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString( key , value);
        edit.commit();
    }

    public static long getLong(Context context, String key, long defValue){
        SharedPreferences prefs = getPrefs( context );
        try {
            defValue = prefs.getLong(key, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    public static void putLong(Context context, String key, long value){
        SharedPreferences prefs = getPrefs( context );
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }
}
