package app.config

import cn.thinkingdata.analytics.TDAnalytics
import org.json.JSONObject

object ApiConfig {
    /** The backend: the api.base.url setting, else the current domain. */
    val baseUrl: String
        get() = System.getProperty("api.base.url") ?: "https://${DomainConfig.currentDomain}"
}

/** The site's domains, tried in order. */
object DomainConfig {
    val domains = listOf("www.example.com", "www.example.net")

    @Volatile
    var currentDomain = domains[0]

    fun switchToNext() {
        // At the last domain nothing changes. A current domain missing from the list moves to the
        // first.
        domains.getOrNull(domains.indexOf(currentDomain) + 1)?.let { currentDomain = it }
    }
}

object EventTracker {
    fun track(event: String) = TDAnalytics.track(event, JSONObject())
}
