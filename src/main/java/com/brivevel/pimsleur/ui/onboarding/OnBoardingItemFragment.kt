/*
 * Shows one onboarding page built from the OnBoardingContent handed to the constructor.
 * onCreateView only inflates the page layout; onViewCreated then fills the icon, title and
 * description, with the icon drawable fetched from Database.instance by the content's icon name.
 */
package com.brivevel.pimsleur.ui.onboarding

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.OnBoardingContent
import com.brivevel.pimsleur.ui.text_views.GilroyBold
import com.brivevel.pimsleur.ui.text_views.GilroyRegular

/**
 * One onboarding page: the asset icon, the title and the description.
 */
@SuppressLint("ValidFragment")
class OnBoardingItemFragment(private val content: OnBoardingContent) : Fragment() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.on_boarding_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.icon).setImageDrawable(Database.instance.getAssetsIcon(content.iconName, view.context))
        view.findViewById<GilroyBold>(R.id.title).text = content.title
        view.findViewById<GilroyRegular>(R.id.description).text = content.description
    }
}
