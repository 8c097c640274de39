package com.brivevel.pimsleur

import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules under the language and level screens: lesson numbering, URLs and progress. */
class DatabaseRulesTest : AppTest() {

    @Test
    fun lessonsAreNumberedAcrossLevelsWithTheirUrlsAndFiles() {
        val languages = Database.instance.languages
        val firstOfLevel2 = languages[0].levels[1].lessons[0]
        assertEquals(30, firstOfLevel2.absoluteIndex)
        assertEquals("0.1.0", firstOfLevel2.id)
        assertEquals("http://audio-host.example/audioApps/pimsSpan/31.mp3", firstOfLevel2.url)
        assertEquals("/sdcard/Lanvite/0.1.0.mp3", firstOfLevel2.filePath)
        assertEquals(listOf("6.mp3", "7.MP3", "8.MP3"), (6..8).map { languages[3].levels[0].lessons[it - 1].url.substringAfterLast("/") })
        assertEquals("http://audio-host.example/audioApps/pimsGerm/59.MP3", languages[2].levels[1].lessons[28].url)
        assertEquals(120, languages[4].lessonsAmount)
    }

    @Test
    fun onlyFinishedLessonsCountAsLearned() {
        val language = Database.instance.languages[8]
        val level = language.levels[1]
        level.lessons[0].percent = 100
        level.lessons[1].percent = 99
        level.lessons[2].percent = 100
        assertEquals(2f / 30 * 100, Database.instance.getLevelProgress(level))
        assertEquals(2f / 60 * 100, Database.instance.getLanguageProgress(language))
    }
}
