package com.brivevel.pimsleur

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: a first launch of MainActivity, its screen saved as a PNG and its
 * texts printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun firstLaunchShowsOnboarding() {
        val activity = launch()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File(System.getProperty("screen.png", "target/screen.png")).absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
        val texts = screenTexts(activity)
        println("Texts on screen: $texts")
        assertTrue(texts.containsAll(listOf("Travelling", "Next")))
    }
}
