/*
 * Picks the write an update task does: DELETE removes a row, and SAVE inserts or updates it.
 */
package com.brivevel.pimsleur.room

enum class ActionType {
    SAVE,
    DELETE
}
