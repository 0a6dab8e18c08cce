/*
 * Shows the bold label of the auth screen's submit button, chosen from the loading and register
 * flags.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.AuthScreenButtonLabel(
    loading: MutableState<Boolean>,
    isRegister: MutableState<Boolean>
) {
    Text(
        when {
            // Loading is checked first, so its text replaces the register or login text while a
            // request runs.
            loading.value -> "অপেক্ষা করুন..."
            isRegister.value -> "অ্যাকাউন্ট তৈরি করুন"
            else -> "লগইন করুন"
        },
        fontWeight = FontWeight.Bold
    )
}
