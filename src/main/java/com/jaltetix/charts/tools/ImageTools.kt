/*
 * Makes a PNG thumbnail from an image file. It decodes the file at reduced resolution and fits it
 * into a 100×142 box scaled by FileTools.density, keeping the aspect ratio. The result is
 * center-cropped by ThumbnailUtils and written to the destination path.
 */
package com.jaltetix.charts.tools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageTools {

    fun createThumbnail(originalUrl: String, destinationUrl: String) {
        var finalThumbnailWidth = (100 * FileTools.density).toInt()
        var finalThumbnailHeight = (142 * FileTools.density).toInt()

        val options = BitmapFactory.Options()
        // A sample size of 8 keeps every eighth pixel in each direction, about 1/64 of the memory;
        // an undecodable file returns here with nothing written.
        options.inSampleSize = 8
        val bitmap = BitmapFactory.decodeFile(originalUrl, options) ?: return

        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()

        // Example with density 2: the box is 200×284. A 400×300 bitmap gives ratio 0.75 and a
        // 200×150 thumbnail. Portrait or square bitmaps keep the height of 284 and narrow the
        // width instead.
        if (bitmapWidth > bitmapHeight) {
            val myRatio = bitmapHeight / bitmapWidth
            finalThumbnailHeight = (finalThumbnailWidth * myRatio).toInt()
        } else {
            val myRatio = bitmapWidth / bitmapHeight
            finalThumbnailWidth = (finalThumbnailHeight * myRatio).toInt()
        }

        val thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, finalThumbnailWidth, finalThumbnailHeight)
        // The decoded source is no longer needed once the thumbnail is extracted; the thumbnail
        // itself is recycled after it is written.
        bitmap.recycle()
        val destinationFile = File(destinationUrl)
        try {
            FileOutputStream(destinationFile).use { ostream ->
                thumbBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, ostream)
                ostream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        thumbBitmap!!.recycle()
    }
}
