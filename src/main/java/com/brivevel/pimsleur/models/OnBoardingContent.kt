/*
 * Text for one onboarding page, whose icon is named by a string.
 */
package com.brivevel.pimsleur.models

class OnBoardingContent(val iconName: String, val title: String, val description: String)
