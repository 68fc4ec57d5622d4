/*
 * ObjectBox entity for one cached chart file, looked up by its indexed filename, with optional day
 * and night URLs, a revision and the last access time; an id of 0 lets ObjectBox assign one on
 * insert.
 */
package com.jaltetix.charts.modules.main.chartviewer.chartmanager.cache

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import java.util.Date

@Entity
data class CacheEntry(
    @Id var id: Long = 0,
    @Index var filename: String,
    var urlDay: String? = null,
    var urlNight: String? = null,
    var revision: String? = null,
    var lastAccess: Date? = null
)
