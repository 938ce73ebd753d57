/*
 * Small helpers over Android contexts, animations and resources.
 */
package app.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.animation.Animation
import coil.ImageLoader
import java.util.Locale

/**
 * An image loader with coil's default settings for this context.
 */
fun Context.createImageLoader(): ImageLoader = ImageLoader(this)

fun emptyListener(): Animation.AnimationListener = object : Animation.AnimationListener {
	override fun onAnimationStart(animation: Animation?) {}
	override fun onAnimationEnd(animation: Animation?) {}
	override fun onAnimationRepeat(animation: Animation?) {}
}

/**
 * Reads an integer resource as a Long, for APIs such as Animation.setDuration that take a long.
 */
fun getIntegerAsLong(resources: Resources, id: Int): Long = resources.getInteger(id).toLong()

/**
 * Started and not yet ended.
 */
fun Animation.isRunning(): Boolean = hasStarted() && !hasEnded()

/**
 * The first and most preferred locale; Configuration.locales needs API 24.
 */
fun getLocale(configuration: Configuration): Locale = configuration.locales[0]
