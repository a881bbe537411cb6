package com.torteria.tvbox.core.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mv.medianet.app.android.R;

/**
 * The EPG apps page: its content and footer show while the first app is selected.
 */
public class AppsFragment extends Fragment
{
	public View contentView = null;
	public View footerView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.tv_fragment_apps, container, false);
		contentView = view.findViewById(R.id.appsContent);
		footerView = view.findViewById(R.id.appsFooter);
		return view;
	}
}
