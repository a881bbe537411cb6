package tv.caldalin.android.lime.mobile.loaders.async.base;

import android.content.Context;

import androidx.loader.content.Loader;

/**
 * A loader that loads nothing, for screens that are filled some other way.
 */
public class EmptyLoader<T> extends Loader<T> {

    public EmptyLoader(Context context) {
        super(context);
    }
}
