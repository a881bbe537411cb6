package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Класс для создания {@link BandwidthMeter} с кэшированием по хосту и пути
 *
 * По хосту и категории пути создается отдельный {@link BandwidthMeter}.
 * Оценка скорости держится в памяти ({@link #hostCache}) и сохраняется в
 * памяти устройства ({@link #preferences}).
 * При запросе {@link #getBandwidthMeter(String)} создается кэш для переданного хоста,
 * а также кэшируется на несколько последних хостов, чтобы при переключении не создавать новый
 * {@link BandwidthMeter} каждый раз.
 * Для определения категории пути используется {@link #PATTERN_CATEGORY_LIST}.
 */
class CachedBandwidthMeterFactory {

    private static final String TAG = "BandwidthMeterFactory";

    /**
     * A sixth key evicts the entry with the oldest update time.
     */
    private static final int MAX_CACHE_ITEMS = 5;

    private final Context context;
    // следим за перебором запросов между хостами. любые запросы, не подходящие
    // под паттерны будут создавать новый хост как general
    // кроме того, чтобы обеспечивать единый поток запросов для хостов с разным путем,
    // в отдельный хост можно добавить регулярку, которая будет попадать в хост как отдельный путь
    private final Map<String, DefaultBandwidthMeter> hostCache;
    /**
     * The timestamp is set when a meter is created and on each positive sample. It is the only
     * input to eviction.
     */
    private final Map<String, Long> hostLastUpdate;
    private final SharedPreferences preferences;
    private final Handler eventHandler;
    private final BandwidthMeter.EventListener eventListener;

    /**
     * The first matching pattern wins. Both are anchored at the path start, so /vod/a maps to vod,
     * while /x/vod/a maps to general.
     */
    private static final List<Pair<Pattern, String>> PATTERN_CATEGORY_LIST;
    static {
        List<Pair<Pattern, String>> pairs = new ArrayList<>();
        pairs.add(new Pair<>(Pattern.compile("^/vod/"), "vod"));
        pairs.add(new Pair<>(Pattern.compile("^/tstv/"), "tstv"));
        PATTERN_CATEGORY_LIST = Collections.unmodifiableList(pairs);
    }

    private static final String CATEGORY_GENERAL = "general";

    private static final String PREFERENCES_NAME = "smlexoplayer_bandwidth_values";

    /**
     * Перфикс для ключей в {@link #preferences}
     */
    private static final String PREFERENCES_HOST_PREFIX = "host_";


    public CachedBandwidthMeterFactory(Context context, Handler eventHandler,
                                       BandwidthMeter.EventListener eventListener) {
        this.context = context;
        hostCache = new HashMap<>();
        hostLastUpdate = new HashMap<>();
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public DefaultBandwidthMeter getBandwidthMeter(String uri) {
        return getBandwidthMeter(Uri.parse(uri));
    }

    public DefaultBandwidthMeter getBandwidthMeter(Uri uri) {
        String host = uri.getHost();
        // A missing host becomes empty, so the key starts with "_", for example "_general".
        host = host == null ? "" : host;
        String category = uri.getPath();
        category = category == null ? "" : category;
        // For example, host cdn1 with path /tstv/live.mpd gives the key "cdn1_tstv". This key is
        // used for the cache, the timestamps and the stored bitrate.
        category = host + "_" + getCategoryFromPath(category);

        // A cache hit does not refresh hostLastUpdate. Recency only advances through samples.
        if (hostCache.containsKey(category)) {
            return hostCache.get(category);
        }
        // This is 0 when nothing has been stored for the key yet.
        long bitrate = loadBitrateForHost(category);
        Log.i(TAG, "create new bandwidth meter for host " + category + ". Last bitrate value: " + bitrate);
        DefaultBandwidthMeter.Builder builder = new DefaultBandwidthMeter.Builder(context);
        if (bitrate > 0) {
            builder.setInitialBitrateEstimate(bitrate);
        }
        DefaultBandwidthMeter meter = builder.build();
        // category is reassigned above, so the lambda needs this effectively final copy.
        String finalCategory = category;
        meter.addEventListener(eventHandler,
                (elapsedMs, bytes, bitrateEstimate) -> onBandwidthSample(finalCategory, elapsedMs, bytes, bitrateEstimate));
        if (eventListener != null) {
            meter.addEventListener(eventHandler, eventListener);
        }
        hostCache.put(category, meter);
        hostLastUpdate.put(category, System.currentTimeMillis());
        // Cleanup runs after the put, so the new entry counts toward the limit. Its fresh
        // timestamp normally keeps it.
        cleanupCache();
        return meter;
    }

    /**
     * Очищает {@link #hostCache} и {@link #hostLastUpdate} от лишних хостов
     */
    private void cleanupCache() {
        if (hostCache.size() <= MAX_CACHE_ITEMS) {
            return;
        }
        // The keys are copied to an array so that removal below does not modify the set being
        // read.
        Set<String> keySet = hostCache.keySet();
        String[] items = new String[keySet.size()];
        keySet.toArray(items);
        // отсортировать по дате с последнего обновления, чтобы удалять лишние старые
        // сортировка по убыванию, чтобы первые шли самые свежие, последующие старые
        Arrays.sort(items, Collections.reverseOrder(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                Long updateDate1 = hostLastUpdate.get(o1);
                Long updateDate2 = hostLastUpdate.get(o2);
                // все что нулл это меньше всего
                if (updateDate1 == null && updateDate2 == null) {
                    return 0;
                }
                if (updateDate1 == null) {
                    return -1;
                }
                if (updateDate2 == null) {
                    return 1;
                }
                return updateDate1.compareTo(updateDate2);
            }
        }));
        // удалить все лишние элементы
        for (int i = MAX_CACHE_ITEMS; i < items.length; i++) {
            String curHost = items[i];
            hostCache.remove(curHost);
            hostLastUpdate.remove(curHost);
        }
    }


    /**
     * Сохраняет значенение битрейта для хоста в {@link #preferences}
     */
    private void saveBitrateForHost(String host, long bitrate) {
        // apply() writes asynchronously. This runs on every positive sample.
        preferences.edit()
                .putLong(PREFERENCES_HOST_PREFIX + host, bitrate)
                .apply();
    }

    /**
     * Загружает значение битрейта для хоста из {@link #preferences}
     */
    private long loadBitrateForHost(String host) {
        return preferences.getLong(PREFERENCES_HOST_PREFIX + host, 0);
    }

    private String getCategoryFromPath(String path) {
        for (Pair<Pattern, String> pair : PATTERN_CATEGORY_LIST) {
            Pattern pattern = pair.first;
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()) {
                return pair.second;
            }
        }
        return CATEGORY_GENERAL;
    }

    /**
     * 'host' is the full host_category key. Estimates of zero or less are ignored so they never
     * overwrite a stored value.
     */
    private void onBandwidthSample(String host, int elapsedMs, long bytes, long bitrateEstimate) {
        if (bitrateEstimate > 0) {
            saveBitrateForHost(host, bitrateEstimate);
            hostLastUpdate.put(host, System.currentTimeMillis());
        }
    }
}
