/*
 * Resolves the app's display language from the "key_app_locale" preference and applies it to
 * Android contexts. Construction runs initLocale at once. initLocale maps the stored value, or the
 * device language when that value is "system" or empty, to an ELangs entry. It then fills in
 * missing preferences and hands the language code to MetaDataManager. setLocale and setNewLocale
 * then wrap a Context in that language through updateResources, and callers must use the Context
 * they return.
 */
package tv.caldalin.android.lime.mobile.managers

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import android.util.Log

import java.util.Locale

import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.enums.ELangs
import tv.caldalin.android.lime.mobile.enums.IEnumUtils
import tv.caldalin.android.lime.mobile.utils.LanguageUtility
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.smartplayer.enums.EAppVariant

class LocaleManager(val context: Context) {
    private val logTag = "LocaleManager"

    init {
        initLocale()
    }

    /**
     * Returns the raw stored value, which may be "system" rather than a language code;
     * DEFAULT_LANG is used only when the key is absent.
     */
    fun getLanguage(): String {
        val prefs = PreferenceUtils.getPrefs(context)
        return prefs.getString("key_app_locale", BaseBuildConfigConstants.DEFAULT_LANG)!!
    }

    fun setLocale(c: Context): Context {
        Log.d(logTag, "setLocale")
        // Lowercasing only serves the "system" test below; in the else branch the stored value is
        // passed on unchanged.
        @Suppress("DEPRECATION")
        val lang = getLanguage().lowercase()
        return if (lang.contentEquals("system")) {
            // In "system" mode the language is read from the manager's own context resources, not
            // from c.
            updateResources(c, getLocale(context.resources).language)
        } else {
            updateResources(c, getLanguage())
        }
    }

    fun setNewLocale(c: Context, language: String): Context {
        Log.d(logTag, "setNewLocale $language")
        // Stored first, so a later setLocale or initLocale picks up the same language.
        persistLanguage(language)
        return updateResources(c, language)
    }

    private fun persistLanguage(langKey: String) {
        Log.d(logTag, "persistLanguage $langKey")
        PreferenceUtils.putString("key_app_locale", langKey)
    }

    private fun updateResources(context: Context, lang: String): Context {
        Log.d(logTag, "updateResources $lang")
        var mContext = context
        // Only the language part is set, so the locale carries no country; Locale.setDefault also
        // changes the process-wide default used for formatting, not just these resources.
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val res = mContext.resources
        val configuration = res.configuration
        val newConfiguration = Configuration(configuration)
        // From API 17 the original resources stay untouched and a new configuration context is
        // returned. On older releases the resources are changed in place and the same context
        // comes back.
        if (LanguageUtility.isAtLeastVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            newConfiguration.setLocale(locale)
            mContext = context.createConfigurationContext(newConfiguration)
        } else {
            @Suppress("DEPRECATION")
            newConfiguration.locale = locale
            @Suppress("DEPRECATION")
            res.updateConfiguration(newConfiguration, res.displayMetrics)
        }
        return mContext
    }

    fun getLocale(res: Resources): Locale {
        val config = res.configuration
        // From API 24 a configuration holds a locale list, and its first entry is the primary one.
        @Suppress("DEPRECATION")
        val locale = if (LanguageUtility.isAtLeastVersion(Build.VERSION_CODES.N)) config.locales[0] else config.locale
        Log.d(logTag, "getLocale $locale")
        return locale
    }

    fun initLocale() {
        val prefs = PreferenceUtils.getPrefs(context)
        val defaultLang = BaseBuildConfigConstants.DEFAULT_LANG
        Log.d(logTag, "initLocale defaultLang:$defaultLang")
        val strLocale = prefs.getString("key_app_locale", defaultLang)
        Log.d(logTag, "initLocale strLocale:$strLocale")
        // Resolution order: "system" or empty picks a language from the device, and the NEJ
        // variant always gets CS. Any other value is parsed as an ELangs name ignoring case, and a
        // parse failure falls back to EN.
        val lang: ELangs = try {
            if ("system".equals(strLocale, true) || TextUtils.isEmpty(strLocale)) {
                if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.NEJ) {
                    ELangs.CS
                } else {
                    val systemLang = getLocale(context.resources).language
                    Log.d(logTag, "initLocale systemLang:$systemLang")
                    // Example: device language "de" picks the first entry of this variant whose
                    // locale language is "de", ignoring case; with no such entry EN is used.
                    ELangs.getLangsByVariant(BaseBuildConfigConstants.APP_VARIANT).find {
                        it.locale.language.equals(
                            systemLang,
                            true
                        )
                    } ?: ELangs.EN
                }
            } else {
                IEnumUtils.valueOfIgnoreCase(ELangs::class.java, strLocale) as ELangs
            }
        } catch (e: IllegalStateException) {
            ELangs.EN
        } catch (e: IllegalArgumentException) {
            ELangs.EN
        }
        Log.d(logTag, "lang:${lang.getName()}")
        // Both locale writes below replace the key only while it still equals DEFAULT_LANG, so a
        // value chosen earlier through setNewLocale is left as is.
        val prefsEditor = prefs.edit()

        // set tv lang for NEJ while the default lang is stored
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.NEJ && prefs.getString("key_app_locale", defaultLang) == defaultLang) {
            prefsEditor.putString("key_app_locale", lang.locale.language).apply()
        }

        // set audio lang if none is stored
        if (TextUtils.isEmpty(prefs.getString("key_app_audio_track", ""))) {
            // The audio track preference is seeded with the resolved language code only when it is
            // empty.
            prefsEditor.putString(
                "key_app_audio_track",
                lang.locale.language
            ).apply()
        }

        if (prefs.getString("key_app_locale", defaultLang) == defaultLang) {
            prefsEditor.putString("key_app_locale", lang.locale.language).apply()
        }
        // MetaDataManager receives the resolved code even when no preference was written.
        MetaDataManager.setLanguage(lang.locale.language)
    }
}
