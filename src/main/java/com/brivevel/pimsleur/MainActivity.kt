/*
 * Hosts the app's single screen: it picks the first fragment from stored flags, swaps fragments
 * into main_content, and layers a full-screen player and a bottom player strip over the content.
 * Back presses go through a chain of open-state flags (text material, player, layout, fg_content
 * screens, waiting), so code that opens or closes those parts must keep the flags current. A
 * download queues the lesson with StorageHandler, asks for write permission, and then either
 * starts the download or explains the refusal in onRequestPermissionsResult. The player broadcast
 * receiver is registered in onStart and removed in onStop, and the player service is told to stop
 * when the activity is destroyed or the bottom strip is removed.
 */
package com.brivevel.pimsleur

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.brivevel.pimsleur.granted_permissions_handlers.StorageHandler
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.models.ScreenType
import com.brivevel.pimsleur.services.Billing
import com.brivevel.pimsleur.services.PlayerReceiver
import com.brivevel.pimsleur.services.PlayerService
import com.brivevel.pimsleur.ui.home.HomeFragment
import com.brivevel.pimsleur.ui.languages.LanguageDescriptionFragment
import com.brivevel.pimsleur.ui.languages.choose_languages.LanguagesFragment
import com.brivevel.pimsleur.ui.languages.levels.lessons.LessonsAdapter
import com.brivevel.pimsleur.ui.onboarding.OnBoardingFragment
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragment
import com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification.StorageExplanationNotification
import com.brivevel.pimsleur.ui.views.player.PlayerDieView
import com.brivevel.pimsleur.ui.views.player.PlayerView

import org.greenrobot.eventbus.EventBus

class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Matched in onRequestPermissionsResult; it only needs to differ from this activity's
         * other request codes.
         */
        const val STORAGE_PERMISSION_REQUEST_CODE = 123
    }

    /**
     * screenIndex indexes this array, so 0 is LANGUAGE and 1 is LEVEL; -1 means no screen is shown
     * in fg_content.
     */
    private val screens: Array<ScreenType> = arrayOf(ScreenType.LANGUAGE, ScreenType.LEVEL)
    /**
     * Changed only through changeScreenIndex, or reset to -1 when the closeFgContent animation
     * ends.
     */
    var screenIndex: Int = -1
        private set
    /**
     * A value of -1 means the current screen was the first one opened, so back closes the whole
     * overlay instead of stepping back.
     */
    private var prevScreenIndex: Int = -1
    /**
     * Read by onBackPressed and setPlayerView but never changed in this class.
     */
    var isOpenPlayerView: Boolean = false
    var playerView: PlayerView? = null
    var playerDieView: PlayerDieView? = null
    /**
     * When set and no earlier branch of onBackPressed matches, the back press is ignored.
     */
    var isOpenWaiting: Boolean = false
    var isOpenLayout: Boolean = false
    var isOpenTextMaterial: Boolean = false
    /**
     * Color in place before the last changeStatusColor call; closing text material animates back
     * to it.
     */
    var prevStatusBarColor = 0
    var currentStatusColor = 0
    /**
     * Assigned in onStart; onStop unregisters it and relies on that assignment.
     */
    lateinit var playerReceiver: PlayerReceiver
    private var database: Database? = null

    /**
     * Payload-free EventBus events whose subscribers react to the type alone.
     */
    class ScreenChange
    class CloseLayout
    class ProcessSwitcher
    class CloseModalFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before setContentView inflates the layout, or the views would not
        // get AppTheme.
        setTheme(R.style.AppTheme)
        // The screens below are built afresh each time, and the fragments take their data through
        // constructors that the system can't call, so saved fragments are not handed on.
        super.onCreate(null)

        setContentView(R.layout.activity_main)

        database = Database.instance

        // LANGUAGES_CHOSEN is checked before HAS_ENTERED; on a fresh install both read false, so
        // onboarding is shown.
        if (PreferencesUtils.getBoolean(PreferencesUtils.LANGUAGES_CHOSEN))
            setHomeFragment()
        else if (PreferencesUtils.getBoolean(PreferencesUtils.HAS_ENTERED))
            setLanguagesFragment()
        else setOnBoardingFragment()

        Billing.instance.setMainActivity(this)
    }

    /**
     * A null lesson skips queueing but still asks for permission; the download itself starts only
     * in onRequestPermissionsResult once permission is granted.
     */
    fun processDownload(lesson: Lesson?) {
        if (lesson != null) {
            StorageHandler.instance.addLessonsToDownload(lesson)
        }
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            STORAGE_PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // The arrays are empty when the request is cancelled; only index 0 is checked because
            // a single permission is requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StorageHandler.instance.download(this)
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // The user declined but may still allow: the modal says why, and only its button asks
                // again.
                ModalFragment(StorageExplanationNotification(this, askAgain = true))
                    .show(supportFragmentManager, "StorageRationale")
            } else {
                // With no rationale due after a refusal, the user has refused for good, so the
                // modal only explains and does not ask again.
                val notification = StorageExplanationNotification(this)
                val modalFragment = ModalFragment(notification)
                modalFragment.show(supportFragmentManager, StorageExplanationNotification.TAG)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // A new receiver on every start pairs with the unregister in onStop, so each registration
        // is removed exactly once.
        playerReceiver = PlayerReceiver()
        registerReceiver(playerReceiver, IntentFilter(PlayerService.NOTIFICATION))

        EventBus.getDefault().post(ProcessSwitcher())
    }

    fun setLanguagesFragment() {
        changeFragment(LanguagesFragment(), R.id.main_content)
    }

    fun setHomeFragment() {
        changeFragment(HomeFragment(),R.id.main_content)
    }

    private fun setOnBoardingFragment() {
        changeFragment(OnBoardingFragment(),R.id.main_content)
    }

    fun changeFragment(fragment: Fragment, frame: Int) {
        try {
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()

            // Only the first fragment the manager holds is checked. On first launch there are no
            // fragments, and onboarding is shown without a back-stack entry; the change away from
            // onboarding is also left off the stack, so back does not return to onboarding.
            if (fm.fragments.size > 0 && fm.fragments[0] !is OnBoardingFragment) {
                transaction.addToBackStack(null)
            }
            transaction.replace(frame, fragment)
            transaction.commit()
            // commit is asynchronous, so the reveal on fg_content may start before the new
            // fragment is attached.
            if (fragment is LanguageDescriptionFragment) circleReveal()

        } catch (e: Exception) {
            AndroidUtils.showProblemToast(this)
            println(e)
        }
    }

    /**
     * The full-screen player is created once and reused until removePlayerView clears it; both
     * views are refreshed with the lesson, but the player is added and opened only while
     * isOpenPlayerView is false.
     */
    fun setPlayerView(lesson: Lesson) {
        setPlayerDie(lesson)
        if (playerView == null) {
            playerView = PlayerView(this)
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            playerView!!.layoutParams = params
        }
        playerView!!.setData(lesson)

        if (!isOpenPlayerView){
            val mainActivityContent: RelativeLayout = findViewById(R.id.main_activity_content)
            mainActivityContent.addView(playerView)
            playerView!!.open()
        }
    }

    /**
     * The strip is created and added at the bottom only once; later calls only update its lesson.
     */
    fun setPlayerDie(lesson: Lesson) {
        if (playerDieView == null) {
            playerDieView = PlayerDieView(this)
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            playerDieView!!.layoutParams = params
            val mainActivityContent: RelativeLayout = findViewById(R.id.main_activity_content)
            mainActivityContent.addView(playerDieView)
        }
        playerDieView!!.setData(lesson)
    }

    fun removePlayerView() {
        val mainActivityContent: RelativeLayout = findViewById(R.id.main_activity_content)
        mainActivityContent.removeView(playerView)
        playerView = null
    }

    /**
     * Removing the strip ends playback: the service is stopped and LessonDataChange tells
     * subscribers that lesson lessonNum has changed.
     */
    fun removePlayerDieView(lessonNum: Int) {
        val mainActivityContent: RelativeLayout = findViewById(R.id.main_activity_content)
        mainActivityContent.removeView(playerDieView)
        playerDieView = null
        stopPlayerService()
        EventBus.getDefault().post(LessonsAdapter.LessonDataChange(lessonNum))
    }

    /**
     * Only the first matching branch runs: with the player and a layout both open, one press
     * closes only the player.
     */
    override fun onBackPressed() {
        when {
            isOpenTextMaterial -> {
                // Animates back to the color saved by the last changeStatusColor call, then lets
                // the system pop the back stack.
                changeStatusColor(prevStatusBarColor, 300)
                isOpenTextMaterial = false
                super.onBackPressed()
            }
            isOpenPlayerView -> {
                playerView!!.close()
            }
            isOpenLayout -> {
                EventBus.getDefault().post(CloseLayout())
            }
            screenIndex != -1 -> {
                val currentScreen = screens[screenIndex]
                // After changeScreenIndex(0) and then (1), prev is 0 and the screen is LEVEL, so
                // ScreenChange is posted. If LEVEL was opened straight from -1, the overlay closes
                // instead.
                if (prevScreenIndex == -1 || currentScreen == ScreenType.LANGUAGE) {
                    closeFgContent()
                } else {
                    when (currentScreen) {
                        ScreenType.LEVEL -> EventBus.getDefault().post(ScreenChange())
                        else -> {
                        }
                    }
                }
            }
            !isOpenWaiting -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * Keeps the previous index so onBackPressed can tell whether there is an earlier screen to
     * return to.
     */
    fun changeScreenIndex(newIndex: Int) {
        prevScreenIndex = screenIndex
        screenIndex = newIndex
    }

    /**
     * Fades fg_content and slides it off to the right over 200 ms while the status bar turns black
     * over 300 ms.
     */
    private fun closeFgContent() {
        changeStatusColor(
            ContextCompat.getColor(
                this,
                R.color.colorBlack
            ), 300
        )
        val animator = findViewById<FrameLayout>(R.id.fg_content).animate()
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    // Alpha and x are reset after hiding, so the next circleReveal starts from the
                    // normal position.
                    screenIndex = -1
                    findViewById<FrameLayout>(R.id.fg_content).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fg_content).alpha = 1F
                    findViewById<FrameLayout>(R.id.fg_content).x = 0F
                    // Runs the chain again with screenIndex at -1: unless another flag is set, the
                    // same press also performs the default back.
                    onBackPressed()
                }
                override fun onAnimationCancel(animation: Animator?) {
                }
                override fun onAnimationRepeat(animation: Animator?) {
                }
                override fun onAnimationStart(animation: Animator?) {
                }
            })
            .alpha(0F)
                .x(AndroidUtils.getScreenWidth(this))
        // The duration set here still applies, because a ViewPropertyAnimator starts on the next
        // frame.
        animator.duration = 200
    }

    private fun circleReveal() {
        val posX =
            (findViewById<FrameLayout>(R.id.main_content).x + findViewById<FrameLayout>(R.id.main_content).width / 2).toInt()
        val posY =
            (findViewById<FrameLayout>(R.id.main_content).y + findViewById<FrameLayout>(R.id.main_content).height / 2).toInt()
        // The radius is the full diagonal, which covers the area from its centre; for 1080x1920 it
        // is hypot(1080, 1920) ≈ 2202.
        val finalRadius: Int = Math.hypot(
            findViewById<FrameLayout>(R.id.main_content).measuredWidth.toDouble(),
            findViewById<FrameLayout>(R.id.main_content).measuredHeight.toDouble()
        ).toInt()

        val animator: Animator = ViewAnimationUtils.createCircularReveal(
            findViewById(
                R.id.fg_content),
            posX, posY,
            0f, finalRadius.toFloat()
        )
        animator.duration = 500
        animator.start()
        // fg_content is made visible here because closeFgContent left it GONE.
        findViewById<FrameLayout>(R.id.fg_content).visibility = View.VISIBLE
    }

    fun changeStatusColor(color: Int, duration: Long) {
        val window: Window = this.window
        // The color is read at call time, so a second call during an animation saves the
        // mid-animation color as the previous one.
        prevStatusBarColor = window.statusBarColor
        currentStatusColor = color
        // ofArgb blends each channel between the two colors, and each frame writes the result to
        // the status bar.
        val animator = ValueAnimator.ofArgb(window.statusBarColor, color)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                window.statusBarColor = animator.animatedValue as Int
            }
        })
        animator.duration = duration
        animator.start()
    }

    override fun onStop() {
        // Unregisters the receiver from onStart, so a receiver is never registered twice.
        unregisterReceiver(playerReceiver)
        super.onStop()
    }

    override fun onDestroy() {
        stopPlayerService()
        super.onDestroy()
    }

    private fun stopPlayerService() {
        val stopPlayer = Intent(applicationContext, PlayerService::class.java)
        // The stop is sent as an action through startService, so the service handles it in its own
        // command handling and may be started just to receive it.
        stopPlayer.action = PlayerService.ACTION_STOP
        startService(stopPlayer)
    }

    fun openSystemUpdateScreen() {
        val intent = Intent(Settings.ACTION_SYSTEM_UPDATE_SETTINGS)
        startActivityForResult(intent, 0)
    }
}
