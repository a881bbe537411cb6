/*
 * Static wrappers around Android text and job-scheduling APIs. Each method takes a builder or
 * parameters object that the caller built and makes a single call on it.
 */
package app.compat;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.net.NetworkRequest;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PlatformCompatHelper {
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    /**
     * Always passes true; no method here clears the flag again.
     */
    public static void markImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void requireNetwork(JobInfo.Builder builder, NetworkRequest request) {
        builder.setRequiredNetwork(request);
    }

    public static void readNetwork(JobParameters params) {
        params.getNetwork();
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
