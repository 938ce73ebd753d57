/*
 * Pairs online states with integer codes; fromValue gives null for an unknown code.
 */
package app.map

enum class OnlineStatus(val value: Int) {
	ONLINE(0),
	INAPP(1),
	OFFLINE(2);
	
	companion object {
		fun fromValue(value: Int) = OnlineStatus.entries.firstOrNull { it.value == value }
	}
}
