/*
 * Runs the app's startup flow: the init block starts a StartupJob, and performAutoLogin calls the
 * guest login API and passes the reply to handleGuestLogin. handleGuestLogin updates UserSession,
 * the start URL and the UI status. Shared state lives in _uiState (loading flag and status),
 * startUrl, and a human-verification attempt counter that both the login path and
 * handleHumanVerificationFailure increase. Channel attribution replies and login route paths both
 * end in setStartUrl. FCM token fetch and bind helpers are offered alongside.
 */
package app.main

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AutoLoginService
import app.config.ApiConfig
import app.config.DomainConfig
import app.config.EventTracker
import app.data.ChannelRepository
import app.data.FcmTokenStore
import app.data.TokenSyncTask
import app.data.UserSession
import app.di.ServiceLocator
import app.network.ApiClient
import app.util.PathJoiner
import cn.thinkingdata.analytics.TDAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.openvision.come.model.ApiResponse
import com.openvision.come.model.Channel
import com.openvision.come.model.ChannelConfirmRes
import com.openvision.come.model.GuestLoginResponse
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * 主页面业务层
 */
class MainViewModel(
    application: Application
) : AndroidViewModel(application) {
    /**
     * Status holds either a StatusState message or a ChallengeState. Most writes copy the old
     * state, but the challenge paths replace it with a fresh UiState and drop every other field.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Stays empty until setStartUrl runs, and afterwards always holds an absolute URL.
     */
    val startUrl = MutableStateFlow("")

    /**
     * Nothing in this class resets it, so counts from the status-5 login path and from
     * verification failures add up across calls.
     */
    private var humanVerificationAttempts = 0

    init {
        // Launched in viewModelScope, so the startup job runs once per ViewModel instance and is
        // cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            val job = StartupJob(
                context = application,
                vm = this@MainViewModel
            )
            job.run()
        }
    }

    /**
     * A non-blank p goes both to the login request and to handleGuestLogin, where it sends a
     * status-5 reply to the failure path instead of a new challenge.
     */
    suspend fun performAutoLogin(
        autoLogin: Boolean,
        p: String?
    ) {
        Log.d("webCheck", "performAutoLogin")
        _uiState.update {
            it.copy(
                isLoading = true
            )
        }
        val appContext = getApplication<Application>()
        AutoLoginService.prepare(appContext)
        val result = runCatching {
            ApiClient.guestLogin<ApiResponse>(ApiConfig.baseUrl, p)
        }
        result.exceptionOrNull()?.let {
            Log.w("MainViewModel", "guest login failed: ${it.message}", it)
        }
        val response = result.getOrNull()
        if (response == null) {
            setStatus("guest_login_failed")
            return
        }
        // A payload of another type or none, such as a server error reply, ends as a failed login.
        val res = response.data as? GuestLoginResponse ?: return setStatus("guest_login_failed")
        handleGuestLogin(res, autoLogin, p)
        // Reached only on success; the failure branches above clear loading through setStatus.
        _uiState.update { it.copy(isLoading = false) }

    }

    // 处理自动登录返回结果
    private suspend fun handleGuestLogin(res: GuestLoginResponse, autoLogin: Boolean, p: String?) {
        // Read before this method changes any state, so it reflects the status left by an earlier
        // step, not by this login.
        val wasHumanVerificationPending = _uiState.value.status is StatusState
        val attributionRouteApplied = res.routePath?.takeIf { it.isNotBlank() } != null
        // Runs in its own coroutine and is not awaited, so the status handling below proceeds
        // concurrently with it.
        viewModelScope.launch {
            val job = LoginLaunchBlock(
                vm = this@MainViewModel,
                res = res,
                autoLogin = autoLogin
            )

            job.run()
        }
        val status = res.loginStatus
        // Status 5 means a challenge is required. Example: with p null and one earlier attempt,
        // the state becomes ChallengeState(2, "guest_login_challenge"), and no token or route is
        // applied.
        if (status == 5) {
            UserSession.clearLoginState()
            if (!p.isNullOrBlank()) {
                handleHumanVerificationFailure("guest_login_challenge_after_cf")
                return
            }
            humanVerificationAttempts += 1
            _uiState.update { UiState(status = ChallengeState(humanVerificationAttempts, "guest_login_challenge")) }
            return
        }
        // The session value is checked first and the secure store second. The guest access token
        // is saved only when no token exists and the user has not logged out, so an existing login
        // is never overwritten.
        val freshToken = UserSession.token ?: ServiceLocator.secureStore.getString("fresh_token", null)
        val hasStoredToken = !freshToken.isNullOrEmpty()
        val hasLoggedOut = UserSession.isLogout ?: ServiceLocator.store.prefs.getBoolean("UserStore_isLogout", false)
        if (!hasStoredToken && !hasLoggedOut) {
            val accessToken = res.accessToken ?: ""
            if (accessToken.isNotEmpty()) {
                UserSession.saveAccessToken(accessToken)
                // These events fire only when a StatusState was already shown and the reply
                // carries no route. Whether p is present picks which event name is tracked.
                if (!p.isNullOrBlank() && wasHumanVerificationPending && !attributionRouteApplied) {
                    EventTracker.track("human_verification_guest_login_success_after_startup_released")
                } else if (wasHumanVerificationPending && !attributionRouteApplied) {
                    EventTracker.track("guest_login_success_after_startup_released")
                }
                Log.d("webCheck", "accessToken: $accessToken")
                val uid = res.uid
                if (!uid.isNullOrEmpty()) {
                    TDAnalytics.login(uid)
                }
            }
        }
        // Status 5 has already returned above, so any other value here, such as 0 or 4, clears the
        // login state.
        when (status) {
            1 -> UserSession.setGuest()
            2 -> UserSession.setBlackUser()
            3 -> UserSession.setNonGuest()
            else -> UserSession.clearLoginState()
        }
        val routePath = res.routePath?.takeIf { it.isNotBlank() }
        if (routePath != null) {
            setStartUrl(routePath)
        }
        // Set last, after the session and URL updates. For example, status 1 produces
        // "guest_login_1".
        setStatus("guest_login_$status")
    }

    // 设置启动状态文案
    private fun setStatus(message: String) {
        // Copies the old state, so fields other than isLoading and status are kept.
        _uiState.update {
            it.copy(
                isLoading = false,
                status = StatusState(message),
            )
        }
    }

    /**
     * Ends verification attempts early in two cases: the reason starts with one of two codes,
     * matched case-insensitively through the lowercasing, or this is the third attempt.
     */
    fun handleHumanVerificationFailure(reason: String) {
        UserSession.clearLoginState()
        humanVerificationAttempts += 1
        Log.w("MainViewModel", "human verification failed: $reason attempt=$humanVerificationAttempts")
        val reasonLower = reason.lowercase(Locale.US)
        val shouldReleaseStartup =
            reasonLower.startsWith("human_verification_missing_site_key") ||
                reasonLower.startsWith("human_verification_turnstile_error_400020") ||
                humanVerificationAttempts >= 3
        if (shouldReleaseStartup) {
            Log.w(
                "MainViewModel",
                "human verification fallback release reason=$reason attempt=$humanVerificationAttempts max=3",
            )
            // Keeps at most 80 characters and turns each char that is not a letter, digit, '_' or
            // '-' into '_'. It then trims edge underscores. Example: "human verification:
            // timeout!" becomes "human_verification__timeout". A result that is all underscores
            // becomes "unknown".
            val safeReason =
                reason
                    .take(80)
                    .map { ch ->
                        if (ch.isLetterOrDigit() || ch == '_' || ch == '-') ch else '_'
                    }
                    .joinToString("")
                    .trim('_')
            setStatus("human_verification_fallback_${safeReason.ifBlank { "unknown" }}")
            return
        }
        // Below the threshold, the raw reason and the current count go into a fresh
        // ChallengeState.
        _uiState.update {
            UiState(
                status = ChallengeState(humanVerificationAttempts, reason),
            )
        }
    }

    // 设置启动地址
    fun setStartUrl(url: String) {
        val host = DomainConfig.currentDomain
        val resolved = when {
            url.startsWith("http://", ignoreCase = true) ||
                url.startsWith("https://", ignoreCase = true) -> url
            url.startsWith("/") -> "https://$host$url"
            else -> "https://$host/$url"
        }
        Log.i("MainViewModel", "updateStartUrl source=$url target=$resolved")
        startUrl.value = resolved
    }

    // 上报 FCM token 绑定
    suspend fun bindFcmToken(token: String) {
        // Failures are only logged, so the caller cannot tell whether binding succeeded.
        try {
            ChannelRepository.bind(token)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("MainViewModel", "failed to bind FCM token ${e.message}")
        }
    }

    // 上报渠道参数
    suspend fun reportChannel() {
        try {
            // A missing asset, a parse error or a network error all end in the catch below. An
            // empty fb_key sends nothing.
            val jsonString = getApplication<Application>().assets.open("channel.json")
                .bufferedReader().use { it.readText() }
            val channel: Channel = Gson().fromJson(jsonString, ChannelTypeToken().type)
            val fbKey = channel.fb_key ?: ""
            Log.d("MainViewModel", "fbKey: $fbKey")
            if (fbKey.isNotEmpty()) {
                val response = ChannelRepository.reportChannel(fbKey)
                applyAttribution(response)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("MainViewModel", "failed to report channel ${e.message}")
        }
    }

    // 上报渠道参数
    suspend fun reportChannel11() {
        try {
            val jsonString = getApplication<Application>().assets.open("channel11.json")
                .bufferedReader().use { it.readText() }
            // The whole parsed map is forwarded as request parameters without filtering.
            val params: Map<String, Any> = Gson().fromJson(jsonString, MapTypeToken().type)
            Log.i("MainViewModel", "reportChannel11 params=$params")
            val response = ChannelRepository.reportChannel11(params)
            val confirm = response.data as ChannelConfirmRes
            Log.i(
                "MainViewModel",
                "reportChannel11 response code=${response.code} activity=${confirm.activity} routePath=${confirm.routePath}",
            )
            applyAttribution(response)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("MainViewModel", "failed to report channel ${e.message}")
        }
    }

    // 处理渠道归因结果
    private suspend fun applyAttribution(response: ApiResponse) {
        // A non-zero code skips both the route update and the storing of attribution params.
        if (response.code != 0) {
            Log.w("MainViewModel", "skip attribution route update: code=${response.code} msg=${response.msg}")
            return
        }
        val confirm = response.data as ChannelConfirmRes
        val activity = confirm.activity?.takeIf { it.isNotBlank() }
        var routePath = confirm.routePath?.takeIf { it.isNotBlank() }
        if (activity != null) {
            // The activity is read as type_name_param. Example: "g_slots_USD" gives
            // "/casino/games/play/slots?currency=USD". Types "g" and "t" override any route from
            // the server; other types keep the server route and fall back to a ChannelRouteTable
            // lookup by the full activity string.
            val parts = activity.split("_")
            val type = parts.getOrNull(0)
            val name = parts.getOrNull(1)
            val param = parts.getOrNull(2)
            if (type == "g") {
                routePath = "/casino/games/play/$name?currency=$param"
            } else if (type == "t") {
                routePath = PathJoiner.join("/casino/", name)
            } else if (routePath == null) {
                routePath = ChannelRouteTable.routes[activity]
            }
        }
        if (routePath != null) {
            setStartUrl(routePath)
        }
        // Stored only when non-blank, so an earlier stored value is left in place otherwise.
        val params = confirm.attributionParent?.takeIf { it.isNotBlank() }
        if (params != null) {
            ServiceLocator.store.put("fb_channel_params", params)
        }
    }

    // 获取 FCM token（带重试与指数退避）
    suspend fun fetchFcmToken(maxRetry: Int = 5): String {
        // A null or empty token counts as a failed attempt. With the default five attempts, the
        // waits are 1000, 2000, 4000 and 8000 ms, with no wait after the last. The 16000 cap only
        // applies from a sixth attempt on. A maxRetry of 0 or less skips the loop and returns "".
        var delayMs = 1000L
        repeat(maxRetry) { attempt ->
            Log.d("MainViewModel", "Fetching FCM Token... Attempt: ${attempt + 1}")
            try {
                val fm = FirebaseMessaging.getInstance()
                val token = fm.token.await()
                if (!token.isNullOrEmpty()) {
                    Log.i("MainViewModel", "FCM Token fetched successfully: $token")
                    FcmTokenStore.token = token
                    // The sync runs in FcmTokenStore's own scope and is not awaited, so the token
                    // returns without waiting for it.
                    FcmTokenStore.scope.launch {
                        TokenSyncTask(token).run()
                    }
                    return token
                } else {
                    Log.w("MainViewModel", "FCM Token is null or empty")
                }
            } catch (e: Exception) {
                Log.w("MainViewModel", "Get token failed on attempt ${attempt + 1}: ${e.message}")
            }
            if (attempt < maxRetry - 1) {
                Log.d("MainViewModel", "Waiting ${delayMs}ms before next retry...")
                delay(delayMs)
                delayMs = (delayMs * 2).coerceAtMost(16000)
            }
        }
        Log.e("MainViewModel", "Failed to get FCM Token after $maxRetry attempts")
        return ""
    }
}
