/*
 * Tints a view inside a RemoteViews by invoking its setColorFilter(int) by name.
 */
package com.alremex.appWidgets.extensions

import android.widget.RemoteViews

fun RemoteViews.setColorFilter(viewId: Int, color: Int) = setInt(viewId, "setColorFilter", color)
