/*
 * Holds an elapsed count, its unit and the progress within it.
 */
package me.dalvavik.map.v2.usermarker.view

import java.time.temporal.ChronoUnit

internal data class StationaryTime(val time: Int, val unit: ChronoUnit, val progress: Int)
