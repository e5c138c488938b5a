/*
 * Tests MainViewModel's startup flow against an ApiStub: guest login, auto-login failure,
 * human-verification challenges, start URL resolution, channel reports and push-token binding.
 * Each test builds a model through started(), which resets shared session objects and polls the
 * main looper until a status appears.
 */
package app.main

import android.os.Looper
import api.ApiStub
import app.config.DomainConfig
import app.data.FcmTokenStore
import app.data.UserSession
import app.di.ServiceLocator
import cn.thinkingdata.analytics.TDAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private var api: ApiStub? = null
    private val root = "https://www.example.com"

    @After
    fun stop() {
        api?.stop()
    }

    /** A MainViewModel whose startup ran against a new backend stand-in. */
    private fun started(challenge: Boolean = false, pushToken: String? = null): MainViewModel {
        // Each call starts a new stub with the given challenge flag and points api.base.url at it.
        api = ApiStub(0, challenge).also { System.setProperty("api.base.url", it.url()) }
        // These objects outlive a test, so they are cleared before the model reads them at
        // startup.
        UserSession.token = null
        UserSession.isLogout = null
        FcmTokenStore.token = pushToken
        DomainConfig.currentDomain = DomainConfig.domains[0]
        val vm = MainViewModel(RuntimeEnvironment.getApplication())
        waitFor { vm.uiState.value.status != null }
        return vm
    }

    private fun waitFor(done: () -> Boolean) {
        // Idle the main looper, check, sleep 10 ms; 500 rounds bound the wait before the test
        // fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * E.g. userStore("fb_channel_params") reads the key UserStore_fb_channel_params.
     */
    private fun userStore(key: String) = ServiceLocator.store.prefs.getString("UserStore_$key", null)

    /**
     * A fresh start logs in as guest account g1, and the secure store's fresh_token matches the
     * session token.
     */
    @Test
    fun startupAttributesAndLogsInAsGuest() {
        val vm = started()
        assertEquals(UiState(false, StatusState("guest_login_1")), vm.uiState.value)
        assertEquals("$root/casino/live", vm.startUrl.value)
        assertEquals(listOf("guest", UserSession.token, "g1"),
            listOf(UserSession.loginState, ServiceLocator.secureStore.getString("fresh_token", null), TDAnalytics.accountId))
    }

    @Test
    fun autoLoginKeepsALoggedOutUserAndReportsFailure() {
        val vm = started()
        // With the secure store cleared and the session marked logged out, auto-login must not
        // produce a new fresh_token.
        ServiceLocator.secureStore.edit().clear().commit()
        UserSession.token = null
        UserSession.isLogout = true
        runBlocking { vm.performAutoLogin(true, null) }
        assertNull(ServiceLocator.secureStore.getString("fresh_token", null))
        // The channel endpoint gives an error reply with no data to a body without fb_key.
        System.setProperty("api.base.url", api!!.url() + "/api/channel/report?")
        runBlocking { vm.performAutoLogin(true, null) }
        assertEquals(UiState(false, StatusState("guest_login_failed")), vm.uiState.value)
        // Nothing is expected to answer on port 1, so this covers a failed connection rather than
        // an error reply.
        System.setProperty("api.base.url", "http://127.0.0.1:1")
        runBlocking { vm.performAutoLogin(true, null) }
        assertEquals(StatusState("guest_login_failed"), vm.uiState.value.status)
    }

    /**
     * With the challenge flag, startup stops at challenge 1; a "timeout" failure gives challenge
     * 2, the next failure falls back with "err: 400!" shown as err__400, "!!" gives unknown, and
     * no push token is bound until a passed verification logs in.
     */
    @Test
    fun verificationChallengesUntilPayloadOrThirdFailure() {
        val vm = started(challenge = true)
        assertEquals(ChallengeState(1, "guest_login_challenge"), vm.uiState.value.status)
        vm.handleHumanVerificationFailure("timeout")
        assertEquals(ChallengeState(2, "timeout"), vm.uiState.value.status)
        vm.handleHumanVerificationFailure("err: 400!")
        assertEquals(StatusState("human_verification_fallback_err__400"), vm.uiState.value.status)
        vm.handleHumanVerificationFailure("!!")
        assertEquals(StatusState("human_verification_fallback_unknown"), vm.uiState.value.status)
        assertTrue(api!!.pushTokens.isEmpty())
        runBlocking { vm.performAutoLogin(true, "passed") }
        assertEquals(StatusState("guest_login_1"), vm.uiState.value.status)
    }

    /**
     * This reason falls back on the first failure, where "timeout" gave another challenge.
     */
    @Test
    fun namedVerificationReasonReleasesAtOnce() {
        val vm = started(challenge = true)
        vm.handleHumanVerificationFailure("human_verification_missing_site_key")
        assertEquals(StatusState("human_verification_fallback_human_verification_missing_site_key"), vm.uiState.value.status)
    }

    /**
     * Absolute URLs are kept as given, scheme case included; "/b" and "c" both land on the current
     * domain's root.
     */
    @Test
    fun startUrlPlacesRelativePathsOnTheCurrentDomain() {
        val vm = started()
        vm.setStartUrl("HTTP://other.test/a")
        assertEquals("HTTP://other.test/a", vm.startUrl.value)
        vm.setStartUrl("/b")
        assertEquals("$root/b", vm.startUrl.value)
        vm.setStartUrl("c")
        assertEquals("$root/c", vm.startUrl.value)
    }

    /**
     * The first report leads to the slots page and stores fb_key=fb_summer; a "vip" activity for
     * that campaign moves the start URL there, and after the campaign is removed the last URL
     * stays.
     */
    @Test
    fun channelReportAppliesTheCampaignActivity() {
        val vm = started()
        runBlocking { vm.reportChannel() }
        assertEquals("$root/casino/games/play/slots?currency=USD", vm.startUrl.value)
        assertEquals("fb_key=fb_summer", userStore("fb_channel_params"))
        api!!.campaigns["fb_summer"] = arrayOf("vip", null)
        runBlocking { vm.reportChannel() }
        assertEquals("$root/vip", vm.startUrl.value)
        api!!.campaigns.remove("fb_summer")
        runBlocking { vm.reportChannel() }
        assertEquals("$root/vip", vm.startUrl.value)
    }

    /**
     * From "/", this report's answer sets /casino/live and stores its campaign, source and medium.
     */
    @Test
    fun channel11ReportAppliesItsAnswer() {
        val vm = started()
        vm.setStartUrl("/")
        runBlocking { vm.reportChannel11() }
        assertEquals("$root/casino/live", vm.startUrl.value)
        assertEquals("campaign=spring&source=ads&medium=cpc", userStore("fb_channel_params"))
    }

    /**
     * The stub's token map is emptied first, so the later match proves the fetched token was bound
     * again; binding completes later, hence waitFor.
     */
    @Test
    fun fetchedPushTokenIsKeptAndBound() {
        val vm = started()
        api!!.pushTokens.clear()
        val token = runBlocking { vm.fetchFcmToken() }
        assertEquals(FirebaseMessaging.getInstance().token.result, token)
        assertEquals(token, FcmTokenStore.token)
        waitFor { api!!.pushTokens["g1"] == token }
    }

    /**
     * A token known before startup is bound to g1 after the guest login.
     */
    @Test
    fun loginBindsTheKnownPushToken() {
        started(pushToken = "known-token")
        waitFor { api!!.pushTokens["g1"] == "known-token" }
    }
}
