/*
 * Wraps encrypted shared preferences with typed getters and one generic put. A null preferences
 * object makes every read return the default and every write do nothing.
 */
package com.torteria.tvbox.core.helper;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;

public class PCSettingsStorage{

  public final EncryptedSharedPreferences preferences;

  public PCSettingsStorage(EncryptedSharedPreferences preferences){
    this.preferences=preferences;
  }

  public final boolean getBoolean(String key,boolean defValue){
    if(preferences==null)
      return defValue;

    // The contains check returns defValue for missing keys. A failed read, such as a stored value
    // of another type, is logged and also yields defValue.
    if(preferences.contains(key)){
      try{
        return preferences.getBoolean(key,defValue);
      }
      catch(Exception e){
        Log.e("TVBoxCore","No setting?! ("+e.getMessage()+")"); //NON-NLS
      }
    }
    return defValue;
  }

  public final int getInt(String key,int defValue){
    if(preferences==null)
      return defValue;

    if(preferences.contains(key)){
      try{
        return preferences.getInt(key,defValue);
      }
      catch(Exception e){
        Log.e("TVBoxCore","No setting?! ("+e.getMessage()+")"); //NON-NLS
      }
    }
    return defValue;
  }

  public final long getLong(String key,long defValue){
    if(preferences==null)
      return defValue;

    if(preferences.contains(key)){
      try{
        return preferences.getLong(key,defValue);
      }
      catch(Exception e){
        Log.e("TVBoxCore","No setting?! ("+e.getMessage()+")"); //NON-NLS
      }
    }
    return defValue;
  }

  public final String getString(String key,String defValue){
    if(preferences==null)
      return defValue;

    if(preferences.contains(key)){
      try{
        return preferences.getString(key,defValue);
      }
      catch(Exception e){
        Log.e("TVBoxCore","No setting?! ("+e.getMessage()+")"); //NON-NLS
      }
    }
    return defValue;
  }

  /**
   * The Java type of prefValue picks the editor method. Any other object, null included, is stored
   * as its string form, so null becomes "null". Note the argument order: value first, then key.
   */
  public final void put(Object prefValue,String key){
    if(preferences==null)
      return;

    SharedPreferences.Editor editor=preferences.edit();
    if(prefValue instanceof Integer)
      editor.putInt(key,(Integer)prefValue);
    else if(prefValue instanceof Long)
      editor.putLong(key,(Long)prefValue);
    else if(prefValue instanceof Boolean)
      editor.putBoolean(key,(Boolean)prefValue);
    else if(prefValue instanceof Float)
      editor.putFloat(key,(Float)prefValue);
    else
      editor.putString(key,""+prefValue);
    // apply saves asynchronously, and later reads in this process see the new value at once.
    editor.apply();
  }
}
