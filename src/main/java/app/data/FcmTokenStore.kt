/*
 * Holds the last known push token and a background IO scope; TokenSyncTask binds a token on the
 * backend and logs an exception instead of throwing it.
 */
package app.data

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object FcmTokenStore {
    @Volatile
    var token: String? = null

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}

/** Binds a push token on the backend. */
class TokenSyncTask(private val token: String) {
    suspend fun run() {
        try {
            ChannelRepository.bind(token)
        } catch (e: Exception) {
            Log.w("TokenSyncTask", "bind failed: ${e.message}")
        }
    }
}
