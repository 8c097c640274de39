/*
 * Immutable bundle of a drawable and three strings: a title, content text and a button label.
 */
package com.brivevel.pimsleur.models

import android.graphics.drawable.Drawable

class InAppNotificationModel(val icon: Drawable,
                             val title: String,
                             val content: String,
                             val buttonText: String)
