/*
 * Reads and writes typed user settings through PCSettingsStorage, building keys from channel ids,
 * profile ids or fixed names. Getters return fixed fallbacks when a value is absent. Some setters
 * compare with the stored value first and write only on a change.
 */
package com.torteria.tvbox.core.helper;

import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.torteria.tvbox.core.CoreApplication;

import java.util.ArrayList;

public class PCSettings{

  public final PCSettingsStorage storage;

  public PCSettings(EncryptedSharedPreferences settings){
    this.storage=new PCSettingsStorage(settings);
  }

  /**
   * The key is built from the channel id, for example channelLanguageKey_42 for primary on channel
   * 42; an empty string means no language is stored.
   */
  public final String getChannelLanguage(boolean isPrimary,long chId){
    String lang;
    String key=(isPrimary?"channelLanguageKey":"channelSubtLanguageKey")+"_"+chId; //NON-NLS
    lang=storage.getString(key,""); //NON-NLS
    return lang;
  }

  /**
   * Returns null, never an empty list, when the active profile id is Integer.MAX_VALUE, when
   * nothing is stored or when no entry parses.
   */
  public final ArrayList<Long> getFavoriteChannels(){
    int currentProfileId=CoreApplication.instance.profileManager.getActiveProfile().profileId;
    if(currentProfileId==Integer.MAX_VALUE)
      return null;

    String currentProfileIdReplaceable="$1"; //always $1 //NON-NLS
    String key="favoritesList["+currentProfileIdReplaceable+"]"; //NON-NLS
    // For profile 5 the key becomes favoritesList[5].
    key=key.replace(currentProfileIdReplaceable,String.valueOf(currentProfileId));

    String favoritesListStr=storage.getString(key,null);
    if(favoritesListStr==null)
      return null;
    String[] strChIds=favoritesListStr.split(";"); //NON-NLS
    if(strChIds.length==0)
      return null;

    ArrayList<Long> chIds=new ArrayList<>();
    // Entries that do not parse are skipped: "12;x;7" yields [12, 7].
    for(String strChId:strChIds)
      try{
        chIds.add(Long.valueOf(strChId));
      }catch(NumberFormatException ignored){}
    if(chIds.isEmpty())
      return null;

    return chIds;
  }

  public final boolean isInvertChannelZapping(){
    return storage.getBoolean("invertForChanZapping",true);
  }

  /**
   * Long.MAX_VALUE stands for no channel. It is returned for a negative profile id, for
   * Integer.MAX_VALUE and when nothing is stored.
   */
  public final long getLastViewedChannel(int profileId){
    long chId=Long.MAX_VALUE;
    if(profileId>=0&&profileId!=Integer.MAX_VALUE){
      String key="lastViewedChannel_"+profileId; //NON-NLS
      chId=storage.getLong(key,Long.MAX_VALUE);
    }
    return chId;
  }

  public final String getAudioLanguage(boolean isPrimary){
    String audioLang;
    String key=isPrimary?"primaryAudioLanguage":"secondaryAudioLanguage"; //NON-NLS
    audioLang=storage.getString(key,"");
    // An empty or missing value becomes "und".
    if(TextUtils.isEmpty(audioLang))
      audioLang="und"; //NON-NLS
    return audioLang;
  }

  public final boolean isWarnBadBandwidth(){
    return storage.getBoolean("warnBadBandwidth",false); //NON-NLS
  }

  /**
   * True only when the registered flag is set and the stored account id equals actualAccountId; a
   * missing id reads as -1.
   */
  public final boolean isFcmTokenRegisteredFor(long actualAccountId){
    boolean registeredFcmToken=storage.getBoolean("fcmTokenRegistered",false); //NON-NLS
    if(registeredFcmToken){
      long lastFcmTokenUserId=storage.getLong("fcmTokenUserId",-1L); //NON-NLS
      if(lastFcmTokenUserId==actualAccountId)
        return true;
    }
    return false;
  }

  public final void setChannelLanguage(long chId,String lang,boolean isPrimary){
    String key=(isPrimary?"channelLanguageKey":"channelSubtLanguageKey")+"_"+chId; //NON-NLS
    storage.put(lang,key);
  }

  public final void setAudioLanguage(boolean isPrimary,String lang){
    String key=isPrimary?"primaryAudioLanguage":"secondaryAudioLanguage"; //NON-NLS
    storage.put(lang,key);
  }

  /**
   * The write is skipped when the value already matches; a missing key counts as false.
   */
  public final void setHorizontalEpg(boolean value){
    boolean horizontalEpg=storage.getBoolean("horizontalEpg",false); //NON-NLS
    if(value==horizontalEpg)
      return;
    storage.put(value,"horizontalEpg"); //NON-NLS
  }

  public final void setMosaicEpg(boolean value){
    boolean mosaicEpg=storage.getBoolean("mosaicEpg",false); //NON-NLS
    if(value==mosaicEpg)
      return;
    storage.put(value,"mosaicEpg"); //NON-NLS
  }

  /**
   * Each of the four values is written only when it differs from the stored one. A null argument
   * never equals the stored string, so it is always written, as an empty string.
   */
  public final void saveAuthTokens(String token,String tokenType,String refreshToken,String clientId){
    String currentToken=storage.getString("token","") ,
        currentTokenType=storage.getString("tokenType","") ,
        currentRefreshToken=storage.getString("refreshToken","") ,
        currentClientId=storage.getString("clientId",""); //NON-NLS

    if(!currentToken.equals(token))storage.put(token!=null?token:"","token"); //NON-NLS
    if(!currentTokenType.equals(tokenType))storage.put(tokenType!=null?tokenType:"","tokenType"); //NON-NLS
    if(!currentRefreshToken.equals(refreshToken))
      storage.put(refreshToken!=null?refreshToken:"","refreshToken"); //NON-NLS
    if(!currentClientId.equals(clientId))storage.put(clientId!=null?clientId:"","clientId"); //NON-NLS
  }
}
