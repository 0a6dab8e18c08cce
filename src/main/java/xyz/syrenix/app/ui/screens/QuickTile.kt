/*
 * Groups a tile's label, vector icon, color and route string into one value.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class QuickTile(val label: String, val icon: ImageVector, val color: Color, val route: String)
