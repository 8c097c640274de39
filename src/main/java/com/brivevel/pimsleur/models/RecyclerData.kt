/*
 * Pairs a list of arbitrary items with the ScreenType that describes them.
 */
package com.brivevel.pimsleur.models

class RecyclerData(
    val list: ArrayList<Any>,
    val screenType: ScreenType
)
