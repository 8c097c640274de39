/*
 * Room entity with one row per languageIndex, storing a levelIndex and progress for that language.
 */
package com.brivevel.pimsleur.room.languages

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity
class LanguageModel(
    @field:PrimaryKey
    val languageIndex: Int, val levelIndex: Int, val progress: Int
)
