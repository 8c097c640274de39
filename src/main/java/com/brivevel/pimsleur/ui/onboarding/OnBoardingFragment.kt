/*
 * Shows three onboarding pages in a swipeable pager with a dot indicator. A next button either
 * advances one page or, on the last page, has the host activity switch to the languages screen.
 * The pages come from a fixed array handed to the adapter, and the indicator follows that same
 * pager.
 */
package com.brivevel.pimsleur.ui.onboarding

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.OnBoardingContent

import me.relex.circleindicator.CircleIndicator

class OnBoardingFragment : Fragment() {

    private val content = arrayOf(
        OnBoardingContent(
            "onboarding0.png", "Travelling", "Learn to deal with various situations with foreigners"
        ),
        OnBoardingContent(
            "onboarding1.png", "Rapid Achievement", "Learn languages fast and use them instantly"
        ),
        OnBoardingContent(
            "onboarding2.png", "Idle Time", "Turn your idle time into a new powerful skill"
        )
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_on_boarding, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the host to be MainActivity; any other host makes this cast throw.
        val mainActivity = context as MainActivity
        // The pages belong to this fragment, so they go with its view.
        view.findViewById<ViewPager>(R.id.view_pager).adapter =
            OnBoardingAdapter(childFragmentManager, content)

        // Bound after the adapter is set, so the indicator gets the page count.
        view.findViewById<CircleIndicator>(R.id.indicator)
            .setViewPager(view.findViewById(R.id.view_pager))

        view.findViewById<FrameLayout>(R.id.next_btn).setOnClickListener {
            // Index 2 is the last of the three pages, so the button leaves onboarding there rather
            // than paging on.
            if (view.findViewById<ViewPager>(R.id.view_pager).currentItem == 2)
                mainActivity.setLanguagesFragment()
            else view.findViewById<ViewPager>(R.id.view_pager).run {
                currentItem += 1
            }
        }
    }
}
