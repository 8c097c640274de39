/*
 * Checks, without opening any screen, what ThisApp's setup leaves behind and the rules Database
 * applies to its language data. The rules covered are lesson numbering across levels, lesson ids,
 * URLs and file paths, and progress percentages, all read from Database.instance.
 */
package com.brivevel.pimsleur

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.concurrent.thread

/** J14, the app's setup, and the rules under the language and level screens: lesson numbering, URLs and progress. */
class DatabaseRulesTest : AppTest() {

    @Test
    fun appSetupBuildsLanguagesChannelsAndDatabases() {
        // A fresh app has twelve languages, two high-importance channels, empty Room tables and no
        // language choice yet.
        val app = ThisApp.instance
        assertEquals(12, Database.instance.languages.size)
        assertEquals(listOf(5, 4, 4, 5, 4, 3, 3, 3, 2, 3, 2, 3), Database.instance.languages.map { it.levels.size })
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels
        assertEquals(setOf(ThisApp.CHANNEL_1_ID, ThisApp.CHANNEL_2_ID), channels.map { it.id }.toSet())
        assertTrue(channels.all { it.importance == NotificationManager.IMPORTANCE_HIGH })
        var rows = -1
        // Room queries are kept off the main thread, so the counts are read on a joined thread.
        thread { rows = app.languagesDatabase.languageDao.all.size + app.lessonsDatabase.lessonDao.all.size }.join()
        assertEquals(0, rows)
        assertFalse(PreferencesUtils.getBoolean(PreferencesUtils.LANGUAGES_CHOSEN))
    }

    @Test
    fun lessonsAreNumberedAcrossLevelsWithTheirUrlsAndFiles() {
        val languages = Database.instance.languages
        val firstOfLevel2 = languages[0].levels[1].lessons[0]
        // Language 0's first level has 30 lessons, so the first lesson of level 2 has absolute
        // index 30, id language.level.lesson, and the number 31 in its URL.
        assertEquals(30, firstOfLevel2.absoluteIndex)
        assertEquals("0.1.0", firstOfLevel2.id)
        assertEquals("http://audio-host.example/audioApps/pimsSpan/31.mp3", firstOfLevel2.url)
        assertEquals("/sdcard/Lanvite/0.1.0.mp3", firstOfLevel2.filePath)
        // File extensions differ from lesson to lesson, so each URL keeps its own case.
        assertEquals(listOf("6.mp3", "7.MP3", "8.MP3"), (6..8).map { languages[3].levels[0].lessons[it - 1].url.substringAfterLast("/") })
        assertEquals("http://audio-host.example/audioApps/pimsGerm/59.MP3", languages[2].levels[1].lessons[28].url)
        // Language 4 has four levels of 30 lessons, so it has 120 lessons in all.
        assertEquals(120, languages[4].lessonsAmount)
    }

    @Test
    fun onlyFinishedLessonsCountAsLearned() {
        val language = Database.instance.languages[8]
        val level = language.levels[1]
        level.lessons[0].percent = 100
        level.lessons[1].percent = 99
        level.lessons[2].percent = 100
        // Only the two lessons at 100 count, not the one at 99. That is 2 of the level's 30
        // lessons and 2 of the language's 60, since language 8 has two levels.
        assertEquals(2f / 30 * 100, Database.instance.getLevelProgress(level))
        assertEquals(2f / 60 * 100, Database.instance.getLanguageProgress(language))
    }
}
