/*
 * Renders an empty-state card as an item inside a lazy list, whose primary action calls
 * onOpenClassPicker and whose sync action is passed only when isOnline is true.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.runtime.Composable

import xyz.syrenix.app.ui.components.T20EmptyStateCard

private class HomeEmptyStateItem(
    private val onOpenClassPicker: () -> Unit,
    private val isOnline: Boolean,
    private val onSyncNow: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        T20EmptyStateCard(
            title = "এই শ্রেণিতে কোনো বিষয় পাওয়া যায়নি",
            message = "অন্য শ্রেণি নির্বাচন করুন অথবা ইন্টারনেট চালু করে সর্বশেষ ডেটা সিঙ্ক করুন।",
            icon = Icons.Default.MenuBook,
            actionLabel = "শ্রেণি ডাউনলোড করুন",
            onAction = onOpenClassPicker,
            secondaryActionText = if (isOnline) "সিঙ্ক করুন" else null,
            onSecondaryAction = if (isOnline) onSyncNow else null,
        )
    }
}
