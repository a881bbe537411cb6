/*
 * Builds a display name for a media3 TrackGroup's language. The language tag is cut to its primary
 * code and lowercased, placeholder codes map to app strings, and every other code goes to the
 * common LangUtils display-name lookup.
 */
package com.torteria.tvbox.player.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.media3.common.TrackGroup;

import java.util.Locale;

import mv.medianet.app.android.R;

public abstract class LangUtils
{
	public static String getLanguageName(TrackGroup trackGroup, Context context) {
		String language = null;
		if (trackGroup != null) {
			// Each format with a non-empty tag overwrites language, so the last such format in the
			// group decides the result.
			for (int i = 0; i < trackGroup.length; i++) {
				final String languageFormat = trackGroup.getFormat(i).language;
				if (!TextUtils.isEmpty(languageFormat)) {
					// Longer than a bare language code: keep only the part before the first '-'
					if (languageFormat.length() > 3) {
						// For example "en-US" gives "en". An "xx" primary code clears language,
						// and the empty check below then turns it into "und".
						String[] langs = languageFormat.split("-");
						if (langs.length > 0) {
							language = langs[0].toLowerCase(Locale.ROOT);
						}
						if ("xx".equals(language))
							language = null;
					} else {
						language = languageFormat.toLowerCase(Locale.ROOT);
					}
				}
			}
		}
		if (TextUtils.isEmpty(language))
			language = "und";
		if (language.equals("ger"))
			language = "de";

		if (context != null) {
			if (language.equals("und") || language.equals("mis") || language.equals("nol"))
				return context.getString(R.string.lang_und);
			else if (language.equals("mul"))
				return context.getString(R.string.lang_mul);
			else if (language.equals("qaa") || language.equals("org"))
				return context.getString(R.string.lang_qaa);
		}
		return com.torteria.tvbox.common.LangUtils.getLanguageDisplayName(context, language);
	}
}
