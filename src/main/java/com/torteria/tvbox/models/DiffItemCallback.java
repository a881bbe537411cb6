/*
 * Compares list items for DiffUtil: identity by stable id when both items are DataModel, otherwise
 * by equals, and contents by equals in every case.
 */
package com.torteria.tvbox.models;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * Diffs list items by their stable id (DataModel) and their contents by equals.
 */
public class DiffItemCallback<T> extends DiffUtil.ItemCallback<T>
{
	@Override
	public boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem)
	{
		// For example, two GroupDataModel with the same id but a different logoUrl count as the
		// same item with changed contents.
		if ((oldItem instanceof DataModel) && (newItem instanceof DataModel))
			return ((DataModel) oldItem).getStableId() == ((DataModel) newItem).getStableId();
		return Objects.equals(oldItem, newItem);
	}

	@SuppressLint("DiffUtilEquals")
	@Override
	public boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem)
	{
		return Objects.equals(oldItem, newItem);
	}
}
