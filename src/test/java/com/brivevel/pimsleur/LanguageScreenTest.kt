/*
 * These tests drive MainActivity through the language screen, which opens from a home list row
 * into the bottom fragment container. They check the screen's texts, taps on its levels, back
 * navigation, and the lesson rows kept in Room. The back helper presses back and then settles. The
 * lessonRows helper reads every LessonModel row on a second thread and joins it, so the list is
 * filled before it returns. Each test starts from openFromHome and reads its results through
 * Database.instance, PreferencesUtils and the Room DAOs.
 */
package com.brivevel.pimsleur

import android.os.AsyncTask
import android.support.v7.widget.RecyclerView
import android.view.View
import com.brivevel.pimsleur.room.languages.LanguageModel
import com.brivevel.pimsleur.room.lessons.GetAllLessons
import com.brivevel.pimsleur.room.lessons.LessonModel
import com.brivevel.pimsleur.ui.home.HomeFragment
import com.brivevel.pimsleur.ui.languages.LanguageDescriptionFragment
import com.brivevel.pimsleur.ui.text_views.ExpandableTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import kotlin.concurrent.thread

/** J5, J6 and J11: the language and level screens, going back, and lessons kept in Room. */
class LanguageScreenTest : AppTest() {

    private fun back(activity: MainActivity) {
        activity.onBackPressed()
        settle(1000)
    }

    private fun lessonRows(): List<LessonModel> {
        var rows: List<LessonModel> = emptyList()
        // The join blocks until the query thread ends, which is the only thing that guarantees
        // rows holds the query result rather than the empty list when it is returned.
        thread { rows = ThisApp.instance.lessonsDatabase.lessonDao.all }.join()
        return rows
    }

    private fun isOpen(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container_bottom) is LanguageDescriptionFragment

    @Test
    fun levelsItemOpensTheLanguageScreenAndBackClosesIt() {
        val activity = openFromHome(R.id.item_2)
        assertTrue(isOpen(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fg_content).visibility)
        // "120 Lessons" agrees with "4 Levels" of the 30 lessons a level shows, as in "Lessons
        // (30)" below: 4 × 30 = 120.
        assertTrue(screenTexts(activity).containsAll(listOf("Portuguese", "Learned 0%", "4 Levels", "120 Lessons", "Levels (4)", "1")))
        assertEquals("Beginner", sheetList(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.TextView>(R.id.name).text)
        // The first opening sets this flag. The second opening below expects no
        // FreeLessonsNotification, so the flag is what keeps the dialog to a single showing.
        assertTrue(PreferencesUtils.getBoolean(PreferencesUtils.FREE_LEVELS_DIALOG_SHOWN))
        closeFreeLessons(activity)

        back(activity)
        assertFalse(isOpen(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fg_content).visibility)
        // screenIndex is -1 with the screen closed, 0 on the level list and 1 on a level's
        // lessons, as the later tests assert.
        assertEquals(-1, activity.screenIndex)

        // This reopens the screen through the item_2 view inside the first home row, the same
        // route openFromHome used.
        activity.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.item_2).performClick()
        settle(2000)
        assertTrue(isOpen(activity))
        assertNull(activity.supportFragmentManager.findFragmentByTag("FreeLessonsNotification"))
    }

    @Test
    fun aRecreatedActivityStartsAgainAtHome() {
        val activity = openFromHome(R.id.item_1)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("FreeLessonsNotification") != null)
        activity.recreate()
        settle()
        val again = controller.get()
        assertNotSame(activity, again)
        // After recreate, controller.get() gives a new activity that starts on HomeFragment with
        // no language screen and no free-lessons dialog, even though the old one had the dialog
        // open.
        assertTrue(again.supportFragmentManager.findFragmentById(R.id.main_content) is HomeFragment)
        assertFalse(isOpen(again))
        assertNull(again.supportFragmentManager.findFragmentByTag("FreeLessonsNotification"))
    }

    @Test
    fun aLevelTapSavesItAsCurrentAndShowsItsLessons() {
        val activity = openFromHome(R.id.item_2)
        closeFreeLessons(activity)
        // Position 1 is the second level, "Intermediate". The tap must update both the in-memory
        // current level and the Room row, whose id 4 matches the languages[4] index used elsewhere
        // for this language.
        sheetList(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle(2000)
        assertEquals(1, Database.instance.savedLanguages[0].currentLevel)
        var row: LanguageModel? = null
        thread { row = ThisApp.instance.languagesDatabase.languageDao.getById(4) }.join()
        assertEquals(1, row!!.levelIndex)
        assertTrue(screenTexts(activity).containsAll(listOf("Intermediate", "Lessons (30)", "Lesson 1", "0%", "Progress 0%")))

        val description = activity.findViewById<ExpandableTextView>(R.id.level_description)
        val full = activity.getString(R.string.level_description_2)
        // Collapsed, the view shows the first 40 characters plus "...more". A tap appends "
        // \nClick to close" to the full text, and a second tap collapses it again.
        assertEquals(full.take(40) + "...more", description.text.toString())
        description.performClick()
        assertEquals("$full \nClick to close", description.text.toString())
        description.performClick()
        assertEquals(full.take(40) + "...more", description.text.toString())

        // From a level's lessons, back goes one step to the level list (screenIndex 0) and a
        // second back closes the screen.
        back(activity)
        assertTrue(screenTexts(activity).contains("Levels (4)"))
        assertEquals(0, activity.screenIndex)
        back(activity)
        assertFalse(isOpen(activity))
    }

    @Test
    fun continueItemOpensTheCurrentLevel() {
        // With current = 2, the item_1 route skips the level list and opens the third level,
        // "Advanced", at screenIndex 1.
        val activity = openFromHome(R.id.item_1, current = 2)
        assertEquals(1, activity.screenIndex)
        assertTrue(screenTexts(activity).containsAll(listOf("Advanced", "Lessons (30)")))
    }

    @Test
    fun leavingSavesTheLevelsLessonsAndALaterLoadRestoresThem() {
        val activity = openFromHome(R.id.item_1)
        // Rows are keyed "language.level.lesson", so lessons[2] of level 0 of language 4 is stored
        // as "4.0.2".
        val lessons = Database.instance.languages[4].levels[0].lessons
        lessons[2].progress = 61000
        lessons[2].percent = 40
        back(activity)
        back(activity)
        assertFalse(isOpen(activity))
        val rows = lessonRows()
        // Leaving saves every lesson of the level, 30 rows, not only the changed one.
        assertEquals(30, rows.size)
        assertEquals(listOf(61000, 40), rows.single { it.id == "4.0.2" }.let { listOf(it.progress, it.percent) })

        // Opened and left again: the same rows are updated, none added.
        activity.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.item_1).performClick()
        settle(2000)
        lessons[2].percent = 100
        back(activity)
        back(activity)
        // A second visit keeps the count at 30 and changes the percent to 100, so the save updates
        // rows by id rather than inserting new ones.
        assertEquals(30, lessonRows().size)
        assertEquals(100, lessonRows().single { it.id == "4.0.2" }.percent)

        // A later launch loads the rows as Database.init does; a cut-off download loses its file.
        val file = File(lessons[5].filePath)
        file.parentFile.mkdirs()
        file.writeText("part")
        // The row for lesson 5 is rewritten straight through the DAO. Meanwhile, a partial file
        // sits at that lesson's path and its in-memory fileState is set to 1.
        thread { ThisApp.instance.lessonsDatabase.lessonDao.update(LessonModel("4.0.5", 4, 0, 5, 0, 0, 1)) }.join()
        // Zeroing memory first proves that the values checked after loading come from the Room
        // rows.
        lessons.forEach { it.percent = 0; it.progress = 0 }
        lessons[5].fileState = 1
        // The AsyncTask is run on the thread pool and then settled. After that, lesson 2 has its
        // saved 61000 and 100 back, lesson 5's fileState is 0, and its partial file is gone.
        GetAllLessons().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ThisApp.instance.lessonsDatabase.lessonDao)
        settle()
        assertEquals(listOf(61000, 100), listOf(lessons[2].progress, lessons[2].percent))
        assertEquals(0, lessons[5].fileState)
        assertFalse(file.exists())
    }
}
