/*
 * Adapts the public Player.MediaDrmCallback to ExoPlayer's MediaDrmCallback. Both methods pass the
 * uuid and request through unchanged and return the caller's response bytes, so exceptions and
 * null responses reach the DRM session untouched.
 */
package tv.caldalin.smlexoplayer;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.UUID;

/**
 * Hands the DRM session's provisioning and key requests to the caller's Player.MediaDrmCallback.
 */
final class MediaDrmCallbackProxy implements MediaDrmCallback {

    private final Player.MediaDrmCallback callback;

    MediaDrmCallbackProxy(Player.MediaDrmCallback callback) {
        this.callback = callback;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) {
        return callback.executeProvisionRequest(uuid, request);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) {
        return callback.executeKeyRequest(uuid, request);
    }
}
