/*
 * One lesson's fixed position (number, absoluteIndex, level and language numbers), plus mutable
 * playback progress, url and file and download state.
 */
package com.brivevel.pimsleur.models

import com.brivevel.pimsleur.ui.Bg

class Lesson(
    val number: Int,
    val absoluteIndex: Int,
    val levelNum: Int,
    val languageNum: Int,
    val level: String,
    val id: String,
    var progress: Int,
    var percent: Int,
    var url: String,
    val bg: Bg,
    var fileState: Int,
    val filePath: String,
    var downloadProgress: Int)
