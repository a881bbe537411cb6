/*
 * Posts a list of stats to the middleware as a MessagePack body, keeping at most one stats request
 * in flight. Each sendStats call first cancels the stored request, packs the list with Jackson
 * over MessagePack, and posts only when the bytes are non-empty and the middleware state is
 * active. StatsCallback clears the stored call and logs a non-success response, or a failure that
 * did not come from a cancel.
 */
package com.torteria.tvbox.core.mw;

import app.util.BuilderUtils;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.msgpack.jackson.dataformat.MessagePackFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PuzzlewareStatsSender {

    public PuzzlewareMW mw;
    /**
     * The stats request in flight, or null when none is running.
     */
    public Call call;

    public class StatsCallback implements Callback<ResponseBody> {

        @Override
        public final void onResponse(Call call, Response response) {
            // Clears unconditionally; only one call is stored, and a superseded call was
            // cancelled, which Retrofit reports through onFailure.
            PuzzlewareStatsSender.this.call = null;
            if (!MwUtils.isSuccessCode(response.raw().code())) {
                Log.w("TVBoxCore", "No stats send!");
            }
        }

        @Override
        public final void onFailure(Call call, Throwable throwable) {
            // A cancelled older call reports here after a newer one may have been stored, so only
            // the matching call is cleared.
            if (PuzzlewareStatsSender.this.call == call) {
                PuzzlewareStatsSender.this.call = null;
            }
            if (!call.isCanceled()) {
                BuilderUtils.logThrowable(throwable, new StringBuilder("No stats send! ("), ")", "TVBoxCore");
            }
        }
    }

    public final void sendStats(ArrayList arrayList) {
        byte[] bytes;
        MediaType mediaType;
        // Cancelling comes before the null check, so sendStats(null) just drops any pending send.
        Call call = this.call;
        if (call != null) {
            call.cancel();
            this.call = null;
        }
        if (arrayList == null) {
            return;
        }
        try {
            bytes = new ObjectMapper(new MessagePackFactory()).writeValueAsBytes(arrayList);
        } catch (Exception e) {
            Log.w("TVBoxCore", "Cannot pack stats? (" + e.getMessage() + ")");
            bytes = null;
        }
        // A packing failure or an empty result sends nothing.
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        PuzzlewareMW mw = this.mw;
        if (!MwUtils.isActiveState(mw.state)) {
            return;
        }
        mediaType = MediaType.parse("application/msgpack");
        this.call = mw.service.stats(RequestBody.create(bytes, mediaType));
        Call call2 = this.call;
        if (call2 != null) {
            call2.enqueue(new StatsCallback());
        }
    }
}
