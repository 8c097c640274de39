/*
 * Full-screen player overlay for one lesson. It slides a container up from below the screen and
 * binds the lesson's background, titles, material button, download button and speed slider, and
 * its seek bar drives playback. open() saves the status bar colour and animates the overlay in,
 * then start() recolours the bar to the lesson background. close() animates out in two stages and
 * ends in stop(), which unsubscribes both event bus subscribers and restores the saved colour.
 * setData() must run before open(), because start() and the material button read the lateinit
 * lesson.
 */
package com.brivevel.pimsleur.ui.views.player

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.models.PlayerUi
import com.brivevel.pimsleur.ui.BackButton
import com.brivevel.pimsleur.ui.languages.levels.lessons.DownloadButton
import com.brivevel.pimsleur.ui.text_views.GilroyBold

import org.greenrobot.eventbus.EventBus

@SuppressLint("ClickableViewAccessibility")
class PlayerView : FrameLayout {

    /**
     * The audio controller subscribes here, once per view, and stop() is the only place it
     * unsubscribes.
     */
    constructor(context: Context): super(context) {
        inflate(context, R.layout.player_view, this)
        EventBus.getDefault().register(findViewById<AudioController>(R.id.audio_controller))

        findViewById<BackButton>(R.id.back_btn).setThinIc()

        // This cast requires the view to be created with a MainActivity context; any other context
        // throws ClassCastException.
        mainActivity = context as MainActivity
        // The container starts one screen height down, off screen, so that open() can slide it to
        // y = 0.
        findViewById<RelativeLayout>(R.id.player_cont).y = AndroidUtils.getScreenHeight(mainActivity).toFloat()

        findViewById<TxtMaterialButton>(R.id.txt_material_btn).setOnClickListener {
            openTextMaterial()
        }

        // Consume all touches so they don't reach the views underneath
        setOnTouchListener { _, _ -> true }

        findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so progress set from code is forwarded to the holder as
                // well as user drags.
                uiHolder?.changeUiState(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                uiHolder?.changing = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                uiHolder?.changing = false
                // Seeking happens only on release. During a drag, onProgressChanged updates just
                // the labels, and changing = true marks the drag as in progress.
                PlayerControlsUtils.seekTo(mainActivity, seekBar!!.progress)
            }
        })
    }

    /**
     * This is null before the first setData() and after stop(), and the seek bar callbacks use
     * safe calls so they do nothing then.
     */
    private var uiHolder: PlayerUiHolder? = null
    internal lateinit var lesson: Lesson

    private lateinit var mainActivity: MainActivity
    /**
     * open() captures the status bar colour here and stop() restores it, so the colour outlives
     * the black and lesson colours set in between.
     */
    private var prevStatusColor = 0

    fun open() {
        prevStatusColor = mainActivity.currentStatusColor
        mainActivity.changeStatusColor(ContextCompat.getColor(context, R.color.colorBlack), 150)
        mainActivity.isOpenPlayerView = true
        findViewById<CoordinatorLayout>(R.id.coordinator).animate().alpha(1f).setDuration(150)
        // start() runs only when the slide-up ends, so the lesson colour replaces black once the
        // container is in place.
        findViewById<RelativeLayout>(R.id.player_cont).animate().setListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                start()
            }
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {}
        }).alpha(1f).y(0f).setDuration(300)
    }

    fun close() {
        mainActivity.changeStatusColor(ContextCompat.getColor(context, R.color.colorBlack), 150)
        // The container slides back below the screen first. Only then does the coordinator fade to
        // 0, and stop() runs at the end of that second fade.
        findViewById<RelativeLayout>(R.id.player_cont).animate().setListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                findViewById<CoordinatorLayout>(R.id.coordinator).animate().setListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationEnd(animation: Animator?) {
                        stop()
                    }
                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}
                }).alpha(0f).setDuration(150)
            }
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {}
        }).alpha(0f).y(AndroidUtils.getScreenHeight(mainActivity).toFloat()).setDuration(300)
    }

    /**
     * On the first call the lateinit lesson is assigned and bound once, since the second check
     * then sees an equal lesson. Later calls rebind only when the new lesson is unequal, so
     * passing the same lesson again keeps the current holder.
     */
    fun setData(lesson: Lesson) {
        if (!isInitLesson()) {
            this.lesson = lesson
            processData()
        }
        if (this.lesson != lesson) {
            this.lesson = lesson
            processData()
        }
    }

    private fun processData() {
        findViewById<RelativeLayout>(R.id.player_cont).background = lesson.bg
        // number is zero-based, so 0 shows "Lesson 1".
        findViewById<GilroyBold>(R.id.lesson_title).text = "Lesson ${lesson.number + 1}"
        findViewById<GilroyBold>(R.id.level_title).text = lesson.level

        val hasTextMaterial = Database.instance.getTextMaterial(lesson) != null
        // These fixed language and level numbers show the button even when the database has no
        // text material.
        val hasPdfMaterial = lesson.languageNum == 8 && lesson.levelNum == 1
        val textBtnVisibility =  if (hasTextMaterial || hasPdfMaterial)
            View.VISIBLE else View.GONE
        findViewById<TxtMaterialButton>(R.id.txt_material_btn).visibility =  textBtnVisibility

        findViewById<DownloadButton>(R.id.donwload_btn).set(lesson, mainActivity)

        setPlayer()
    }

    private fun isInitLesson(): Boolean {
        // This guard is needed because reading an unassigned lateinit property throws.
        return ::lesson.isInitialized
    }

    private fun setPlayer() {
        val ui = PlayerUi(
            findViewById(R.id.listened_time),
            findViewById(R.id.left_time),
            findViewById(R.id.seek_bar)
        )
        // A fresh holder is built for each lesson and subscribed, in place of the last one. stop()
        // unsubscribes it.
        uiHolder?.let { EventBus.getDefault().unregister(it) }
        uiHolder = PlayerUiHolder(mainActivity, ui, lesson)
        EventBus.getDefault().register(uiHolder)
        uiHolder?.setAudio()

        // The speed slider is restored only when the service already holds this lesson's id.
        findViewById<SpeedView>(R.id.speed_view).setProgress(lesson.id)
    }

    private fun openTextMaterial() {
        // Any failure while building or committing the transaction shows a toast instead of
        // crashing.
        try {
            val textMaterialView = TextMaterialView(lesson)
            val transaction = mainActivity.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.text_material_frame, textMaterialView)
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // The back stack entry lets the back button pop the material screen off again.
            transaction.addToBackStack(null)

            transaction.commit()
        } catch (e: Exception) {
            AndroidUtils.showProblemToast(mainActivity)
            println(e)
        }
    }

    private fun start() {
        mainActivity.changeStatusColor(lesson.bg.color1,200)
        mainActivity.setPlayerDie(lesson)
    }

    internal fun stop() {
        EventBus.getDefault().unregister(findViewById<AudioController>(R.id.audio_controller))
        // stop() also clears uiHolder, so the safe call in setPlayer() does not unregister it a
        // second time.
        EventBus.getDefault().unregister(uiHolder)
        uiHolder = null
        mainActivity.changeStatusColor(prevStatusColor, 300)
        mainActivity.removePlayerView()
        mainActivity.isOpenPlayerView = false
    }
}
