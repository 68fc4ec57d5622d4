/*
 * Stores one user configuration record in an ObjectBox box and reads it back by id 1. The update
 * method writes both fields and creates a new record when none is stored.
 */
package com.jaltetix.charts.database.repositories

import com.jaltetix.charts.App
import com.jaltetix.charts.database.models.UserConfiguration
import io.objectbox.Box

class UserConfigurationRepo {
    companion object {
        private val userConfigurationBox: Box<UserConfiguration> =
            App.instance.boxStore.boxFor(UserConfiguration::class.java)

        fun getUserConfiguration(): UserConfiguration? {
            return userConfigurationBox[1]
        }

        /**
         * Omitting an argument resets that field to an empty string, because both fields are
         * always written.
         */
        fun update(username: String = "", refreshToken: String = "") {
            val userConfig: UserConfiguration = userConfigurationBox[1] ?: UserConfiguration(0)
            userConfig.apply {
                this.username = username
                this.refreshToken = refreshToken
            }
            userConfigurationBox.put(userConfig)
        }
    }
}
