/*
 * Holds shared helpers for networking, images and client state. createHttpClient returns an
 * unbuilt OkHttp builder, so callers can add more settings before build(). That builder sets a
 * device-based User-Agent on every request, 30-second timeouts, an optional 50 MiB disk cache and
 * a dispatcher limited to four concurrent calls. The two small predicates and the Picasso helper
 * hold no state.
 */
package com.torteria.tvbox.core.mw

import android.os.Build
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object MwUtils
{
	// Rebuilds each request with a User-Agent made from the product, a fixed version, the Android
	// release and the incremental build. header() replaces any existing User-Agent rather than
	// adding a second one.
	class UserAgentInterceptor : Interceptor
	{
		@Throws(IOException::class)
		override fun intercept(chain: Interceptor.Chain): Response
		{
			val originalRequest: Request = chain.request()

			return chain.proceed(originalRequest.newBuilder()
											   .header("User-Agent", Build.PRODUCT + "/8.04.0/(Android v. " + Build.VERSION.RELEASE + ")/" + Build.VERSION.INCREMENTAL)
											   .method(originalRequest.method, originalRequest.body)
											   .build())
		}
	}

	@JvmStatic
	fun createHttpClient(cacheDir: File?): OkHttpClient.Builder
	{
		val builder: OkHttpClient.Builder = OkHttpClient.Builder()

		builder.addInterceptor(UserAgentInterceptor())

		// Used for both the total limit and the per-host limit, so one host can take all four
		// slots.
		val threadPoolSize: Int = 4

		builder.readTimeout(30L, TimeUnit.SECONDS)
		builder.connectTimeout(30L, TimeUnit.SECONDS)
		builder.writeTimeout(30L, TimeUnit.SECONDS)

		if (cacheDir != null)
		{
			// 50 × 1024 × 1024 = 52,428,800 bytes, computed in Long.
			builder.cache(Cache(cacheDir, 50L * 1024L * 1024L))
		}
		else
		{
			// With no directory, the client does no HTTP caching.
			builder.cache(null)
		}

		val callDispatcher: Dispatcher = Dispatcher()

		callDispatcher.maxRequests = threadPoolSize
		callDispatcher.maxRequestsPerHost = threadPoolSize
		builder.dispatcher(callDispatcher)

		return builder
	}

	@JvmStatic
	fun isSuccessCode(responseCode: Int): Boolean
	{
		// Only 200 and 201 count as success; 204 and every other 2xx return false.
		return (responseCode == HttpURLConnection.HTTP_OK ||
				responseCode == HttpURLConnection.HTTP_CREATED)
	}

	@JvmStatic
	fun isActiveState(clientState: MwClientState): Boolean
	{
		return (clientState == MwClientState.ACTIVE || clientState == MwClientState.HYPERACTIVE)
	}

	@JvmStatic
	fun loadImageNoStore(imageUrl: String): RequestCreator
	{
		// NO_CACHE skips reading Picasso's memory cache and NO_STORE keeps the result out of it.
		return Picasso.get().load(imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
	}
}
