package tv.caldalin.android.lime.mobile.listener

/**
 * Told how far the programme list is pulled up over the player (0 collapsed, 1 expanded).
 */
interface OnMoveAndResizeCallback {
    fun showPlayer(slideOffset: Float)
}
