/*
 * Ties a password field to a check box. The constructor finds both views and registers with the
 * lifecycle; onCreate attaches the checked-change listener, and onDestroy detaches it and
 * unregisters. Each change swaps the field's transformation method, showing plain text when
 * checked and dots when not, then restores the cursor.
 */
package com.torteria.tvbox.core.widgets;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Shows or hides the text of a password field with a check box beside it, for as long as the
 * screen's lifecycle lasts.
 */
public class PasswordEditTextController implements DefaultLifecycleObserver, CompoundButton.OnCheckedChangeListener
{
	public final EditText editText;
	public final CompoundButton toggle;

	public PasswordEditTextController(Lifecycle lifecycle, View rootView, int editTextId, int toggleId)
	{
		editText = rootView.findViewById(editTextId);
		final View toggleView = rootView.findViewById(toggleId);
		// A view that is not a CompoundButton is ignored, which leaves toggle null and the
		// show/hide switch inactive.
		toggle = (toggleView instanceof CompoundButton) ? (CompoundButton) toggleView : null;
		// Registered last, after both fields are set, because addObserver can call onCreate at
		// once when the lifecycle is already past CREATED.
		lifecycle.addObserver(this);
	}

	@Override
	public void onCreate(@NonNull LifecycleOwner owner)
	{
		if (toggle != null) toggle.setOnCheckedChangeListener(this);
	}

	@Override
	public void onDestroy(@NonNull LifecycleOwner owner)
	{
		if (toggle != null) toggle.setOnCheckedChangeListener(null);
		owner.getLifecycle().removeObserver(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked)
	{
		if (editText == null) return;
		// Setting a transformation method moves the cursor, so its end is saved first; a negative
		// value, meaning no selection, is not restored.
		final int selection = editText.getSelectionEnd();
		editText.setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
		if (selection >= 0) editText.setSelection(selection);
	}
}
