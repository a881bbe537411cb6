package com.torteria.tvbox.common;

import android.content.Context;
import android.text.TextUtils;

import androidx.media3.common.util.Util;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Language codes as the middleware and the settings use them: ISO 639-2 three-letter codes, "und"
 * when unknown.
 */
public abstract class LangUtils
{
	/**
	 * The language of the user interface, from the context's configuration when one is given.
	 */
	public static String currentLanguage(Context context)
	{
		final Locale locale = (context != null) ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
		return toIso3(locale.getLanguage());
	}

	/**
	 * The lang parameter of middleware calls: the interface language, then (withTracks) the
	 * preferred audio and subtitle languages, without repeats or "und", joined by commas.
	 */
	public static String buildLanguageParam(String language, String firstTrackLanguage, String secondTrackLanguage, boolean withTracks)
	{
		final Set<String> languages = new LinkedHashSet<>();
		addLanguage(languages, language);
		if (withTracks)
		{
			addLanguage(languages, firstTrackLanguage);
			addLanguage(languages, secondTrackLanguage);
		}
		return languages.isEmpty() ? "und" : TextUtils.join(",", languages);
	}

	/**
	 * Track languages to try, in order: audio, subtitles, then the interface language (unless
	 * tracksOnly).
	 */
	public static Set<String> languageCandidates(String language, String audioLanguage, String subtitleLanguage, boolean tracksOnly)
	{
		final Set<String> languages = new LinkedHashSet<>();
		addLanguage(languages, audioLanguage);
		addLanguage(languages, subtitleLanguage);
		if (!tracksOnly) addLanguage(languages, language);
		return languages;
	}

	/**
	 * The name of a language code in the interface language, or the code itself when unknown. The
	 * names are kept under the two-letter code where a language has one.
	 */
	public static String getLanguageDisplayName(Context context, String language)
	{
		if (TextUtils.isEmpty(language)) return "";
		final Locale locale = (context != null) ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
		final String name = new Locale(Util.normalizeLanguageCode(language)).getDisplayLanguage(locale);
		if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(language)) return language;
		return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}

	private static void addLanguage(Set<String> languages, String language)
	{
		if (!TextUtils.isEmpty(language) && !"und".equals(language)) languages.add(toIso3(language));
	}

	private static String toIso3(String language)
	{
		if (TextUtils.isEmpty(language)) return "und";
		if (language.length() == 3) return language.toLowerCase(Locale.ROOT);
		try
		{
			return new Locale(language).getISO3Language();
		}
		catch (MissingResourceException e)
		{
			return language;
		}
	}
}
