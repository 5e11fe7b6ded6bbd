/*
 * Fetches the app status from the backend: fetchStatus runs the request on the IO dispatcher,
 * decodes the text as AppStatus and rethrows transport or parse failures as ApiException.
 */
package uz.qiy40.app.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ApiException
import unnamed.ApiJson
import unnamed.HttpClient
import unnamed.HttpClientConfig
import unnamed.Timeouts
import unnamed.TransportException

/**
 * Backend API mijozi: ilova holatini serverdan oladi.
 */
class ApiClient {

    @JvmField
    val baseUrl: String = System.getProperty("qiy40.baseUrl", "https://api.transit-app.example/v1")

    @JvmField
    val httpClient = HttpClient(
        HttpClientConfig().apply {
            // Connect and socket waits are capped at 3 seconds, and the whole request at 4.
            connectTimeout = Timeouts.seconds(3L)
            socketTimeout = Timeouts.seconds(3L)
            requestTimeout = Timeouts.seconds(4L)
        }
    )

    suspend fun fetchStatus(): AppStatus = try {
        val text = withContext(Dispatchers.IO) {
            httpClient.statusRequest(baseUrl)
        }
        // Decoding runs on the caller's dispatcher once withContext returns.
        ApiJson.json.decodeFromString(AppStatus.serializer(), text)
    } catch (e: TransportException) {
        // транспортная ошибка → ApiException
        throw ApiException("bad_answer")
    } catch (e: IllegalArgumentException) {
        // ошибка разбора ответа → ApiException
        throw ApiException("bad_answer")
    }
}
