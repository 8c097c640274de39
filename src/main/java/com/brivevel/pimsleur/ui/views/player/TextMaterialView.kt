/*
 * Shows a lesson's text material in a fragment, either as a bundled PDF in a PDFView or as text
 * from Database inside a scroll view, with a mini player for the same lesson. When the view is
 * created, it recolors the host activity's status bar and marks text material as open on it. It
 * then fills the content and the mini player, and onStart and onStop attach and detach the mini
 * player's audio controller. The host must be a MainActivity, since the context is cast to it.
 */
package com.brivevel.pimsleur.ui.views.player

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.barteksc.pdfviewer.PDFView
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.ui.BackButton
import com.brivevel.pimsleur.ui.text_views.GilroyRegular

@SuppressLint("ValidFragment")
class TextMaterialView(private val lesson: Lesson) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.text_material, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (context as MainActivity).let {
            it.changeStatusColor(ContextCompat.getColor(context!!, R.color.colorBlack), 300)
            it.isOpenTextMaterial = true

        }
        setData()
        setMiniPlayer()
    }

    private fun setData() {
        view!!.findViewById<BackButton>(R.id.back).setCloseType()

        // Text material for this language and level is shipped as PDF assets
        if (lesson.languageNum == 8 && lesson.levelNum == 1) {
            // Only one of the two content views is visible at a time, and each branch hides the
            // other.
            view!!.findViewById<NestedScrollView>(R.id.scroll_view).visibility = View.GONE
            view!!.findViewById<PDFView>(R.id.pdf_view).visibility = View.VISIBLE
            view!!.findViewById<PDFView>(R.id.pdf_view).let {
                // The asset name adds one to lesson.number, so number 0 loads PDF/Dutch1.pdf.
                val fileName = "PDF/Dutch" + (lesson.number + 1) + ".pdf"
                it.fromAsset(fileName).load()
            }
        } else {
            view!!.findViewById<PDFView>(R.id.pdf_view).visibility = View.GONE
            view!!.findViewById<NestedScrollView>(R.id.scroll_view).visibility = View.VISIBLE
            // The plain text for every other lesson comes from Database and goes into the
            // scrolling text view.
            view!!.findViewById<GilroyRegular>(R.id.text).text = Database.instance.getTextMaterial(lesson)
        }
    }

    private fun setMiniPlayer() {
        view!!.findViewById<MiniPlayerView>(R.id.mini_player).setData(lesson)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the mini player is attached to audio only while the fragment is
        // started.
        view!!.findViewById<MiniPlayerView>(R.id.mini_player).registerAudioController()
    }

    override fun onStop() {
        super.onStop()
        view!!.findViewById<MiniPlayerView>(R.id.mini_player).unregisterAudioController()
    }
}
