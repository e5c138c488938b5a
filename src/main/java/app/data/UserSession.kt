package app.data

import app.di.ServiceLocator

object UserSession {
    @Volatile
    var token: String? = null

    /** Null until known. */
    var isLogout: Boolean? = null

    /** "guest", "black", "non_guest", or null when not logged in. */
    var loginState: String? = null
        /**
         * Changes only through the set and clear methods below.
         */
        private set

    fun saveAccessToken(token: String) {
        this.token = token
        // Needs ServiceLocator.init first; otherwise the lateinit store throws.
        ServiceLocator.secureStore.edit().putString("fresh_token", token).apply()
    }

    fun setGuest() { loginState = "guest" }

    fun setBlackUser() { loginState = "black" }

    fun setNonGuest() { loginState = "non_guest" }

    fun clearLoginState() { loginState = null }
}
