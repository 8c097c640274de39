/*
 * Lists the two screen kinds, LANGUAGE and LEVEL, used to tag screen data.
 */
package com.brivevel.pimsleur.models

enum class ScreenType {
    LANGUAGE, LEVEL
}
