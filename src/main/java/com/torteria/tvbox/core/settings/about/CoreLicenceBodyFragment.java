/*
 * Shows one licence text. onCreateView lets the subclass fill labelResource and rawFile from the
 * fragment arguments. It then reads the whole raw resource as UTF-8 into a padded TextView and
 * wraps that in a ScrollView so long texts can scroll.
 */
package com.torteria.tvbox.core.settings.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The text of one licence, from a raw resource.
 */
public abstract class CoreLicenceBodyFragment extends Fragment
{
	public int labelResource = -1;
	public int rawFile = -1;

	/** Reads labelResource and rawFile from the arguments */
	public abstract void readArguments(Bundle arguments);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (getArguments() != null) readArguments(getArguments());
		final TextView text = new TextView(requireContext());
		text.setPadding(32, 32, 32, 32);
		// The -1 default means no file, so nothing is read unless readArguments set a positive
		// resource id.
		if (rawFile > 0)
		{
			try (InputStream in = getResources().openRawResource(rawFile))
			{
				text.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			catch (Exception e)
			{
				// Any read or decode failure leaves the text empty instead of failing the screen.
				text.setText(null);
			}
		}
		final ScrollView scroll = new ScrollView(requireContext());
		scroll.addView(text);
		return scroll;
	}
}
