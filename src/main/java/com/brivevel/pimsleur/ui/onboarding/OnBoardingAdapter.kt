/*
 * Feeds the pager one page fragment per entry of the given content array, in array order.
 */
package com.brivevel.pimsleur.ui.onboarding

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.brivevel.pimsleur.models.OnBoardingContent

class OnBoardingAdapter(fm: FragmentManager?, val content: Array<OnBoardingContent>)
    : FragmentPagerAdapter(fm) {

    override fun getItem(i: Int): Fragment {
        // Each call builds a new fragment from the entry at index i.
        return OnBoardingItemFragment(content[i])
    }

    override fun getCount() = content.size
}
