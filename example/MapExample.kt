/*
 * Runs a text script against one map view under Robolectric: the first kept line gives the
 * creation arguments as JSON, each further line goes to ExampleHost.run after it is echoed, and
 * the view is disposed at the end.
 */
package example

import android.app.Activity
import java.io.File
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs the calls file named by -Dcalls (first line: the creation map as JSON) against
 * one map view, under Robolectric as the Android host.
 */
@RunWith(RobolectricTestRunner::class)
class MapExample {
    @Test
    fun run() {
        // Blank lines and lines that start with # are dropped; a script with no kept lines fails
        // at lines[0].
        val lines = File(System.getProperty("calls") ?: "example/calls.txt").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = ExampleHost(activity, ExampleHost.fromJson(JSONTokener(lines[0]).nextValue()))
        for (line in lines.drop(1)) {
            println("# $line")
            host.run(line)
        }
        host.dispose()
    }
}
