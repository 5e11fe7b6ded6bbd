/*
 * The HTTP client that ApiClient and TaggedHolder(4) build, over okhttp, with its settings and
 * the JSON format that the status answer is decoded with.
 */
package unnamed

import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import java.io.IOException
import java.util.concurrent.TimeUnit.MILLISECONDS

class HttpClientConfig {
    var connectTimeout = 0L
    var socketTimeout = 0L
    var requestTimeout = 0L
}

class ClientBuilder {
    @JvmField var connectTimeout = 0
    @JvmField var readTimeout = 0
}

object Timeouts {
    /** Milliseconds in the given seconds. */
    fun seconds(value: Long): Long = value * 1000L
}

class HttpClient(@JvmField val client: OkHttpClient) {
    constructor(builder: ClientBuilder) : this(
        OkHttpClient.Builder()
            .connectTimeout(builder.connectTimeout.toLong(), MILLISECONDS)
            .readTimeout(builder.readTimeout.toLong(), MILLISECONDS)
            .build()
    )

    constructor(config: HttpClientConfig) : this(
        OkHttpClient.Builder()
            .connectTimeout(config.connectTimeout, MILLISECONDS)
            .readTimeout(config.socketTimeout, MILLISECONDS)
            .callTimeout(config.requestTimeout, MILLISECONDS)
            .build()
    )

    /** The status answer's text; a failed request or a non-2xx answer is a TransportException. */
    fun statusRequest(baseUrl: String): String = try {
        client.newCall(okhttp3.Request.Builder().url("$baseUrl/status").build()).execute().use { response ->
            if (!response.isSuccessful) throw TransportException("status answered ${response.code}")
            response.body.string()
        }
    } catch (e: IOException) {
        throw TransportException(e.message, e)
    }
}

object ApiJson {
    val json = Json { ignoreUnknownKeys = true }
}
