/*
 * Text view that shows a 40-character cut of its text with a bold "...more" tail. Each tap toggles
 * between that cut and the full text with a bold close hint. After each toggle it waits for the
 * next layout pass, then posts a level animation event on the default EventBus.
 */
package com.brivevel.pimsleur.ui.text_views

import android.content.Context
import android.support.v4.text.HtmlCompat
import android.text.Spanned
import android.util.AttributeSet
import android.view.ViewTreeObserver

import com.brivevel.pimsleur.models.ScreenType
import com.brivevel.pimsleur.ui.languages.DescriptionScreenHolder

import org.greenrobot.eventbus.EventBus

class ExpandableTextView(context: Context, attrs: AttributeSet) :
    GilroyMedium(context, attrs) {

    private lateinit var cutText: String
    private lateinit var fullText: String
    private var isOpen: Boolean = false

    private val moreText: Spanned =
        HtmlCompat.fromHtml("<strong>...more</strong>", HtmlCompat.FROM_HTML_MODE_LEGACY)
    private val lessText: Spanned =
        HtmlCompat.fromHtml("<strong>Click to close</strong>", HtmlCompat.FROM_HTML_MODE_LEGACY)

    init {
        setOnClickListener {
            if (!isOpen) {
                setFullText()
            } else setCutText()
            processYBehavior()
        }
    }

    private fun processYBehavior() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on its first call, so only one event is posted per toggle.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                EventBus.getDefault().post(
                    DescriptionScreenHolder.AnimationEvent(ScreenType.LEVEL)
                )
            }
        })
    }

    /**
     * Must be called before the first tap, since both texts are lateinit. Text of 40 or fewer
     * characters is kept whole but still gets the "...more" tail.
     */
    fun setContent(text: String) {
        fullText = text
        cutText = text.take(40)
        setCutText()
    }

    private fun setCutText() {
        text = cutText
        append(moreText)
        isOpen = false
    }

    private fun setFullText() {
        text = "$fullText "
        append("\n")
        append(lessText)
        isOpen = true
    }
}
