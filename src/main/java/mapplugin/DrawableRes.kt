/*
 * Names the two bubble background drawables and the bubble icon background.
 */
package mapplugin

object DrawableRes {
    val bubbleDefault = R.drawable.um_bubble_default
    val bubblePreOrder = R.drawable.um_bubble_pre_order
    val bubbleIconBackground = R.drawable.um_bubble_icon_background
}
