/*
 * Posts the push-token binding and the two channel reports to paths joined onto ApiConfig.baseUrl,
 * which is read anew on every call.
 */
package app.data

import app.config.ApiConfig
import app.network.ApiClient
import app.util.PathJoiner
import com.openvision.come.model.ApiResponse
import com.openvision.come.model.ChannelConfirmRes

object ChannelRepository {
    private val confirm = ChannelConfirmRes::class.java

    private fun url(path: String) = PathJoiner.join(ApiConfig.baseUrl, path)

    /**
     * A null data class leaves the answer's data null; the report calls decode it as
     * ChannelConfirmRes.
     */
    suspend fun bind(token: String): ApiResponse = ApiClient.post(url("api/push/bind"), mapOf("token" to token), null)

    suspend fun reportChannel(fbKey: String): ApiResponse = ApiClient.post(url("api/channel/report"), mapOf("fb_key" to fbKey), confirm)

    suspend fun reportChannel11(params: Map<String, Any>): ApiResponse = ApiClient.post(url("api/channel11/report"), params, confirm)
}
