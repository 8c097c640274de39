/*
 * Sets up process-wide services once per process. onCreate first stores this object in instance,
 * then loads shared preferences, builds the two Room databases, registers Database.instance on the
 * default EventBus and initializes it, creates notification channels, and starts AppMetrica. Both
 * Room database fields are assigned before Database.instance.init runs. Both lateinit fields, and
 * instance itself, throw UninitializedPropertyAccessException if read before onCreate has assigned
 * them.
 */
package com.brivevel.pimsleur

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.arch.persistence.room.Room
import android.os.Build
import com.brivevel.pimsleur.room.languages.LanguagesDatabase
import com.brivevel.pimsleur.room.lessons.LessonsDatabase
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import org.greenrobot.eventbus.EventBus

class ThisApp : Application() {

  companion object {
    /**
     * Assigned as the first step of onCreate, so every later step, and code it reaches, can
     * already read ThisApp.instance.
     */
    lateinit var instance: ThisApp

    const val CHANNEL_1_ID = "channel_1_id"
    const val CHANNEL_1_NAME = "audio_channel"

    const val CHANNEL_2_ID = "channel_2_id"
    const val CHANNEL_2_NAME = "push_channel"
  }

  lateinit var languagesDatabase: LanguagesDatabase
  lateinit var lessonsDatabase: LessonsDatabase

  private val APP_METRICA_KEY = "YOUR_APPMETRICA_API_KEY"

  /**
   * Steps run strictly in this order, and each one runs only once per process, because the system
   * calls Application.onCreate once.
   */
  override fun onCreate() {
    super.onCreate()
    instance = this
    initSharedPreferences()
    initLanguagesDatabase()
    initLessonsDatabase()
    initDatabase()
    createNotificationChannels()
    initAppMetrica()
  }

  private fun initSharedPreferences() {
    PreferencesUtils.setSharedPreferences(this)
  }

  private fun initDatabase() {
    // Registration comes before init, so subscriber methods of Database.instance can already
    // receive events posted while init runs. EventBus throws if the object has no @Subscribe
    // methods or is already registered.
    EventBus.getDefault().register(Database.instance)
    Database.instance.init(applicationContext)
  }

  private fun initLanguagesDatabase() {
    // Room's builder does not open the database file here; it is opened on first access, so this
    // step stays cheap at startup.
    languagesDatabase = Room.databaseBuilder(this, LanguagesDatabase::class.java, "LanguagesDatabase").build()
  }

  private fun initLessonsDatabase() {
    lessonsDatabase = Room.databaseBuilder(this, LessonsDatabase::class.java, "LessonsDatabase").build()
  }

  private fun createNotificationChannels() {
    // Notification channels exist only from API 26. On older versions this block is skipped, and
    // notifications go out without a channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel1 = NotificationChannel(
          CHANNEL_1_ID,
          CHANNEL_1_NAME, NotificationManager.IMPORTANCE_HIGH)
      channel1.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
      channel1.enableLights(true)
      channel1.description = "This is Lanvite audio channel"
      // A one-element pattern holds only the initial 0 ms wait and no on-time entry.
      channel1.vibrationPattern = LongArray(1) { 0L }
      channel1.enableVibration(true)
      val channel2 = NotificationChannel(
          CHANNEL_2_ID,
          CHANNEL_2_NAME, NotificationManager.IMPORTANCE_HIGH)
      channel2.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
      channel2.description = "This is Lanvite notification channel"
      channel2.enableVibration(true)
      channel2.enableLights(true)

      val manager = getSystemService(NotificationManager::class.java)
      // Creating a channel whose id already exists does not reset the importance a user has
      // changed, so this is safe to repeat on each launch.
      manager.createNotificationChannel(channel1)
      manager.createNotificationChannel(channel2)
    }
  }

  private fun initAppMetrica() {
    val config = YandexMetricaConfig.newConfigBuilder(APP_METRICA_KEY).build()
    YandexMetrica.activate(applicationContext, config)
    // Automatic activity tracking is tied to this Application, so it covers all of the app's
    // activities.
    YandexMetrica.enableActivityAutoTracking(this)
  }
}
