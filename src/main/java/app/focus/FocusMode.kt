/*
 * The focus states a marker can be in; None is the only inactive one.
 */
package app.focus

enum class FocusMode {
	None,
	Focus,
	Preview;

	/**
	 * Focus and Preview both show the marker's details.
	 */
	fun isActive(): Boolean = this == Focus || this == Preview
}
