package xyz.syrenix.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.lazy.LazyItemScope

/** Opens a URL from a list item; a failure to launch is ignored. */
private class ItemUrlOpener(
    private val itemScope: LazyItemScope,
    private val context: Context
) : (String) -> Unit {
    override fun invoke(url: String) {
        with(itemScope) {
            // startActivity throws when no app can handle the URL; runCatching swallows that so a
            // tap never crashes.
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }
}
