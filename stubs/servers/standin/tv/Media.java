/*
 * Stand-in for the TV-box media origin and its thumbnail store, part of the middleware stand-in
 * (Middleware serves /media/ through it). Everything is built at run time, nothing is recorded:
 * - HLS: a channel's index.m3u8 under live/, catchup/ (?from=&to=, Unix seconds: a finished
 *   programme) and timeshift/ (?from=: from then to now) is a master playlist with one audio
 *   rendition per language in the channel's "audio_tracks" and one WebVTT subtitle rendition per
 *   language in its "subtitles"; the media playlists list segments on a wall-clock grid of
 *   SEGMENT_MS (live: the last LIVE_SEGMENTS). A segment is packed audio: ADTS frames of silent
 *   AAC-LC, 48 kHz mono; a subtitle segment names its channel (or film), language and time.
 * - A film's vod/<id>/index.m3u8 is the same master playlist (the languages of its metadata) over
 *   segments from 0 to its "duration"; a trailer it names, vod/<id>/trailer.m3u8, is a media
 *   playlist of its "trailer_duration".
 * - Thumbnails: sprites/<kind>/<id>/<start>.jpg is a sheet of tile_width x tile_height tiles of
 *   scale_width x scale_height (the data file's "sprites"), each tile a colour of its own time.
 * - Pictures: any other <folder>/<name>.png or .jpg (avatars, posters, logos the data file names)
 *   is a square of a colour of its own path.
 * - EPG app pages: apps/<name>.html (a programme's "tv_app" url) is a page of the data file's app of
 *   that name: its title, and a link asking the box (JSInterface.playVod) for the app's VOD.
 */
package standin.tv;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Media {
    /** 96 AAC frames of 1024 samples at 48 kHz */
    static final long SEGMENT_MS = 2048;
    static final int FRAMES = 96;
    static final int LIVE_SEGMENTS = 30;

    private static final Pattern STREAM = Pattern.compile("/media/(live|catchup|timeshift|vod)/(\\d+)/(index|audio|subs|trailer)\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("/media/(seg|vod)/(\\d+)/(\\d+)\\.(aac|vtt)");
    private static final Pattern SPRITE = Pattern.compile("/media/sprites/(channel|vod)/(\\d+)/(-?\\d+)\\.jpg");
    private static final Pattern PICTURE = Pattern.compile("/media/\\w+/[\\w-]+\\.(png|jpg)");
    private static final Pattern APP = Pattern.compile("/media/apps/(\\w+)\\.html");

    private Media() {
    }

    /** Answers a /media/ request from the data file (its channels, vod, apps and "sprites"); unknown media answer 404. */
    static void serve(HttpExchange ex, JsonObject data, Map<String, String> query) throws IOException {
        String path = ex.getRequestURI().getPath();
        long now = System.currentTimeMillis();
        Matcher m;
        byte[] body = null;
        String type = null;
        JsonObject stream, app;
        if ((m = STREAM.matcher(path)).matches() && (stream = find(data, m.group(1).equals("vod") ? "vod" : "channels", "id", m.group(2))) != null
                && (!m.group(3).equals("trailer") || stream.has("trailer_duration"))) {
            boolean film = m.group(1).equals("vod");
            String segments = (film ? "vod/" : "seg/") + m.group(2);
            long from, to;
            boolean ended = film;
            if (film) {
                from = 0;
                to = stream.get(m.group(3).equals("trailer") ? "trailer_duration" : "duration").getAsLong() * 1000;
            } else if (m.group(1).equals("live")) {
                to = now;
                from = now - LIVE_SEGMENTS * SEGMENT_MS;
            } else {
                from = Long.parseLong(query.getOrDefault("from", "0")) * 1000;
                ended = m.group(1).equals("catchup");
                to = ended ? Math.min(now, Long.parseLong(query.getOrDefault("to", "0")) * 1000) : now;
            }
            String q = ex.getRequestURI().getRawQuery();
            String text = m.group(3).equals("index") ? master(film ? stream.getAsJsonObject("metadata") : stream, q)
                    : mediaPlaylist(segments, m.group(3).equals("subs") ? "vtt" : "aac", query.getOrDefault("lang", ""), from, to, ended);
            body = text.getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if ((m = SEGMENT.matcher(path)).matches()) {
            long index = Long.parseLong(m.group(3));
            if (m.group(4).equals("aac")) {
                body = adts(FRAMES);
                type = "audio/aac";
            } else {
                body = webVtt((m.group(1).equals("vod") ? "Film " : "Channel ") + m.group(2), query.getOrDefault("lang", ""), index).getBytes(StandardCharsets.UTF_8);
                type = "text/vtt";
            }
        } else if ((m = SPRITE.matcher(path)).matches()) {
            body = spriteSheet(data.getAsJsonObject("sprites"), Long.parseLong(m.group(3)));
            type = "image/jpeg";
        } else if ((m = PICTURE.matcher(path)).matches()) {
            BufferedImage picture = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f));
            g.fillRect(0, 0, 160, 160);
            g.dispose();
            body = encode(picture, m.group(1));
            type = m.group(1).equals("png") ? "image/png" : "image/jpeg";
        } else if ((m = APP.matcher(path)).matches() && (app = find(data, "apps", "name", m.group(1))) != null) {
            JsonObject vod = find(data, "vod", "id", app.get("vod").getAsString());
            body = ("<html><body><h1>" + app.get("title").getAsString() + "</h1><a href=\"#\" onclick=\"JSInterface.playVod('vod:" + app.get("vod")
                    + "')\">Watch " + vod.getAsJsonObject("metadata").get("title").getAsString() + "</a></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    /** The entry of the data file's section whose key has the value, or null */
    private static JsonObject find(JsonObject data, String section, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(section))
            if (e.getAsJsonObject().get(key).getAsString().equals(value))
                return e.getAsJsonObject();
        return null;
    }

    private static List<String> languages(JsonObject channel, String field) {
        List<String> list = new ArrayList<>();
        if (channel.has(field))
            for (JsonElement e : channel.getAsJsonArray(field))
                list.add(e.getAsString());
        return list;
    }

    /** The master playlist: the renditions of the channel's (a film's metadata's) languages, their queries carry the stream's */
    static String master(JsonObject channel, String query) {
        String rest = query == null ? "" : "&" + query;
        List<String> audio = languages(channel, "audio_tracks");
        if (audio.isEmpty())
            audio.add("und");
        StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-INDEPENDENT-SEGMENTS\n");
        for (String lang : audio)
            s.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"").append(lang).append("\",NAME=\"").append(lang)
                    .append(lang.equals(audio.get(0)) ? "\",DEFAULT=YES" : "\"").append(",AUTOSELECT=YES,URI=\"audio.m3u8?lang=").append(lang).append(rest).append("\"\n");
        List<String> subtitles = languages(channel, "subtitles");
        for (String lang : subtitles)
            s.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",LANGUAGE=\"").append(lang).append("\",NAME=\"").append(lang)
                    .append("\",AUTOSELECT=YES,URI=\"subs.m3u8?lang=").append(lang).append(rest).append("\"\n");
        s.append("#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\",AUDIO=\"audio\"").append(subtitles.isEmpty() ? "" : ",SUBTITLES=\"subs\"")
                .append("\naudio.m3u8?lang=").append(audio.get(0)).append(rest).append('\n');
        return s.toString();
    }

    /** The segments (under /media/seg/<channel> or vod/<film>) of [from, to) on the wall-clock grid; ended: a finished programme or a film (VOD) */
    static String mediaPlaylist(String segments, String kind, String lang, long from, long to, boolean ended) {
        long first = Math.floorDiv(from, SEGMENT_MS), end = Math.floorDiv(to, SEGMENT_MS);
        StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:").append(first)
                .append(ended ? "\n#EXT-X-PLAYLIST-TYPE:VOD\n" : "\n");
        for (long i = first; i < end; i++) {
            if (i == first)
                s.append("#EXT-X-PROGRAM-DATE-TIME:").append(java.time.Instant.ofEpochMilli(i * SEGMENT_MS)).append('\n');
            s.append("#EXTINF:").append(SEGMENT_MS / 1000.0).append(",\n/media/").append(segments).append('/').append(i).append('.').append(kind)
                    .append(kind.equals("vtt") ? "?lang=" + lang : "").append('\n');
        }
        if (ended)
            s.append("#EXT-X-ENDLIST\n");
        return s.toString();
    }

    /** frames ADTS frames (AAC-LC, 48 kHz, mono), each a raw data block of one silent channel element */
    static byte[] adts(int frames) {
        // single_channel_element (id 0, tag 0, global gain 0, no bands, no pulse/TNS/gain data), then id END (7)
        byte[] payload = {0, 0, 0, 7};
        int length = 7 + payload.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int f = 0; f < frames; f++) {
            // sync word, MPEG-4, layer 0, no CRC; profile LC (1), 48 kHz (3), mono (1); frame length; fullness 0x7FF; one block
            out.write(0xFF);
            out.write(0xF1);
            out.write((1 << 6) | (3 << 2));
            out.write((1 << 6) | (length >> 11));
            out.write((length >> 3) & 0xFF);
            out.write(((length & 7) << 5) | 0x1F);
            out.write(0xFC);
            out.write(payload, 0, payload.length);
        }
        return out.toByteArray();
    }

    static String webVtt(String stream, String lang, long index) {
        return "WEBVTT\n\n" + cue(0) + " --> " + cue(SEGMENT_MS) + "\n" + stream + " [" + lang + "] "
                + java.time.Instant.ofEpochMilli(index * SEGMENT_MS) + "\n";
    }

    private static String cue(long ms) {
        return String.format("00:00:%02d.%03d", ms / 1000, ms % 1000);
    }

    /** A sheet of tiles from start (s), one a step, each filled with a colour of its time */
    static byte[] spriteSheet(JsonObject sprites, long start) throws IOException {
        int w = sprites.get("scale_width").getAsInt(), h = sprites.get("scale_height").getAsInt();
        int columns = sprites.get("tile_width").getAsInt(), rows = sprites.get("tile_height").getAsInt();
        long step = sprites.get("step").getAsLong();
        BufferedImage sheet = new BufferedImage(w * columns, h * rows, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();
        for (int i = 0; i < columns * rows; i++) {
            long time = start + i * step;
            g.setColor(Color.getHSBColor((time % 3600) / 3600f, 0.6f, 0.8f));
            g.fillRect((i % columns) * w, (i / columns) * h, w, h);
        }
        g.dispose();
        return encode(sheet, "jpg");
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
