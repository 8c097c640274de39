/*
 * Wraps one private SharedPreferences file for typed reads and writes of app flags.
 * setSharedPreferences must run before any getter or saver, or the lateinit access throws. Missing
 * keys read as false, -1 or an empty string, so a stored -1 looks the same as a missing int.
 */
package com.brivevel.pimsleur

import android.content.Context
import android.content.SharedPreferences

object PreferencesUtils {

    private const val preferences = "PIMSLEUR_SETTINGS"
    const val LANGUAGES_CHOSEN = "languages_chosen"
    const val HAS_ENTERED = "has_entered"
    const val DOWNLOAD_NOTIFICATION_SHOWN = "download_notification_shown"
    const val FREE_LEVELS_DIALOG_SHOWN = "free_levels_dialog_shown"

    private lateinit var sharedPreferences: SharedPreferences

    fun setSharedPreferences(context: Context){
        sharedPreferences = context.getSharedPreferences(preferences,  Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, -1)
    }

    fun getString(key: String): String? {
        return sharedPreferences.getString(key, "")
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so the next
     * read through this object already sees the new value.
     */
    fun saveInt(key: String, value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun saveString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun saveBoolean(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }
}
