/*
 * Stand-in for FfmpegLibrary of ExoPlayer's ffmpeg extension, which no registry serves. There are
 * no native ffmpeg libraries here, so the names set are only kept; the audio renderers of this
 * extension (LimitedFfmpegAudioRenderer beside it) decode through the platform's codecs.
 */
package com.google.android.exoplayer2.ext.ffmpeg;

public final class FfmpegLibrary {

    private static String[] libraries = new String[0];

    private FfmpegLibrary() {
    }

    /** Names the native libraries to load, in loading order. */
    public static void setLibraries(String... libraries) {
        FfmpegLibrary.libraries = libraries.clone();
    }
}
