/*
 * Eleven library callback interfaces are implemented by one class whose behaviour depends on the
 * kind given to the constructor. Most methods switch on kind, handle only the values they list,
 * and send the rest to their default branch, or in h to the code after the switch. A caller must
 * pair an instance with the interface its kind was chosen for: a kind-1 instance passed to g still
 * builds a PsExtractor. Apart from kind the class holds no state.
 */
package app.media.factory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.mp4.Track;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.CuesWithTimingSubtitle;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.Ac3Extractor;
import androidx.media3.extractor.ts.Ac4Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;
import androidx.media3.extractor.ts.PsExtractor;

import com.google.android.datatransport.Transformer;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.config.internal.TinkFipsUtil;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.mac.AesCmacKey;
import com.google.crypto.tink.mac.HmacKey;
import com.google.crypto.tink.mac.internal.ChunkedAesCmacImpl;
import com.google.crypto.tink.mac.internal.ChunkedHmacImpl;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.components.Lazy;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public final class MediaComponentFactory implements
        TextInputLayout.LengthCounter,
        PrimitiveConstructor.PrimitiveConstructionFunction,
        LibraryVersionComponent.VersionExtractor,
        DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier,
        ComponentRegistrarProcessor,
        Deferred.DeferredHandler,
        ExtractorsFactory,
        ComponentFactory,
        Id3Decoder.FramePredicate,
        Function,
        Transformer {

    /**
     * Every switch below reads this value, and the same value has a different meaning in each
     * method.
     */
    public final int kind;

    public MediaComponentFactory(int kind) {
        this.kind = kind;
    }

    private void skipProvider(Provider provider) {
    }

    /**
     * Kind 17 rejects every frame. Otherwise version 2 skips the check on the fourth byte, so
     * bytes 67, 79, 77 with b4 = 0 pass at version 2 but fail at version 3.
     */
    @Override
    public boolean a(int version, int b1, int b2, int b3, int b4) {
        switch (kind) {
            case 17: {
                return false;
            }
            default: {
                // Accepts COMM and MLLT frames
                return (b1 == 67 && b2 == 79 && b3 == 77 && (b4 == 77 || version == 2))
                        || (b1 == 77 && b2 == 76 && b3 == 76 && (b4 == 84 || version == 2));
            }
        }
    }

    /**
     * Kind 20 returns the track unchanged, kind 23 turns a crash report into UTF-8 JSON bytes, and
     * other kinds return a cue group's start time b as a boxed Long.
     */
    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 20: {
                Track track = (Track) input;
                int i = Mp4Extractor.B_3;
                return track;
            }
            case 23: {
                CrashlyticsReport report = (CrashlyticsReport) input;
                // getClass() here throws NullPointerException if the static field is null, before
                // any serialising starts.
                DataTransportCrashlyticsReportSender.b.getClass();
                return CrashlyticsReportJsonTransform.a.a(report).getBytes(Charset.forName("UTF-8"));
            }
            default: {
                CuesWithTiming cs = (CuesWithTiming) input;
                Ordering ordering = CuesWithTimingSubtitle.s;
                long b = cs.b;
                // This value is Long.MIN_VALUE + 1 and is mapped to 0, so b = 5000 returns 5000
                // while the sentinel returns 0.
                if (b == -9223372036854775807L) {
                    b = 0L;
                }
                return b;
            }
        }
    }

    /**
     * Constructors come from optional extension classes by reflection. A missing class or method
     * propagates as one of the declared checked exceptions.
     */
    @Override
    public Constructor c() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        switch (kind) {
            case 7: {
                int[] flags = DefaultExtractorsFactory.u;
                Constructor<? extends Extractor> ctor = null;
                // isAvailable is static, hence the null receiver. Any result other than
                // Boolean.TRUE, including null, makes this return null instead of a constructor
                // taking one int.
                Object result = Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null);
                if (Boolean.TRUE.equals(result)) {
                    ctor = Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(int.class);
                }
                return ctor;
            }
            default: {
                int[] flags = DefaultExtractorsFactory.u;
                // There is no availability probe here: the no-argument constructor is returned
                // whenever the class loads.
                Constructor<?> ctor2 = Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor();
                return ctor2;
            }
        }
    }

    @Override
    public List d(ComponentRegistrar componentRegistrar) {
        // The registrar's list is returned as is, with no filtering here.
        return componentRegistrar.getComponents();
    }

    /**
     * Kinds 12, 13 and 14 read three different Lazy fields of ExecutorsRegistrar. Kind 15 returns
     * the UI executor singleton without using the container, and other kinds delegate to
     * TransportRegistrar.a.
     */
    @Override
    public Object e(ComponentContainer componentContainer) {
        switch (kind) {
            case 12: {
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            }
            case 13: {
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            }
            case 14: {
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            }
            case 15: {
                Lazy lazy = ExecutorsRegistrar.a;
                return UiExecutor.INSTANCE;
            }
            default: {
                return TransportRegistrar.a(componentContainer);
            }
        }
    }

    /**
     * Kind 10 ignores the provider. Any other kind calls provider.get(); a null value throws
     * NullPointerException at getClass(), and otherwise the method ends by throwing
     * ClassCastException.
     */
    @Override
    public void f(Provider provider) {
        switch (kind) {
            case 10: {
                return;
            }
            default: {
                Object delegate = provider.get();
                delegate.getClass();
                throw new ClassCastException();
            }
        }
    }

    /**
     * Each call returns a new one-element array with a fresh extractor, so no extractor is shared
     * between calls. Kinds with no case get a PsExtractor.
     */
    @Override
    public Extractor[] g() {
        switch (kind) {
            case 11: {
                return new Extractor[] { new FlacExtractor() };
            }
            case 16: {
                return new Extractor[] { new FlvExtractor() };
            }
            case 21: {
                return new Extractor[] { new Mp4Extractor(SubtitleParser.Factory.a, 0x10) };
            }
            case 22: {
                return new Extractor[] { new OggExtractor() };
            }
            case 26: {
                return new Extractor[] { new Ac3Extractor() };
            }
            case 27: {
                return new Extractor[] { new Ac4Extractor() };
            }
            case 28: {
                return new Extractor[] { new AdtsExtractor() };
            }
            default: {
                return new Extractor[] { new PsExtractor() };
            }
        }
    }

    /**
     * The switch has no default and each of its three cases returns, so every other kind falls
     * through to the installer lookup.
     */
    @Override
    public String h(Context context) {
        switch (kind) {
            case 5: {
                int apiLevel = Build.VERSION.SDK_INT;
                String type = "";
                // The first match wins, so a device reporting both television and watch features
                // yields "tv", and one with none of the four yields the empty string. The embedded
                // feature is queried only from API level 26.
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                    type = "tv";
                } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                    type = "watch";
                } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                    type = "auto";
                } else if (apiLevel >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                    type = "embedded";
                }
                return type;
            }
            case 4: {
                ApplicationInfo info = context.getApplicationInfo();
                String minSdk = "";
                // A null ApplicationInfo gives the empty string; otherwise the number becomes its
                // decimal text, e.g. 21 becomes "21".
                if (info != null) {
                    minSdk = String.valueOf(info.minSdkVersion);
                }
                return minSdk;
            }
            case 3: {
                ApplicationInfo info2 = context.getApplicationInfo();
                String targetSdk = "";
                if (info2 != null) {
                    targetSdk = String.valueOf(info2.targetSdkVersion);
                }
                return targetSdk;
            }
        }
        // A null installer name yields the empty string. A non-null name is passed to
        // FirebaseCommonRegistrar.a, whose result is returned.
        PackageManager packageManager = context.getPackageManager();
        String pkg = context.getPackageName();
        String installer = packageManager.getInstallerPackageName(pkg);
        String result = "";
        if (installer != null) {
            result = FirebaseCommonRegistrar.a(installer);
        }
        return result;
    }

    /**
     * Kind 1 casts the key to AesCmacKey and other kinds cast it to HmacKey, so a mismatched key
     * throws ClassCastException. The chunked implementation is returned only when the matching
     * compatibility value's a() returns true; otherwise GeneralSecurityException is thrown.
     */
    @Override
    public Object i(Key key) throws GeneralSecurityException {
        switch (kind) {
            case 1: {
                AesCmacKey k = (AesCmacKey) key;
                ChunkedAesCmacImpl impl = new ChunkedAesCmacImpl();
                if (TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS.a()) {
                    return impl;
                }
                throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
            }
            default: {
                HmacKey k2 = (HmacKey) key;
                ChunkedHmacImpl impl2 = new ChunkedHmacImpl();
                if (TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO.a()) {
                    return impl2;
                }
                throw new GeneralSecurityException("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.");
            }
        }
    }
}
