package databinding

import android.view.View

/** The view with [id] under [parent], as a generated binding finds it. */
internal fun <T : View> requiredView(parent: View, id: Int): T =
    parent.findViewById<T>(id)
        ?: throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))
