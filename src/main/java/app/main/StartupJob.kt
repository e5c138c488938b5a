package app.main

import android.content.Context
import app.auth.AutoLoginService
import app.data.FcmTokenStore
import com.google.gson.reflect.TypeToken
import com.openvision.come.model.Channel
import com.openvision.come.model.GuestLoginResponse
import kotlinx.coroutines.yield

/** Startup: stores, channel attribution, start URL, then the guest login. */
class StartupJob(private val context: Context, private val vm: MainViewModel) {
    suspend fun run() {
        AutoLoginService.prepare(context)
        vm.reportChannel()
        vm.reportChannel11()
        // A start URL set earlier is kept; only an empty one is replaced with the root.
        if (vm.startUrl.value.isEmpty()) {
            vm.setStartUrl("/")
        }
        vm.performAutoLogin(true, null)
    }
}

/** After an automatic login, binds the known push token to the user, or fetches one. */
class LoginLaunchBlock(
    private val vm: MainViewModel,
    private val res: GuestLoginResponse,
    private val autoLogin: Boolean
) {
    suspend fun run() {
        // Nothing happens for a login that is not automatic, or for login status 5.
        if (!autoLogin || res.loginStatus == 5) return
        // Lets the login's own handling, which saves the access token, finish first.
        yield()
        val token = FcmTokenStore.token
        if (token != null) {
            vm.bindFcmToken(token)
        } else {
            // With no known token, one is fetched instead of bound.
            vm.fetchFcmToken()
        }
    }
}

class ChannelTypeToken : TypeToken<Channel>()

class MapTypeToken : TypeToken<Map<String, Any>>()

/** Start routes of attribution activities that bring none of their own. */
object ChannelRouteTable {
    /**
     * Keyed by activity name. An activity that is not listed gets no route from here.
     */
    val routes = mapOf("vip" to "/vip", "promotions" to "/promotions")
}
