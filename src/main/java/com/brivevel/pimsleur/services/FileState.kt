/*
 * Integer codes for a lesson's download state, set by DownloadLesson.
 */
package com.brivevel.pimsleur.services

object FileState {
    const val DEFAULT = 0
    const val DOWNLOADING = 1
    const val DOWNLOADED = 2
}
