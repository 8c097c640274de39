/*
 * These tests play a free lesson end to end, using the shared static PlayerService.mediaPlayer and
 * the lesson progress kept in Database.instance. The playFirstLesson helper opens Portuguese level
 * 1 and registers a 125000 duration for the lesson URL. It then taps the lesson, checks the
 * ACTION_CHANGE intent, runs the service and delivers its broadcasts, except the ACTION_UPDATE_UI
 * ticks. The awaitTick helper waits for a tick the service sends on its own and then delivers
 * everything. Other tests cover the time labels, the rule that 95% counts as finished, the
 * ignoring of commands after a stop, and the receiver's filter on action and result code.
 */
package com.brivevel.pimsleur

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import abak.tr.com.boxedverticalseekbar.BoxedVertical
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.models.PlayerUi
import com.brivevel.pimsleur.services.PlayerReceiver
import com.brivevel.pimsleur.services.PlayerService
import com.brivevel.pimsleur.ui.views.player.PlayerUiHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** J7: playing a free lesson through PlayerView, PlayerService and PlayerReceiver. */
@Config(shadows = [PlayerTest.ShadowSpeedMediaPlayer::class])
class PlayerTest : AppTest() {

    /** The phone's player keeps its playback speed; Robolectric's has none. */
    @Implements(MediaPlayer::class)
    class ShadowSpeedMediaPlayer : ShadowMediaPlayer() {
        /**
         * The shadow returns whatever setPlaybackParams last received, so a speed set by the app
         * can be read back from player.playbackParams.
         */
        private var params = PlaybackParams()

        @Implementation
        protected fun getPlaybackParams(): PlaybackParams = params

        @Implementation
        protected fun setPlaybackParams(params: PlaybackParams) {
            this.params = params
        }
    }

    /**
     * Its single subscriber takes Any, so with EventBus's default event inheritance it records
     * every event posted while registered.
     */
    class Events {
        val got = ArrayList<Any>()

        @Subscribe
        fun on(event: Any) {
            got.add(event)
        }
    }

    /**
     * 125000 is 2:05, which is why the remaining-time label first reads "-2:05".
     */
    private val duration = 125000
    private val player get() = PlayerService.mediaPlayer

    private fun notificationActions(): List<String?> {
        val manager = ThisApp.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is looked up by tag "tag" and id 1. Each action is reduced to its
        // PendingIntent's intent action, so tests can compare the button order: replay, play or
        // pause, forward.
        val notification = shadowOf(manager).getNotification("tag", 1)
        assertEquals(ThisApp.CHANNEL_1_ID, notification.channelId)
        return notification.actions.map { shadowOf(it.actionIntent).savedIntent.action }
    }

    /** Portuguese level 1 on screen, a tap on its first lesson, the audio prepared and played. */
    private fun playFirstLesson(progress: Int): Pair<MainActivity, Lesson> {
        val activity = levelScreen()
        val lesson = Database.instance.languages[4].levels[0].lessons[0]
        lesson.progress = progress
        // MediaInfo takes a duration and a preparation delay. Registering the URL lets the shadow
        // player prepare the lesson at 125000 after a delay of 100.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lesson.url), ShadowMediaPlayer.MediaInfo(duration, 100))
        sheetList(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        // peek inspects the queued start without removing it.
        val change = shadowOf(ThisApp.instance).peekNextStartedService()
        assertEquals(PlayerService.ACTION_CHANGE, change.action)
        assertEquals(lesson.url, change.getStringExtra(PlayerService.URL))
        assertEquals(progress, change.getIntExtra(PlayerService.LESSON_PROGRESS, -1))
        runServices()
        settle(500)
        // Ticks are held back here, so the tests that need one wait for it through awaitTick.
        deliverBroadcasts(activity) { it.getStringExtra(PlayerService.ACTION) != PlayerService.ACTION_UPDATE_UI }
        return activity to lesson
    }

    private fun awaitTick(activity: MainActivity) {
        val sent = shadowOf(ThisApp.instance).broadcastIntents
        val end = System.currentTimeMillis() + 3000
        // This polls every 20 ms of real time, for at most 3000 ms, until an ACTION_UPDATE_UI
        // broadcast appears. It reads the shared list under its lock. When time runs out it
        // delivers whatever was sent without failing.
        while (System.currentTimeMillis() < end &&
            synchronized(sent) { sent.none { it.getStringExtra(PlayerService.ACTION) == PlayerService.ACTION_UPDATE_UI } }) Thread.sleep(20)
        deliverBroadcasts(activity)
    }

    @Test
    fun aFreeLessonPlaysFromItsProgressAndTheTicksMoveIt() {
        val (activity, lesson) = playFirstLesson(progress = 30000)
        val view = activity.playerView!!
        assertTrue(activity.isOpenPlayerView)
        assertTrue(activity.playerDieView!!.isShown)
        // The labels still show 0:00 and -2:05 because no tick has run yet, even though playback
        // starts at 30000.
        assertTrue(texts(view).containsAll(listOf("Lesson 1", "Beginner", "0:00", "-2:05")))
        assertTrue(PlayerService.isPlaying())
        // Playback resumes from the saved progress, with up to 1000 allowed for time already
        // played.
        assertTrue(player.currentPosition in 30000..31000)
        assertEquals(listOf(PlayerService.ACTION_REPLAY, PlayerService.ACTION_PAUSE, PlayerService.ACTION_FORWARD), notificationActions())

        // Idling the main looper for 40 seconds should carry playback to at least 30000 + 40000 =
        // 70000. The percent is position / 125000 × 100, truncated, so 70000 gives 56.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        awaitTick(activity)
        val position = lesson.progress
        assertTrue(position >= 70000)
        assertEquals((position.toFloat() / duration * 100).toInt(), lesson.percent)
        assertTrue(Math.abs(position - view.findViewById<SeekBar>(R.id.seek_bar).progress) < 100)
        assertNotEquals("0:00", view.findViewById<TextView>(R.id.listened_time).text.toString())
        assertTrue(texts(sheetList(activity)).contains("${lesson.percent}%"))

        // The switcher pauses playback, and the notification's middle button changes from pause to
        // play.
        view.findViewById<View>(R.id.audio_controller).findViewById<View>(R.id.switcher).performClick()
        runServices()
        deliverBroadcasts(activity)
        assertFalse(PlayerService.isPlaying())
        assertEquals(PlayerService.ACTION_PLAY, notificationActions()[1])
    }

    @Test
    fun controlsSeekChangeSpeedAndVolumeThenTheBarReopensAndStops() {
        val (activity, _) = playFirstLesson(progress = 50000)
        val view = activity.playerView!!
        val controller = view.findViewById<View>(R.id.audio_controller)
        // From 50000, replay goes back 10000 to 40000 and forward returns to 50000.
        val start = player.currentPosition
        controller.findViewById<View>(R.id.replay).performClick()
        runServices()
        assertEquals(start - 10000, player.currentPosition)
        controller.findViewById<View>(R.id.forward).performClick()
        runServices()
        assertEquals(start, player.currentPosition)

        val seekBar = view.findViewById<SeekBar>(R.id.seek_bar)
        val seekListener = shadowOf(seekBar).onSeekBarChangeListener
        // While tracking, a new progress only updates the label: 70000 reads "1:10". The seek
        // reaches the player only after onStopTrackingTouch and the service run.
        seekListener.onStartTrackingTouch(seekBar)
        seekBar.progress = 70000
        assertEquals("1:10", view.findViewById<TextView>(R.id.listened_time).text.toString())
        seekListener.onStopTrackingTouch(seekBar)
        runServices()
        assertEquals(70000, player.currentPosition)

        // Speed position 4 gives 1.75f, and PlayerService remembers the position.
        view.findViewById<SeekBar>(R.id.speed_seek_bar).progress = 4
        assertEquals(1.75f, player.playbackParams.speed)
        assertEquals(4, PlayerService.currentSpeedPosition)

        view.findViewById<View>(R.id.open_volume).performClick()
        settle()
        val volumeBar = view.findViewById<BoxedVertical>(R.id.volume_seek_bar)
        assertTrue(volumeBar.isShown)
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // A touch at half the bar's height maps, in BoxedVertical.follow, to round((h − h/2) / h ×
        // max), which is half its max. DOWN and UP also fire the start and stop tracking
        // callbacks, and the stream ends at round(max / 2).
        volumeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, volumeBar.height / 2f, 0))
        volumeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, volumeBar.height / 2f, 0))
        assertEquals(Math.round(max / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // Back closes the full player but keeps the bar, playerDieView, whose content tap reopens
        // it. Its close button removes the bar, stops playback and cancels the notification.
        activity.onBackPressed()
        settle()
        assertFalse(activity.isOpenPlayerView)
        assertNull(activity.playerView)
        activity.playerDieView!!.findViewById<View>(R.id.content).performClick()
        settle()
        assertTrue(activity.isOpenPlayerView)
        assertTrue(activity.playerView!!.isShown)

        activity.playerDieView!!.findViewById<View>(R.id.close_btn).performClick()
        settle()
        assertNull(activity.playerDieView)
        runServices()
        assertFalse(PlayerService.isPlaying())
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNull(shadowOf(manager).getNotification("tag", 1))
    }

    @Test
    fun timeLabelsBorrowAMinute() {
        val activity = launch()
        val ui = PlayerUi(TextView(activity), TextView(activity), SeekBar(activity))
        val holder = PlayerUiHolder(activity, ui, Database.instance.languages[0].levels[0].lessons[0])
        // The remaining time is 125000 − 70000 = 55000, shown as "-0:55". The minutes borrow one:
        // 2:05 − 1:10 becomes 1:65 − 1:10 = 0:55.
        holder.duration = 125000
        holder.changeUiState(70000)
        assertEquals("1:10", ui.timeListened.text.toString())
        assertEquals("-0:55", ui.timeLeft.text.toString())
    }

    @Test
    fun ninetyFivePercentCountsAsFinished() {
        launch()
        val lesson = Database.instance.languages[0].levels[0].lessons[0]
        // A 60000 source with no preparation delay is loaded straight into the shared player.
        // Clearing the prepared listener keeps any listener set earlier by the app from firing on
        // prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio-host.example/t.mp3"), ShadowMediaPlayer.MediaInfo(60000, 0))
        player.reset()
        player.setOnPreparedListener(null)
        player.setDataSource("http://audio-host.example/t.mp3")
        player.prepare()
        Database.instance.setCurrentLesson(lesson)
        player.seekTo(56000)
        settle(0)
        Database.instance.updateCurrentLessonProgress()
        // 56000 / 60000 is 93.3%, stored as 93. At 57000 the lesson reaches 95% and is stored as
        // 100.
        assertEquals(93, lesson.percent)
        player.seekTo(57000)
        settle(0)
        Database.instance.updateCurrentLessonProgress()
        assertEquals(100, lesson.percent)
    }

    @Test
    fun afterStopTheServiceIgnoresCommandsUntilTheNextChange() {
        val (activity, _) = playFirstLesson(progress = 0)
        activity.startService(Intent(activity, PlayerService::class.java).setAction(PlayerService.ACTION_STOP))
        runServices()
        val sent = shadowOf(ThisApp.instance).broadcastIntents
        fun ticks() = synchronized(sent) { sent.count { it.getStringExtra(PlayerService.ACTION) == PlayerService.ACTION_UPDATE_UI } }
        Thread.sleep(100)
        deliverBroadcasts(activity)
        Thread.sleep(1500)
        // No tick was recorded at all, not before the stop and not in the 1.5 s after it.
        assertEquals(0, ticks())
        // After a stop, both a direct ACTION_PLAY and the switcher leave playback stopped.
        activity.startService(Intent(activity, PlayerService::class.java).setAction(PlayerService.ACTION_PLAY))
        runServices()
        assertFalse(PlayerService.isPlaying())
        activity.playerView!!.findViewById<View>(R.id.audio_controller).findViewById<View>(R.id.switcher).performClick()
        runServices()
        assertFalse(PlayerService.isPlaying())

        activity.onBackPressed()
        settle()
        // Tapping the lesson again sends a new change, which starts playback, and ticks begin
        // again.
        sheetList(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        runServices()
        settle(500)
        assertTrue(PlayerService.isPlaying())
        Thread.sleep(1100)
        assertTrue(ticks() > 0)
    }

    @Test
    fun theReceiverTakesOnlyKnownActionsSentWithResultOk() {
        val activity = launch()
        val events = Events()
        // The test registers on the global default bus and unregisters at the end, so its recorder
        // does not collect events in later tests.
        EventBus.getDefault().register(events)
        fun send(action: String, resultCode: Int) =
            deliver(activity, Intent(PlayerService.NOTIFICATION).putExtra(PlayerService.ACTION, action), resultCode)
        // An unknown action with RESULT_OK and a known action with result code 0 both post
        // nothing. Only ACTION_PLAY with RESULT_OK posts one OnPlayEvent.
        send("action_unknown", Activity.RESULT_OK)
        send(PlayerService.ACTION_PLAY, 0)
        assertTrue(events.got.isEmpty())
        send(PlayerService.ACTION_PLAY, Activity.RESULT_OK)
        assertTrue(events.got.single() is PlayerReceiver.OnPlayEvent)
        EventBus.getDefault().unregister(events)
    }
}
