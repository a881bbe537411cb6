@file:kotlin.jvm.JvmMultifileClass
@file:kotlin.jvm.JvmName("LazyKt")

package kotlin

/**
 * Creates a [Lazy] for [initializer] whose implementation matches the given thread-safety [mode].
 */
public fun <T> a(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> =
    when (mode) {
        // Each mode maps to its own implementation. The when is exhaustive, so a new mode needs a
        // branch here.
        LazyThreadSafetyMode.SYNCHRONIZED -> SynchronizedLazyImpl(initializer)
        LazyThreadSafetyMode.PUBLICATION -> SafePublicationLazyImpl(initializer)
        LazyThreadSafetyMode.NONE -> UnsafeLazyImpl(initializer)
    }

/**
 * Creates a synchronized [Lazy] for [initializer].
 */
public fun <T> b(initializer: () -> T): Lazy<T> =
    SynchronizedLazyImpl(initializer)
