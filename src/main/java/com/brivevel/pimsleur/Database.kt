/*
 * Builds and holds the app's in-memory catalogue of languages, levels and lessons, and keeps it in
 * step with the lesson and saved-language tables through AsyncTasks and EventBus events. init must
 * run first: it creates each language, totals its lessons, builds levels and lessons, then starts
 * the async load of stored lesson progress. Results come back through the Subscribe methods on the
 * main thread and are written onto the same Lesson and Language objects the UI reads.
 * savedLanguages holds references to entries of languages, not copies, so changing one changes the
 * other. Playback progress flows in through setCurrentLesson and updateCurrentLessonProgress.
 */
package com.brivevel.pimsleur

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.AsyncTask

import com.brivevel.pimsleur.models.Language
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.models.Level
import com.brivevel.pimsleur.room.ActionType
import com.brivevel.pimsleur.room.languages.GetLanguages
import com.brivevel.pimsleur.room.languages.LanguageDao
import com.brivevel.pimsleur.room.languages.LanguageModel
import com.brivevel.pimsleur.room.languages.UpdateLanguages
import com.brivevel.pimsleur.room.lessons.GetAllLessons
import com.brivevel.pimsleur.room.lessons.LessonDao
import com.brivevel.pimsleur.room.lessons.LessonModel
import com.brivevel.pimsleur.room.lessons.UpdateLessons
import com.brivevel.pimsleur.services.FileState
import com.brivevel.pimsleur.services.PlayerService
import com.brivevel.pimsleur.ui.Bg
import com.brivevel.pimsleur.ui.languages.levels.lessons.LessonsAdapter

import java.io.File
import java.io.IOException
import java.io.InputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Database {
    companion object {
        /**
         * Lazily created single shared instance; all catalogue state lives in it.
         */
        val instance: Database by lazy { Database() }
        /**
         * Every level of every language gets this many lessons, because getLevelLessonsAmount
         * returns it whatever its arguments are.
         */
        private const val LESSONS_PER_LEVEL = 30
    }

    private var currentLesson: Lesson? = null

    private val host = "http://audio-host.example"
    private val folder = "/audioApps"
    /**
     * Base that each lesson URL in setLessons starts with, followed by the language's urls entry.
     */
    private val urlStart = "$host$folder"

    /**
     * urls, languagesTitles, languagesBgs and countOfLevels are parallel arrays read by language
     * index, so all four must keep the same order and length of twelve.
     */
    private val urls = arrayOf("pimsSpan", "pimsFr", "pimsGerm", "pimsIt", "pimsPort", "pimsRus", "pimsChin",
        "pimsArab", "pimsDutch", "pimsJap", "pimsKorean", "pimsEngForRus")

    private val languagesTitles = arrayOf("Spanish", "French", "German", "Italian", "Portuguese", "Russian", "Chinese", "Arabic", "Dutch", "Japanese", "Korean", "Английский")
    private val languagesBgs = arrayOf(
        Bg("#F3C926", "#D75462"),
        Bg("#002395", "#5D79D6"),
        Bg("#FCD226", "#FE7272"),
        Bg("#0C8747", "#2BC073"),
        Bg("#009B3A", "#28C663"),
        Bg("#1343A0", "#3B6DCF"),
        Bg("#BA1A2B", "#E76472"),
        Bg("#066428", "#2DBB60"),
        Bg("#34528B", "#5989E3"),
        Bg("#C5254B", "#FD6589"),
        Bg("#D04150", "#EB6A77"),
        Bg("#01237C", "#0046FC")
    )

    /**
     * levelsTitles, levelsBgs and levelsDescriptions are read by level index, so each needs as
     * many entries as the largest countOfLevels value, five.
     */
    private val levelsTitles = arrayOf("Beginner", "Intermediate", "Advanced", "Fluent", "Native")
    private val levelsBgs = arrayOf(
        Bg("#FFC501", "#FED54B"),
        Bg("#00A652", "#17DE7A"),
        Bg("#0054A5", "#379AF9"),
        Bg("#662E91", "#8F53BD"),
        Bg("#EC1D25", "#F66267")
    )
    private val levelsDescriptions = arrayOf(
        R.string.level_description_0,
        R.string.level_description_2,
        R.string.level_description_3,
        R.string.level_description_4,
        R.string.level_description_5
    )
    /**
     * Number of levels per language; for example Spanish at index 0 has 5 levels and so 5 × 30 =
     * 150 lessons.
     */
    private val countOfLevels = arrayOf(5, 4, 4, 5, 4, 3, 3, 3, 2, 3, 2, 3)

    val languages = ArrayList<Language>()

    //fills the languages array (without levels (array list will be created further))
    fun init(context: Context) {
        // The "!!" makes init throw if an icon asset cannot be read, because getAssetsIcon returns
        // null then.
        languagesTitles.forEachIndexed { i, _ ->
            languages.add(
                Language(
                    i, languagesTitles[i], languagesBgs[i],
                    getAssetsIcon("$i.png", context)!!, 0, countOfLevels[i], 0, 0, ArrayList()
                )
            )
        }
        // Order matters: lesson totals need levelsAmount, setLevels reads each language's bg
        // through setLessons, and the stored progress loaded last is written into lessons that
        // must already exist.
        setLessonsAmount()
        setLevels(context)
        getRoomLessons()
    }

    //defines the amount of lessons for each language
    private fun setLessonsAmount() { for (i in languages.indices) setLanguageLessonsAmount(i) }
    private fun setLanguageLessonsAmount(position: Int) {
        var lessonsAmount = 0
        // For Dutch, with 2 levels, this sums to 30 + 30 = 60.
        for (i in 0 until languages[position].levelsAmount) lessonsAmount += getLevelLessonsAmount(position, i)
        languages[position].lessonsAmount = lessonsAmount
    }

    //creates the levels with their lessons for each language
    private fun setLevels(context: Context) {
        languagesTitles.forEachIndexed { i, _ ->
            for (j in 0 until languages[i].levelsAmount) {
                languages[i].levels.add(
                    //creates the level
                    Level(
                        levelsTitles[j], context.getString(levelsDescriptions[j]), getLevelLessonsAmount(i, j),
                        levelsBgs[j], setLessons(i, j), languages[i].icon, i, j
                    )
                )
            }
        }
    }

    //gets lessons progress from database
    private fun getRoomLessons() {
        // Runs off the main thread; the rows arrive later in onLessonsReadyEvent.
        GetAllLessons().executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            ThisApp.instance.lessonsDatabase.lessonDao
        )
    }
    fun setCurrentLesson(lesson: Lesson) { currentLesson = lesson }
    //updates current lesson by mediaplayer progress
    fun updateCurrentLessonProgress() {
        if (currentLesson != null) {
            val currentPosition = PlayerService.mediaPlayer.currentPosition
            currentLesson!!.progress = currentPosition
            // With position 57000 and duration 60000 the percent is 95, which the next line rounds
            // up to 100, the value getLearnedLevelLessons counts as learned.
            var percent = currentPosition.toFloat() / PlayerService.mediaPlayer.duration * 100
            if (percent >= 95) percent = 100.0f
            //sends the current lesson progress to the adapter if it changes
            if (currentLesson!!.percent != percent.toInt()) {
                currentLesson!!.percent = percent.toInt()
                val eventBus = EventBus.getDefault()
                eventBus.post(LessonsAdapter.LessonDataChange(currentLesson!!.number))
            }
        }
    }

    //returns progress of given language
    fun getLanguageProgress(language: Language): Float {
        val maxProgress = language.lessonsAmount
        var progress = 0
        language.levels.forEach { progress += getLearnedLevelLessons(it) }
        // Completed lessons over the language total; for example 15 learned of 150 gives 10.0.
        return progress.toFloat() / maxProgress * 100
    }
    //returns progress of given level
    fun getLevelProgress(level: Level): Float {
        val maxProgress = level.lessonsAmount
        return getLearnedLevelLessons(level).toFloat() / maxProgress * 100
    }
    //returns amount of lessons that have been already learned
    private fun getLearnedLevelLessons(level: Level): Int {
        var lessonsCount = 0
        // Only lessons at exactly 100 percent count, so a lesson at 94 percent adds nothing.
        level.lessons.forEach { if (it.percent == 100) lessonsCount++ }
        return lessonsCount
    }

    //fills each lesson with data from the data base
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLessonsReadyEvent(lessonsReadyEvent: GetAllLessons.LessonsReadyEvent) {
        // Runs on the main thread, so it writes the shared Lesson objects on the same thread as
        // the UI.
        lessonsReadyEvent.result.forEach { updateLessonProgress(it) }
    }
    private fun updateLessonProgress(item: LessonModel) {
        // The stored language, level and index must fall inside the lists built by setLevels, or
        // this lookup throws.
        val lesson = languages[item.language].levels[item.level].lessons[item.index]
        lesson.progress = item.progress
        lesson.percent = item.percent
        // DOWNLOADING means the local file is removed on load and the lesson is reset to DEFAULT
        if (item.fileState == FileState.DOWNLOADING) { //deletes the file
            File(lesson.filePath).delete()
            lesson.fileState = FileState.DEFAULT
        }
        else lesson.fileState = item.fileState
        EventBus.getDefault().post(LessonsAdapter.LessonDataChange(item.index))
    }

    //updates lessons data in database
    fun updateRoomLessonsData(level: Level) {
        // Saves every lesson of the level, one background task per lesson, whether or not it
        // changed.
        languages[level.languageIndex].levels[level.index].lessons.forEach {
            updateRoomLesson(LessonModel(it.id, it.languageNum, it.levelNum,
                it.number, it.progress, it.percent, it.fileState))
        }
    }
    private fun updateRoomLesson(lesson: LessonModel) {
        val lessonDao: LessonDao = ThisApp.instance.lessonsDatabase.lessonDao
        val updateLessons = UpdateLessons(lessonDao, ActionType.SAVE)
        updateLessons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lesson)
    }

    //fills the user languages with data from the data base
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSavedLanguagesReadyEvent(userSavedLanguagesReadyEvent: GetLanguages.SavedLanguagesReadyEvent) {
        setSavedLanguages(userSavedLanguagesReadyEvent.result)
        EventBus.getDefault().post(SavedLanguagesUpdatedEvent())
    }
    private fun setSavedLanguages(settings: List<LanguageModel>) {
        // Clearing first makes each delivered result replace the list instead of adding to it.
        savedLanguages.clear()
        settings.forEach {
            for (i in languages.indices) {
                // Records whose languageIndex is outside languages are skipped; a repeated record
                // adds the same Language object twice.
                if (it.languageIndex == i) {
                    savedLanguages.add(configureSavedLanguage(it))
                }
            }
        }
    }

    //sets the current level for saved language
    fun setSavedLanguageLevel(level: Level) {
        var savedLanguage: Language? = null
        for (i in savedLanguages.indices) {
            if (savedLanguages[i].index == level.languageIndex) {
                savedLanguages[i].currentLevel = level.index
                savedLanguage = savedLanguages[i]
            }
        }
        // Only persists when the level's language is in savedLanguages; otherwise nothing is
        // stored.
        if (savedLanguage != null) updateRoomData(LanguageModel(savedLanguage.index, savedLanguage.currentLevel, savedLanguage.learned))
    }
    //adds new saved language
    fun addSavedLanguage(index: Int) {
        // A newly saved language starts at level 0 with 0 learned; this method does not check
        // isLanguageSaved first.
        val language = LanguageModel(index, 0, 0)
        savedLanguages.add(configureSavedLanguage(language))
        updateRoomData(language)
    }
    //updates saved lang data in db
    private fun updateRoomData(savedSettings: LanguageModel) {
        val languageDao: LanguageDao = ThisApp.instance.languagesDatabase.languageDao
        val updateLanguages = UpdateLanguages(languageDao, ActionType.SAVE)
        updateLanguages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, savedSettings)
    }
    //removes saved language
    fun deleteSavedLanguage(index: Int, savedSettings: LanguageModel) {
        // Removal by object works because savedLanguages holds the very objects stored in
        // languages; the database delete uses savedSettings, not index.
        savedLanguages.remove(languages[index])
        val languageDao: LanguageDao = ThisApp.instance.languagesDatabase.languageDao
        val updateLanguages = UpdateLanguages(languageDao, ActionType.DELETE)
        updateLanguages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, savedSettings)
    }
    //sets levels and learned lessons amount for the saved language
    private fun configureSavedLanguage(setting: LanguageModel): Language {
        // Writes the stored level and progress onto the shared Language object itself, which is
        // then returned.
        val language = languages[setting.languageIndex]
        language.currentLevel = setting.levelIndex
        language.learned = setting.progress
        return language
    }
    fun isLanguageSaved(index: Int): Boolean {
        savedLanguages.forEach { if (it.index == index) return true }
        return false
    }
    //posted when saved languages are loaded from the data base
    class SavedLanguagesUpdatedEvent
    val savedLanguages = ArrayList<Language>()

    /**
     * @return lessons of given level
     */
    private fun setLessons(languageNum: Int, levelNum: Int): ArrayList<Lesson> {
        val lessonsList = ArrayList<Lesson>()
        // Lesson numbers run across levels: in level 2, local lesson 4 gets absolute index 30 + 30
        // + 4 = 64, so lessonNum is 65.
        for (i in 0 until getLevelLessonsAmount(languageNum, levelNum)) {
            val lessonNum = getAbsoluteLessonIndex(i, languageNum, levelNum) + 1
            // The upper-case extension is chosen only for language 3 lessons 7 and 8 and language
            // 2 lesson 59; every other lesson URL ends in mp3.
            val fileExtension = if ((languageNum != 3 || (lessonNum != 7 && lessonNum != 8)) &&
                (languageNum != 2 || lessonNum != 59)) "mp3"
            else "MP3"
            // The id "language.level.local", such as "2.1.4", also names the text-material asset
            // and the local file path.
            val lesson = Lesson(i,
                lessonNum - 1,
                levelNum,
                languageNum,
                levelsTitles[levelNum],
                "$languageNum.$levelNum.$i",
                0,
                0,
                "$urlStart/${urls[languageNum]}/$lessonNum.$fileExtension",
                languages[languageNum].bg,
                0,
                "/sdcard/Lanvite/$languageNum.$levelNum.$i.mp3",
                0)
            lessonsList.add(lesson)
        }
        return lessonsList
    }
    /**
     * @return absolute lesson index
     * (default is language-level-lesson number, absolute is just lesson number (unique))
     */
    private fun getAbsoluteLessonIndex(lessonNum: Int, courseNum: Int, levelNum: Int): Int {
        var currentSumOfLessons = 0
        //gets the absolute lesson number for lessons that are located in previous levels
        for (i in 0 until levelNum) currentSumOfLessons += getLevelLessonsAmount(courseNum, i)
        // When levelNum is 0 the loop adds nothing, so both branches give the same result there.
        return lessonNum + if (levelNum == 0) 0 else currentSumOfLessons
    }

    //lessons in the given level of the given language
    fun getLevelLessonsAmount(language: Int, level: Int): Int = LESSONS_PER_LEVEL

    /**
     * text material of the lesson, read from assets/text_material/<lesson id>.txt; null when the
     * lesson has none
     */
    fun getTextMaterial(lesson: Lesson): String? {
        return try {
            // The reader is closed by use whether reading succeeds or fails.
            ThisApp.instance.assets.open("text_material/${lesson.id}.txt").bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            // A lesson without a text file yields null rather than an exception.
            null
        }
    }

    fun getAssetsIcon(name: String, context: Context): Drawable? {
        var icon: Drawable? = null
        try {
            // The stream is closed by use once the drawable is decoded.
            context.assets.open("icons/$name").use { inputStream: InputStream ->
                icon = Drawable.createFromStream(inputStream, null)
            }
        } catch (e: IOException) {
            // On failure the user sees a toast and the method returns null, which init's "!!"
            // turns into an exception.
            AndroidUtils.showProblemToast(context)
            println(e)
        }
        return icon
    }
}
