/*
 * Three download states, declared in this order, so their ordinals are 0, 1 and 2.
 */
package com.brivevel.pimsleur.models

enum class LessonState {
  DEFAULT, DOWNLOADING, DOWNLOADED
}
