/*
 * Renders a button's text, showing the update label when the content is already downloaded and the
 * download label otherwise.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.DownloadButtonLabel(isDownloaded: Boolean) { Text(if (isDownloaded) "আপডেট" else "ডাউনলোড") }
