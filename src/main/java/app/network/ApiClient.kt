/*
 * Sends JSON POST requests on the IO dispatcher, adding a bearer token when the session has a
 * non-empty one, and parses the answer with Gson into an ApiResponse. Guest login builds on post
 * and sends a device id kept in the secure store.
 */
package app.network

import app.data.UserSession
import app.di.ServiceLocator
import app.util.PathJoiner
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.openvision.come.model.ApiResponse
import com.openvision.come.model.GuestLoginResponse
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ApiClient {
    private val gson = Gson()

    /** Logs this device in as a guest; [p] is a human verification payload. */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> guestLogin(baseUrl: String, p: String?): T {
        val store = ServiceLocator.secureStore
        // The id is generated once and saved, so later guest logins on this install send the same
        // one.
        val deviceId = store.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { store.edit().putString("device_id", it).apply() }
        val body = mapOf("deviceId" to deviceId, "p" to p)
        return post(PathJoiner.join(baseUrl, "api/guest/login"), body, GuestLoginResponse::class.java) as T
    }

    /** POSTs [body] as JSON and reads the {code, msg, data} answer, with data as [dataClass]; an HTTP error throws. */
    suspend fun post(url: String, body: Any, dataClass: Class<*>?): ApiResponse = withContext(Dispatchers.IO) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            val token = UserSession.token
            if (!token.isNullOrEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer $token")
            }
            // toByteArray encodes as UTF-8 by default.
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            // The body must be a single JSON object, or asJsonObject throws.
            val answer = JsonParser.parseString(connection.inputStream.bufferedReader().use { it.readText() }).asJsonObject
            // Data is decoded only when a class is given and the field is present and not JSON
            // null; otherwise it stays null.
            val data = answer.get("data")?.takeIf { dataClass != null && !it.isJsonNull }
            val msg = answer.get("msg")?.takeIf { !it.isJsonNull }
            // A missing code field makes asInt throw on the null element.
            ApiResponse(answer.get("code").asInt, msg?.asString, data?.let { gson.fromJson(it, dataClass) })
        } finally {
            connection.disconnect()
        }
    }
}
