/*
 * Room entity keyed by the string id, recording a lesson's language, level, index, progress,
 * percent and fileState.
 */
package com.brivevel.pimsleur.room.lessons

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity
class LessonModel(
    @field:PrimaryKey
    val id: String, val language: Int, val level: Int, val index: Int,
    val progress: Int, val percent: Int, val fileState: Int
)
