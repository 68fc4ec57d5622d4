package com.jaltetix.charts.modules.main.chartviewer.chartmanager

import android.util.Log
import android.webkit.MimeTypeMap
import com.jaltetix.charts.App
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.modules.main.chartviewer.chartmanager.cache.CacheEntry
import com.jaltetix.charts.modules.main.chartviewer.chartmanager.cache.CacheEntry_
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.tools.FileTools
import io.objectbox.Box
import io.objectbox.kotlin.query
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * Caches the charts selected by the user.
 * Provides paths to downloaded or cached pictures.
 *
 * Also handles automatic cache cleanups.
 */
object ChartManager {

    private val TAG = ChartManager::class.java.simpleName

    private val cacheBox: Box<CacheEntry> = App.instance.boxStore.boxFor(CacheEntry::class.java)

    /**
     * Stays true for the whole of getFileUriForChart and is cleared in its finally block, so no
     * exit path leaves later calls throwing DownloadInProgressException.
     */
    var isBusy = false

    /**
     * Returns a chart png path into cache.
     * Uses lastAccess Date to remove oldest files from cache.
     */
    @Throws(DownloadInProgressException::class)
    fun getFileUriForChart(chart: Chart): ChartPngPath? {

        /** Fail if we are currently downloading **/
        if (isBusy) throw DownloadInProgressException("Already busy downloading charts")

        /** Mark as busy **/
        isBusy = true
        try {

        /**
         * Get chart from cache, if present.
         */
        cacheBox.query {
            equal(CacheEntry_.filename, chart.fileName!!)
        }.find().let {
            // Only the first match is compared; a different revision means the entry is dropped
            // and the chart downloaded again.
            if (it.isNotEmpty()) {

                /**
                 * Entry is present, check version and return early if we have the same version.
                 * Or else discard and move on.
                 */
                if (it[0].revision!! == chart.revisionDate!!) {

                    // Update last access
                    it[0].lastAccess = Calendar.getInstance().time
                    // Persisting the new lastAccess moves this entry to the end of the cleanup
                    // order.
                    cacheBox.put(it[0])
                    return ChartPngPath(it[0].urlDay!!, it[0].urlNight!!)

                } else {

                    // Delete old revision
                    deleteCacheEntry(it[0])

                }
            }
        }

        /** See what is in cache **/
        cacheBox.query {
            // Only logs the twenty oldest entries; nothing is changed here.
            order(CacheEntry_.lastAccess)
        }.find(0,20).apply {
            forEach {
                Log.d(TAG, "Cached entry filename: ${it.filename} at date: ${it.lastAccess}")
            }
        }!!

        /** Delete oldest charts if needed to make room for this one **/
        downsizeCacheIfNeeded(0.25f, 100)

        /** Get our chart then **/
        val chartPath = download(chart)

        /** Put this path to cache **/
        CacheEntry(
            filename = chart.fileName!!
        ).apply {
            urlDay = chartPath.day
            urlNight = chartPath.night
            revision = chart.revisionDate
            // A fresh timestamp makes the new entry the last candidate for cleanup.
            lastAccess = Date()
            cacheBox.put(this)
        }

        /** Return the paths **/
        return chartPath
        } finally {
            isBusy = false
        }
    }

    /**
     * Checks if cache needs to be cleaned, and if so, purges up to twenty oldest elements.
     * Cleaning is needed if we have at least maxCount entries in db, or if cache dir is
     * bigger than cacheRatio of remaining free space.
     */
    private fun downsizeCacheIfNeeded(
        cacheRatio: Float,
        maxCount: Int
    ) {
        // With cacheRatio 0.25, a 300 MB cache against 1000 MB free gives 0.3, so up to twenty
        // least recently accessed entries are purged. So is every case with maxCount or more
        // entries.
        if (isCacheOverLimit(cacheRatio) || cacheBox.count() >= maxCount) {
            cacheBox.query {
                order(CacheEntry_.lastAccess)
            }.find(0,20).forEach {
                deleteCacheEntry(it)
            }
        }
    }

    /**
     * Deletes chart images and refs in db belonging to provided cache entry
     */
    private fun deleteCacheEntry(
        cacheEntry: CacheEntry
    ) {
        File(cacheEntry.urlDay!!).also { file ->
            file.delete()
        }
        File(cacheEntry.urlNight!!).also { file ->
            file.delete()
        }
        // The entry is removed even if a file delete returns false.
        cacheBox.remove(cacheEntry)
    }

    /**
     * Downloads day and night PNGs and returns paths to local cache.
     */
    @Throws
    private fun download(chart: Chart): ChartPngPath {
        Log.d(TAG, "It is time to download pngs for $chart")
        Log.d(TAG, "And hopefully we have cache dir at ${App.instance.cacheDir}")

        /**
         * Get signed url for day chart file
         */
        val dayUrl = ChartsRepo.getSignedUrlFor(chart.icaoAirportIdentifier!!, chart.chartFileDay!!)
            ?: throw DownloadFailedException("Failed get signed url for ${chart.chartFileDay}")
        Log.d(TAG, "We got a signed URL as we wanted")

        /**
         * Get signed url for night chart file
         */
        val nightUrl = ChartsRepo.getSignedUrlFor(chart.icaoAirportIdentifier!!, chart.chartFileNight!!)
            ?: throw DownloadFailedException("Failed get signed url for ${chart.chartFileNight}")
        Log.d(TAG, "We got a signed URL as we wanted")

        /**
         * Download both files
         */
        val dayPath = downloadFile(dayUrl) ?: throw DownloadFailedException("Download failed: $dayUrl")
        // Runs only after the day file succeeded, so a day failure never requests the night file.
        val nightPath = downloadFile(nightUrl) ?: run {
            File(dayPath).delete()
            throw DownloadFailedException("Download failed: $nightUrl")
        }

        /**
         * Return paths which both succeeded to be downloaded.
         */
        Log.d(TAG, "local path day: $dayPath")
        Log.d(TAG, "local path night: $nightPath")
        return ChartPngPath(dayPath, nightPath)
    }

    /**
     * Synchronous download
     */
    fun downloadFile(url: String): String? {
        // Blocks the calling thread until the async download ends. Any exception becomes null,
        // which download() turns into DownloadFailedException.
        return runBlocking {
            try {

                // Make sure it exists
                FileTools.makeDirectory(App.instance.getChartCacheDir())
                downloadFile(url, App.instance.getChartCacheDir(), null, null).await()
            } catch (e: Exception) {
                Log.d("TEST", "We stopped exception: ${e.message}")
                null
            }
        }
    }

    /**
     * Downloads file and returns a Deferred object.
     */
    fun downloadFile(url: String, dir: File, name: String?, fileExt: String?): Deferred<String> = GlobalScope.async {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw DownloadFailedException("Download failed with status ${response.code}")
        }

        // Check for extensions etc.
        val contentType = response.header("content-type")
        val detectedFileExt = MimeTypeMap.getSingleton()
            .getExtensionFromMimeType(contentType)
        // For "image/png" the map gives "png", stored as ".png". An unknown type falls back to
        // fileExt, null here, which createTempFile replaces with ".tmp".
        val calculatedFileExt = if (detectedFileExt == null) fileExt else ".$detectedFileExt"

        // Create target file, named or temporary
        val file = if (name != null) {
            File(dir.absolutePath, String.format("%s%s", name, calculatedFileExt))
        } else {
            // The pattern gives a 15-character prefix, above createTempFile's three-character
            // minimum. The random suffix keeps names distinct when downloads start in the same
            // second.
            File.createTempFile(
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-kkmmss")),
                calculatedFileExt,
                dir
            )
        }

        // Write to disk
        val sink = file.sink().buffer()
        val responseBody = response.body
        // use closes both source and sink. A null body makes this throw, which the synchronous
        // wrapper reports as null.
        responseBody?.source().use { source ->
            sink.use { it.writeAll(source!!) }
        }

        // Finally return
        file.absolutePath
    }

    /**
     * Returns true if cache folder size relative to free space exceeds given cache ratio.
     * Simple cache ratio to free space -check.
     */
    fun isCacheOverLimit(maxCacheRatio: Float): Boolean {
        val freeSpace = FileTools.getFreeSpace()
        val cacheFolderSize = FileTools.getFolderSize(App.instance.getChartCacheDir().toString())
        return (cacheFolderSize.toFloat() / freeSpace) > maxCacheRatio
    }

}
