/*
 * Carries a favourite toggle's outcome, defaulting to unfavourited with no message.
 */
package xyz.syrenix.app.data.remote

data class FavouriteToggleResponse(
    val favourited: Boolean = false,
    val message: String? = null
)
