/*
 * Keeps the default retry and fallback logic of the media player's load error policy with two
 * changes. HTTP 401, 403 and 500 responses are not retried. Among HTTP response-code failures,
 * only these three may fall back.
 */
package com.torteria.tvbox.player;

import androidx.media3.common.C;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;
import java.net.HttpURLConnection;

public class TVBoxLoadErrorHandlingPolicy extends DefaultLoadErrorHandlingPolicy {

    public TVBoxLoadErrorHandlingPolicy() {
        // Passes 2 to the default policy as its minimum retry count for loadables.
        super(2);
    }

    @Override
    public final long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo info) {
        long delay = super.getRetryDelayMsFor(info);
        // When the default policy already declines to retry, that decision stands.
        if (delay == C.TIME_UNSET) {
            return delay;
        }
        if (info.exception instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException ex =
                    (HttpDataSource.InvalidResponseCodeException) info.exception;
            if ((ex.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) ||
                    (ex.responseCode == HttpURLConnection.HTTP_FORBIDDEN) ||
                    (ex.responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR)) {
                // C.TIME_UNSET tells the player not to retry this load.
                return C.TIME_UNSET;
            }
        }
        return delay;
    }

    @Override
    public final boolean isEligibleForFallback(IOException ex) {
        boolean ok = super.isEligibleForFallback(ex);
        // This check can only narrow the default. A response the default rejects stays rejected,
        // and one it accepts passes only for 401, 403 or 500; for example, a 404 the default
        // accepts returns false here. Non-HTTP exceptions keep the default answer.
        if (ok && (ex instanceof HttpDataSource.InvalidResponseCodeException)) {
            HttpDataSource.InvalidResponseCodeException httpEx = (HttpDataSource.InvalidResponseCodeException) ex;
            ok = (httpEx.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) ||
                    (httpEx.responseCode == HttpURLConnection.HTTP_FORBIDDEN) ||
                    (httpEx.responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        return ok;
    }
}
