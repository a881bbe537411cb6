/*
 * Base for stream origins: clampLength turns a negative or Long.MAX_VALUE length into
 * Long.MAX_VALUE and keeps any other length, and both URL resolvers return the URL unchanged
 * unless a subclass overrides them.
 */
package com.torteria.tvbox.player.origin;

public abstract class Origin {
    public enum Type {FLUSSONIC, FLUSSONIC_DASH, SYNAMEDIA, STREAMVX}

    public long clampLength(long length, long position) {
        if (length == Long.MAX_VALUE || length < 0) {
            return Long.MAX_VALUE;
        } else {
            return length;
        }
    }

    public String resolveUrl(String url, String uuid, long position) {
        return url;
    }

    public String resolveSegmentUrl(String url, String uuid, long position) {
        return url;
    }
}
