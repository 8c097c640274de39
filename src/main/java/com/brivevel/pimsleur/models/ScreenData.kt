/*
 * Holds one untyped data value tagged with the ScreenType it belongs to.
 */
package com.brivevel.pimsleur.models

class ScreenData(
    val type: ScreenType,
    val data: Any
)
