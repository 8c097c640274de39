/*
 * Exercises downloading a lesson's audio and deleting it, through the level screen's download
 * button. An AudioHost rooted in a temporary folder acts as the HTTP proxy and serves whatever
 * files serve() writes. answer() hands permission results back to the activity, and
 * pressModalButton confirms the notices the flow opens. Each test checks the file on disk, the
 * lesson's fileState and the button's views. stopHost shuts the host and empties the download
 * folder so no test inherits a file.
 */
package com.brivevel.pimsleur

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import audiohost.AudioHost
import com.sun.net.httpserver.HttpServer
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.services.DownloadLesson
import com.brivevel.pimsleur.services.PlayerService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.nio.file.Files

/** J9 and J10: downloading a lesson from the stand-in audio host, and deleting it. */
class DownloadTest : AppTest() {

    /**
     * Collects each progress value DownloadLesson posts on the EventBus, in arrival order, so a
     * test can check they only rise and end at 100.
     */
    class Progress {
        val values = ArrayList<Int>()

        @Subscribe
        fun on(event: DownloadLesson.UpdateProgressEvent) {
            values.add(event.progress)
        }
    }

    private val root = Files.createTempDirectory("audio-host").toFile()
    private val host = AudioHost(root).also { it.useAsProxy() }
    /**
     * Bytes 0 to 9999 are each truncated to a byte, so a missing or shifted stretch breaks
     * assertArrayEquals.
     */
    private val audio = ByteArray(10000) { it.toByte() }

    @After
    fun stopHost() {
        host.stop()
        // Downloaded lessons are written outside the host's folder, so they are removed here.
        File("/sdcard/Lanvite").listFiles()?.forEach { it.delete() }
    }

    /** Portuguese level 1's lessons on screen, its first lesson served by the host, the phone's storage there. */
    private fun levelLessons(): Pair<MainActivity, Lesson> {
        // Creates the storage root the downloads are written under.
        File("/sdcard").mkdirs()
        return levelScreen() to Database.instance.languages[4].levels[0].lessons[0]
    }

    /**
     * Writes the audio where the host finds the lesson's URL path, creating folders as needed.
     */
    private fun serve(lesson: Lesson) = File(root, URL(lesson.url).path).apply { parentFile.mkdirs(); writeBytes(audio) }

    private fun downloadButton(activity: MainActivity): View =
        sheetList(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.download_btn)

    /** The user's answer to the last permission request, handed back the way the system does. */
    private fun answer(activity: MainActivity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        // The grant is also recorded with the application so later permission checks report it
        // granted.
        if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result))
        // Activity's non-public dispatchRequestPermissionsResult is called by reflection with this
        // Intent's names and results, so the activity's permission callback runs as it would after
        // a real answer.
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, request.requestCode, data)
        settle()
    }

    private fun pressModalButton(activity: MainActivity, tag: String) {
        activity.supportFragmentManager.findFragmentByTag(tag)!!.view!!.findViewById<View>(R.id.ok_btn).performClick()
        settle()
    }

    @Test
    fun aGrantedDownloadWritesTheLessonThenThePlayerUsesTheFile() {
        val (activity, lesson) = levelLessons()
        serve(lesson)
        val progress = Progress()
        EventBus.getDefault().register(progress)
        // The first grant opens the one-time download notice, and confirming it records that the
        // notice was shown.
        downloadButton(activity).findViewById<View>(R.id.content).performClick()
        answer(activity, granted = true)
        pressModalButton(activity, "DownloadFileNotification")
        assertTrue(PreferencesUtils.getBoolean(PreferencesUtils.DOWNLOAD_NOTIFICATION_SHOWN))
        // Confirming the notice requests the permission again; only this grant starts the
        // download, which settle waits for.
        answer(activity, granted = true)
        EventBus.getDefault().unregister(progress)

        assertArrayEquals(audio, File(lesson.filePath).readBytes())
        // The host answered exactly one request, so the file was fetched once.
        assertEquals(1, host.requests)
        // fileState 2 marks a finished download and 0 a lesson with no file, as the other tests
        // check.
        assertEquals(2, lesson.fileState)
        assertEquals(100, progress.values.last())
        // A list equal to its sorted copy means progress never went backwards.
        assertEquals(progress.values.sorted(), progress.values)
        assertEquals(100, lesson.downloadProgress)
        assertEquals(View.GONE, downloadButton(activity).findViewById<View>(R.id.loading_progress).visibility)
        assertEquals(View.VISIBLE, downloadButton(activity).findViewById<View>(R.id.download_ic).visibility)

        sheetList(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        // A downloaded lesson starts PlayerService with the local file path as its URL extra.
        assertEquals(lesson.filePath, shadowOf(activity.application).nextStartedService.getStringExtra(PlayerService.URL))
    }

    @Test
    fun aDeniedPermissionIsExplainedThenAskedAgainOrLeftToSettings() {
        val (activity, _) = levelLessons()
        downloadButton(activity).findViewById<View>(R.id.content).performClick()
        val first = shadowOf(activity).lastRequestedPermission
        // With a rationale due, a denial shows the rationale notice instead of asking again, so
        // the last request is still the first.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        answer(activity, granted = false)
        assertSame(first, shadowOf(activity).lastRequestedPermission)
        assertTrue(screenTexts(activity).containsAll(listOf("Permission", "Allow")))
        pressModalButton(activity, "StorageRationale")
        // Confirming the rationale notice requests the permission anew.
        assertNotSame(first, shadowOf(activity).lastRequestedPermission)
        assertNull(activity.supportFragmentManager.findFragmentByTag("StorageExplanationNotification"))

        // With no rationale due, a denial opens the explanation notice, and its button starts the
        // app's details settings.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        answer(activity, granted = false)
        pressModalButton(activity, "StorageExplanationNotification")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.brivevel.pimsleur", settings.data.toString())
    }

    @Test
    fun aServerErrorLeavesNoFile() {
        // Marking the notice as shown skips it, so a single grant starts the download.
        PreferencesUtils.saveBoolean(PreferencesUtils.DOWNLOAD_NOTIFICATION_SHOWN, true)
        val (activity, lesson) = levelLessons()
        downloadButton(activity).findViewById<View>(R.id.content).performClick()
        answer(activity, granted = true)
        // Nothing was served for this lesson, so the host's one answer is an error: no file,
        // fileState 0, and no delete icon.
        assertEquals(1, host.requests)
        assertFalse(File(lesson.filePath).exists())
        assertEquals(0, lesson.fileState)
        val icon = downloadButton(activity).findViewById<ImageView>(R.id.download_ic)
        assertNotEquals(R.drawable.ic_delete, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun aDownloadCutShortLeavesNoFileSoTheNextOneIsWhole() {
        PreferencesUtils.saveBoolean(PreferencesUtils.DOWNLOAD_NOTIFICATION_SHOWN, true)
        val (activity, lesson) = levelLessons()
        // A loopback server on a free port sends 200 with no fixed length, writes 4000 of the
        // 10000 bytes and then aborts.
        val cutting = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        cutting.createContext("/") {
            it.sendResponseHeaders(200, 0)
            it.responseBody.apply { write(audio, 0, 4000); flush() }
            throw IOException("connection lost")
        }
        cutting.start()
        // Points the proxy port at this server; host.useAsProxy() below switches back.
        System.setProperty("http.proxyPort", cutting.address.port.toString())
        downloadButton(activity).findViewById<View>(R.id.content).performClick()
        answer(activity, granted = true)
        cutting.stop(0)
        // The partial file is not kept, so the retry below has to write the whole file.
        assertFalse(File(lesson.filePath).exists())
        assertEquals(0, lesson.fileState)

        serve(lesson)
        host.useAsProxy()
        downloadButton(activity).findViewById<View>(R.id.content).performClick()
        answer(activity, granted = true)
        assertArrayEquals(audio, File(lesson.filePath).readBytes())
        assertEquals(2, lesson.fileState)
    }

    @Test
    fun theDeleteIconRemovesTheDownloadedFile() {
        val (activity, lesson) = levelLessons()
        // A file is written by hand and fileState set to 2, so the row counts as downloaded
        // without a real download.
        val file = File(lesson.filePath).apply { parentFile.mkdirs(); writeBytes(audio) }
        lesson.fileState = 2
        // The row is rebound so its button shows the delete action for the new state.
        sheetList(activity).adapter!!.notifyItemChanged(0)
        settle()
        downloadButton(activity).findViewById<View>(R.id.content).performClick()
        settle()
        pressModalButton(activity, "DeleteFileNotification")
        assertFalse(file.exists())
        assertEquals(0, lesson.fileState)
        assertEquals(View.VISIBLE, downloadButton(activity).findViewById<View>(R.id.download_ic).visibility)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("DeleteFileNotification") == null)
    }
}
