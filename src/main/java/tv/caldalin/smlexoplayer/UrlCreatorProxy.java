package tv.caldalin.smlexoplayer;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Date;

import tv.caldalin.smlexoplayer.source.WindowPauseLiveMediaSource;

/**
 * Lets the window pause-live source ask a Player.UrlCreator for the URL of each time window. The
 * creator answers through waitForUrl, waited for up to its default timeout.
 */
final class UrlCreatorProxy implements WindowPauseLiveMediaSource.UrlCreator {

    private final Player.UrlCreator urlCreator;

    UrlCreatorProxy(Player.UrlCreator urlCreator) {
        this.urlCreator = urlCreator;
    }

    @Override
    public boolean setUrl(Uri uri) {
        urlCreator.setUrl(uri.toString());
        return urlCreator.isUrlAccepted();
    }

    @Override
    public Uri modifyUrl(long startTimeMs, long endTimeMs) {
        urlCreator.modifyUrl(new Date(startTimeMs), new Date(endTimeMs));
        String url = urlCreator.waitForUrl(urlCreator.defaultTimeout());
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
