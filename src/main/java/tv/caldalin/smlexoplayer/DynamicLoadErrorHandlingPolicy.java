/*
 * Extends the library's default load error policy with a switchable mode that keeps retrying
 * failed loads. With ignoreErrors set, the minimum retry count becomes nearly unbounded and the
 * retry delay grows by one second per error, up to five seconds. An HTTP 404 or 410 after the base
 * retry count stops retries and sets a flag, which isBehindLiveWindowError reports and
 * setIgnoreErrors clears.
 */
package tv.caldalin.smlexoplayer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.net.HttpURLConnection;

class DynamicLoadErrorHandlingPolicy extends DefaultLoadErrorHandlingPolicy {

    private static final int DEFAULT_BEHAVIOR_MIN_LOADABLE_RETRY_COUNT = -1;
    private boolean ignoreErrors = false;
    private boolean behindLiveWindowOcurred = false;

    DynamicLoadErrorHandlingPolicy() {
        // -1 tells the base class to use its default retry count for each data type.
        this(DEFAULT_BEHAVIOR_MIN_LOADABLE_RETRY_COUNT);
    }

    DynamicLoadErrorHandlingPolicy(int minimumLoadableRetryCount) {
        super(minimumLoadableRetryCount);
    }

    public void setIgnoreErrors(boolean value) {
        ignoreErrors = value;
        behindLiveWindowOcurred = false;
    }

    public boolean isBehindLiveWindowError(IOException e) {
        return behindLiveWindowOcurred && (e instanceof HttpDataSource.InvalidResponseCodeException);
    }

    @Override
    public long getBlacklistDurationMsFor(LoadErrorInfo loadErrorInfo) {
        return super.getBlacklistDurationMsFor(loadErrorInfo);
    }

    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        int dataType = loadErrorInfo.mediaLoadData.dataType;
        IOException exception = loadErrorInfo.exception;
        int errorCount = loadErrorInfo.errorCount;
        if (ignoreErrors) {
            // Uses the base class count, not the near-unbounded override, so the 404/410 cutoff
            // still applies after the usual number of attempts.
            if (errorCount >= super.getMinimumLoadableRetryCount(dataType) && exception instanceof HttpDataSource.InvalidResponseCodeException) {
                int code = ((HttpDataSource.InvalidResponseCodeException)exception).responseCode;
                if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
                    // Treat a missing segment as behind the live window and stop retrying.
                    behindLiveWindowOcurred = true;
                    return C.TIME_UNSET;
                }
            }
            // Example: error 1 retries at once, error 3 after 2000 ms, and error 7 or later after
            // 5000 ms.
            return Math.min((errorCount - 1) * 1000, 5000);
        } else {
            return super.getRetryDelayMsFor(loadErrorInfo);
        }
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return ignoreErrors ? Integer.MAX_VALUE - 1 : super.getMinimumLoadableRetryCount(dataType);
    }
}
