/*
 * Small file and storage helpers: creating, wiping and copying directories and files, deleting and
 * measuring folder trees recursively, formatting byte counts, and reading free space on the data
 * partition. IOExceptions from Commons IO are printed rather than rethrown, so callers get no
 * failure signal.
 */
package com.jaltetix.charts.tools

import android.os.Environment
import android.os.StatFs
import java.io.File
import java.io.IOException
import org.apache.commons.io.FileUtils

object FileTools {

    private val TAG = FileTools::class.java.simpleName

    /**
     * Scale factor that ImageTools.createThumbnail multiplies its base thumbnail sizes by; it
     * starts at 0 and is written from outside this object.
     */
    var density: Float = 0.toFloat()

    /**
     * An existing directory is deleted with all its contents and then recreated empty; if deletion
     * throws, mkdir is skipped. mkdir creates only the last path element, so the parent must
     * already exist.
     */
    fun makeDirectoryAndDeleteOld(directory: File) {
        if (!directory.exists()) {
            directory.mkdir()
        } else {
            try {
                FileUtils.deleteDirectory(directory)
                directory.mkdir()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Copies to the exact destination file path, not into a directory; FileUtils.copyFile
     * overwrites an existing destination.
     */
    fun copyFileToDirectory(sourcePath: String, destinationPath: String) {
        val file1 = File(sourcePath)
        val file2 = File(destinationPath)

        try {
            FileUtils.copyFile(file1, file2)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    fun copyFileToDirectory(source: File, destinationPath: String) {
        val file2 = File(destinationPath)

        try {
            FileUtils.copyFile(source, file2)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    fun makeDirectory(directory: File) {
        if (!directory.exists()) {
            directory.mkdir()
        }
    }

    /**
     * Children are deleted before their parent because File.delete only removes empty directories;
     * delete results are ignored.
     */
    fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles()) {
                deleteRecursive(child)
            }
        }

        fileOrDirectory.delete()
    }

    /**
     * Example: 1536 gives exp = 1 (log 1536 / log 1024 ≈ 1.06), letter "K", 1536 / 1024 = 1.5, so
     * "1.5KB"; 512 stays "512 B". String.format uses the default locale, so the decimal separator
     * can differ.
     */
    fun convertBytesToHumanReadable(bytes: Long): String {
        val unit = 1024
        if (bytes < unit) return bytes.toString() + " B"
        val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
        val dec = "KMGTPE"[exp - 1].toString() + ""
        return String.format("%.1f%sB", bytes / Math.pow(unit.toDouble(), exp.toDouble()), dec)
    }

    /**
     * Adds file lengths through all subdirectories; a path that does not exist yields 0, and
     * directory entries themselves add nothing.
     */
    fun getFolderSize(path: String): Long {
        var size: Long = 0
        val file = File(path)
        if (file.exists()) {
            val fileList = file.listFiles()

            val size2 = fileList.size
            for (i in 0 until size2) {
                size += if (fileList[i].isDirectory) {
                    FileTools.getFolderSize(fileList[i].absolutePath)
                } else {
                    fileList[i].length()
                }
            }
        }

        return size
    }

    /**
     * Free bytes equal available blocks times block size, both widened to Long before multiplying
     * so the product does not overflow Int.
     */
    fun getFreeSpace(): Long {
        val sdcard = Environment.getDataDirectory()
        val stat = StatFs(sdcard.path)
        val availableBlocks = stat.availableBlocks.toLong()
        val blockSize = stat.blockSize.toLong()
        return availableBlocks * blockSize
    }
}
