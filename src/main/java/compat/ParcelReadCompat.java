package compat;

import android.os.Build;
import android.os.Parcel;

import java.util.List;

/**
 * Parcel reads that changed with Android 13 (TIRAMISU): the typed form there, the older one before.
 */
public final class ParcelReadCompat
{
	@SuppressWarnings({"unchecked", "deprecation"})
	public static void readList(Parcel parcel, List list, ClassLoader loader)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) parcel.readList(list, loader, Object.class);
		else parcel.readList(list, loader);
	}
}
