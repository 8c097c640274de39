/*
 * Downloads one lesson's audio file on a background thread and reports each stage on the default
 * EventBus, keyed by lesson id. onPreExecute marks the lesson DOWNLOADING. doInBackground streams
 * the lesson's URL into filePath and publishes percentages, which onProgressUpdate stores on the
 * lesson. onPostExecute sets the final fileState from the returned error string.
 */
package com.brivevel.pimsleur.services

import android.os.AsyncTask

import com.brivevel.pimsleur.models.Lesson

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

import org.greenrobot.eventbus.EventBus

class DownloadLesson(private val lesson: Lesson) : AsyncTask<String, Int, String>() {
    class UpdateProgressEvent(val id: String, val progress: Int)
    class OnPreExecuteEvent(val id: String)
    class OnPostExecuteEvent(val id: String)

    override fun onPreExecute() {
        super.onPreExecute()
        lesson.fileState = FileState.DOWNLOADING
        EventBus.getDefault().post(OnPreExecuteEvent(lesson.id))
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        // Only the first value is used, and a null one is skipped without posting an event.
        values[0]?.let { progress ->
            lesson.downloadProgress = progress
            EventBus.getDefault().post(UpdateProgressEvent(lesson.id, progress))
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // result is the download's error, if any; a failed download leaves the lesson not downloaded.
        lesson.fileState = if (result == null) FileState.DOWNLOADED else FileState.DEFAULT
        EventBus.getDefault().post(OnPostExecuteEvent(lesson.id))
    }

    override fun doInBackground(vararg params: String): String? {
        // createDir uses mkdir, so this folder is made only if its parent already exists.
        val dir = File("/sdcard/Lanvite")
        val file = File(lesson.filePath)
        if (!dir.exists()) createDir(dir)
        // An existing file at filePath is whole, since a transfer cut short deletes its file: the
        // download is skipped, and the lesson is still marked DOWNLOADED afterwards.
        if (!file.exists()) return download(lesson.url, lesson.filePath)
        return null
    }

    // Returns an error description, or null when finished or cancelled.
    private fun download(link: String, path: String): String? {
        var output: OutputStream? = null
        var connection: HttpURLConnection? = null
        var input: InputStream? = null
        try {
            val url = URL(link)
            connection = url.openConnection() as HttpURLConnection
            connection.connect()
            // Any status other than 200 returns an error string before the output file is opened,
            // so nothing is left to delete.
            if (connection.responseCode != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.responseCode + " " + connection.responseMessage
            // Without a known length (-1) no progress is published, though the bytes are still
            // saved.
            val fileLength = connection.contentLength
            input = connection.inputStream
            output = FileOutputStream(path)
            var total: Long = 0
            val data = ByteArray(4096)
            var count = input.read(data)
            while (count != -1) {
                // Checked once per chunk of up to 4096 bytes; the partial file is deleted, and the
                // finally block still closes the streams.
                if (isCancelled) {
                    input.close()
                    File(path).delete()
                    return null
                }
                total += count.toLong()
                if (fileLength > 0)
                    // total is a Long so total * 100 cannot overflow Int; e.g. 512,000 of
                    // 2,048,000 bytes gives 25.
                    publishProgress((total * 100 / fileLength).toInt())
                output.write(data, 0, count)
                count = input.read(data)
            }
        } catch (e: Exception) {
            // Any failure deletes the partial file and returns the exception's class and message
            // as the error.
            File(path).delete()
            return e.toString()
        } finally {
            try {
                output?.close()
            } catch (ignored: IOException) {
            }
            try {
                input?.close()
            } catch (ignored: IOException) {
            }
            if (connection != null) connection.disconnect()
        }
        return null
    }

    /**
     * The result is only printed; a missing folder then makes opening the output in download()
     * fail, and that becomes the error.
     */
    private fun createDir(dir: File) {
        try {
            if (dir.mkdir()) println("Directory created")
            else println("Directory is not created")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
