package app.core

import android.content.Context
import android.content.res.Configuration

/** Context shorthands of DisplayUtils the staff's note views read. */
fun Context.isTablet(): Boolean = DisplayUtils.isTablet(this)

/** An extra-large screen (10-inch tablets). */
fun Context.isXLargeTablet(): Boolean =
    (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE

fun Context.getDimen(id: Int): Float = DisplayUtils.getDimensionValue(this, id)
