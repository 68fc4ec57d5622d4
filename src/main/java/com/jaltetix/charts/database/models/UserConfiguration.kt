package com.jaltetix.charts.database.models

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * The signed-in user's name and refresh token, stored by ObjectBox; an id of 0 makes put() assign
 * a new one.
 */
@Entity
data class UserConfiguration(
    @Id var id: Long = 0,
    var username: String? = null,
    var refreshToken: String? = null
)
