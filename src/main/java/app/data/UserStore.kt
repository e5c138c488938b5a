/*
 * Writes strings into SharedPreferences under keys prefixed UserStore_, saving them asynchronously
 * through apply.
 */
package app.data

import android.content.SharedPreferences

class UserStore(val prefs: SharedPreferences) {
    fun put(key: String, value: String) = prefs.edit().putString("UserStore_$key", value).apply()
}
