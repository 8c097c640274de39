/*
 * Icon and color ints plus level and lesson values, Serializable so they can be put in an Intent
 * or Bundle.
 */
package com.brivevel.pimsleur.models

import java.io.Serializable

class AudioNotification(val icon: Int,
                        val color: Int,
                        val level: String,
                        val lesson: Int) : Serializable
