/*
 * Shows and drives the download control for one lesson: a download icon, a circular progress bar
 * or a delete icon, chosen from the lesson's fileState. set must run before any click or event,
 * since lesson and mainActivity are lateinit and throw if read earlier. While attached, the view
 * is registered with EventBus and reacts only to download events whose id matches its lesson,
 * updating progress and restyling when the download ends. Clicks start a billed or direct download
 * or open a delete confirmation, depending on state and lesson number.
 */
package com.brivevel.pimsleur.ui.languages.levels.lessons

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.services.Billing
import com.brivevel.pimsleur.services.DownloadLesson
import com.brivevel.pimsleur.services.FileState
import com.brivevel.pimsleur.ui.views.CustomCardView
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragment
import com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification.DeleteFileNotification

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private lateinit var mainActivity: MainActivity
    private lateinit var lesson: Lesson

    init {
        LayoutInflater.from(context).inflate(R.layout.download_button, this, true)
        setOnClick()
    }

    private fun setOnClick() {
        val btn = findViewById<CustomCardView>(R.id.content)
        btn.setOnClickListener {
            // DOWNLOADING has no branch here, so clicks during a download do nothing.
            if (lesson.fileState == FileState.DEFAULT) {
                // Lessons numbered above 0 go through Billing with a DOWNLOAD post action; number
                // 0 or below downloads at once through MainActivity.
                if (lesson.number>0) {
                    Billing.instance.initBillingClient(lesson, Billing.PostAction.DOWNLOAD)
                } else {
                    processDownload()
                }
            } else if (lesson.fileState == FileState.DOWNLOADED){
                processDelete()
            }
        }
    }

    private fun processDownload() {
        mainActivity.processDownload(lesson)
    }

    private fun processDelete() {
        // Nothing is deleted here; the notification receives this button and the lesson, and the
        // modal is shown under DeleteFileNotification.TAG.
        val modalFragContentView = DeleteFileNotification(mainActivity)
        modalFragContentView.setNotification(this, lesson)
        val modalFragment = ModalFragment(modalFragContentView)
        modalFragment.show(mainActivity.supportFragmentManager, DeleteFileNotification.TAG)
    }

    /**
     * Binds the view to a lesson and restyles it; it can be called again when a recycled holder
     * shows another lesson.
     */
    fun set(lesson: Lesson, mainActivity: MainActivity) {
        this.lesson = lesson
        this.mainActivity = mainActivity
        setStyle()
    }

    private fun setStyle() {
        when(lesson.fileState) {
            FileState.DEFAULT -> setDefaultIcon()
            FileState.DOWNLOADING -> setProgressBar()
            FileState.DOWNLOADED -> setDeleteIcon()
        }
    }

    fun setDefaultIcon() {
        findViewById<CircularProgressBar>(R.id.loading_progress).visibility = GONE
        findViewById<ImageView>(R.id.download_ic).visibility = VISIBLE
        findViewById<ImageView>(R.id.download_ic).setImageDrawable(Database.instance.getAssetsIcon("download_file.png", context))
    }

    private fun setProgressBar() {
        findViewById<ImageView>(R.id.download_ic).visibility = GONE
        findViewById<CircularProgressBar>(R.id.loading_progress).visibility = VISIBLE
        findViewById<CircularProgressBar>(R.id.loading_progress).color = ContextCompat.getColor(context, R.color.colorDownloadGreen)
        findViewById<CircularProgressBar>(R.id.loading_progress).backgroundColor = ContextCompat.getColor(context, R.color.colorGrey)
        // Duration 0 jumps straight to the stored progress, so a rebound view shows the current
        // amount without animating from empty.
        setDownloadingProgress(lesson.downloadProgress, 0)
    }

    private fun setDownloadingProgress(progress: Int, duration: Int) {
        findViewById<CircularProgressBar>(R.id.loading_progress).setProgressWithAnimation(progress.toFloat(), duration)
    }

    private fun setDeleteIcon() {
        findViewById<CircularProgressBar>(R.id.loading_progress).visibility = GONE
        findViewById<ImageView>(R.id.download_ic).visibility = VISIBLE
        findViewById<ImageView>(R.id.download_ic).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPreExecute(onPreExecuteEvent: DownloadLesson.OnPreExecuteEvent) {
        if (onPreExecuteEvent.id == lesson.id) {
            setProgressBar()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateProgress(updateProgressEvent: DownloadLesson.UpdateProgressEvent) {
        if (updateProgressEvent.id == lesson.id) {
            // Each update animates over 300 ms from the bar's current value to the event's
            // progress.
            setDownloadingProgress(updateProgressEvent.progress, 300)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostExecute(onPostExecuteEvent: DownloadLesson.OnPostExecuteEvent) {
        if (onPostExecuteEvent.id == lesson.id) {
            // setStyle re-reads lesson.fileState, so the icon shown after a download depends on
            // the state stored on this lesson object when the event arrives.
            setStyle()
        }
    }

    /**
     * Registering on attach and unregistering on detach keeps one registration at a time and stops
     * detached views from receiving events.
     */
    override fun onAttachedToWindow() {
        EventBus.getDefault().register(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Each call shrinks the icon by another 5dp in width and height, so it is meant to run once
     * per view. The black tint stays on the ImageView, so icons set later by setStyle are drawn
     * black too.
     */
    fun applyLessonSettings() {
        ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.download_ic), ColorStateList.valueOf(Color.BLACK))
        val offset = AndroidUtils.dpToPx(context, 5F).toInt()
        findViewById<ImageView>(R.id.download_ic).layoutParams.width -= offset
        findViewById<ImageView>(R.id.download_ic).layoutParams.height -= offset
    }
}
