/*
 * Builds the app's Material 3 theme. SyreNixTheme turns an integer mode and the system dark
 * setting into one of three colour schemes and a separate dark flag. It also multiplies the device
 * font scale by a user factor within fixed limits, then wraps the content in MaterialTheme with
 * one fixed typography. The scheme choice and the dark flag come from two separate `when` blocks,
 * so a new mode must be added to both.
 */
package xyz.syrenix.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp

/**
 * T20Navy, T20Emerald, T20Amber and T20Rose feed LightColors; the dark and sepia schemes use their
 * own literal values instead.
 */
val T20Navy = Color(0xFF123c69)
val T20Indigo = Color(0xFF2563eb)
val T20RoyalTopStart = Color(0xFF1e3a8a)
val T20RoyalTopEnd = Color(0xFF2563eb)
val T20NightBg = Color(0xFF0a1020)
val T20NightSurface = Color(0xFF131c31)
val T20NightNav = Color(0xFF0e172a)

val T20Gold = Color(0xFFfbbf24)
val T20Emerald = Color(0xFF10b981)
val T20Amber = Color(0xFFf59e0b)
val T20Rose = Color(0xFFef4444)
val T20Teal = Color(0xFF0d9488)
val T20Purple = Color(0xFF7c3aed)

// The screens import these colours under lower-case names; the JVM names keep them apart.
@get:JvmName("t20Indigo") val t20Indigo = T20Indigo
@get:JvmName("t20Emerald") val t20Emerald = T20Emerald
@get:JvmName("t20Amber") val t20Amber = T20Amber
@get:JvmName("t20Rose") val t20Rose = T20Rose

/**
 * Reads false anywhere outside SyreNixTheme. Because it is static, a change recomposes the whole
 * provided subtree rather than only the readers.
 */
val LocalIsDarkTheme: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/** 0 = follow system, 1 = light, 2 = dark, 3 = sepia */
@Composable
fun SyreNixTheme(
    themeMode: Int = 0,
    fontScale: Float = 1f,
    content: @Composable () -> Unit,
) {
    // This is read before branching, although only mode 0 and unlisted values use it. Any mode
    // outside 1 to 3, such as -1 or 4, behaves like follow-system.
    val darkSystem = isSystemInDarkTheme()
    val darkActive =
        when (themeMode) {
            1 -> false
            2 -> true
            // Sepia reports not dark, matching the light-based SepiaColors below. Readers of
            // LocalIsDarkTheme then treat it like the light theme.
            3 -> false
            else -> darkSystem
        }
    // Keep these branches in step with darkActive above. If mode 2 returned a light scheme,
    // LocalIsDarkTheme would still say dark.
    val scheme: ColorScheme =
        when (themeMode) {
            1 -> LightColors
            2 -> DarkColors
            3 -> SepiaColors
            else ->
                if (darkSystem) {
                    DarkColors
                } else {
                    LightColors
                }
        }
    val baseDensity = LocalDensity.current
    // Pixel density is kept, so dp sizes do not change; only sp text scales. With a system scale
    // of 1.3 and a user factor of 1.3, the product 1.69 is clamped to 1.55. With 0.85 and 0.9, the
    // product 0.765 rises to 0.85.
    val scaledDensity = Density(
        density = baseDensity.density,
        fontScale =
            (baseDensity.fontScale * fontScale).coerceIn(0.85f, 1.55f),
    )
    // MaterialTheme sits inside this provider, so its sp typography and all content resolve
    // against the scaled density. Both locals apply only to this subtree.
    CompositionLocalProvider(
        LocalDensity provides scaledDensity,
        LocalIsDarkTheme provides darkActive,
    ) {
        MaterialTheme(
            colorScheme = scheme,
            typography = T20Typography,
            content = content,
        )
    }
}

/**
 * Colour roles not named here, such as the inverse and scrim roles, take the lightColorScheme
 * defaults.
 */
private val LightColors = lightColorScheme(
    primary = T20Navy,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFdceafe),
    onPrimaryContainer = Color(0xFF0a2444),
    secondary = T20Emerald,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFd1fae5),
    onSecondaryContainer = Color(0xFF064e3b),
    tertiary = T20Amber,
    onTertiary = Color(0xFF1f2937),
    background = Color(0xFFf4f7fb),
    onBackground = Color(0xFF0f172a),
    surface = Color.White,
    onSurface = Color(0xFF0f172a),
    surfaceVariant = Color(0xFFe8eef6),
    onSurfaceVariant = Color(0xFF475569),
    error = T20Rose,
    onError = Color.White,
    outline = Color(0xFFcbd5e1),
)

/**
 * As with LightColors, roles left out here fall back to the darkColorScheme defaults.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF60a5fa),
    onPrimary = Color(0xFF08203d),
    primaryContainer = Color(0xFF1e3a5f),
    onPrimaryContainer = Color(0xFFdbeafe),
    secondary = Color(0xFF34d399),
    onSecondary = Color(0xFF022c22),
    secondaryContainer = Color(0xFF065f46),
    onSecondaryContainer = Color(0xFFd1fae5),
    tertiary = Color(0xFFfbbf24),
    onTertiary = Color(0xFF1e1b18),
    background = Color(0xFF0b1120),
    onBackground = Color(0xFFf1f5f9),
    surface = Color(0xFF131c31),
    onSurface = Color(0xFFf1f5f9),
    surfaceVariant = Color(0xFF1e293b),
    onSurfaceVariant = Color(0xFF94a3b8),
    error = Color(0xFFf87171),
    onError = Color(0xFF450a0a),
    outline = Color(0xFF334155),
)

/**
 * Sepia is built on lightColorScheme, so the roles it omits, including onTertiary, take the light
 * defaults rather than sepia tones.
 */
private val SepiaColors = lightColorScheme(
    primary = Color(0xFF7c4d12),
    onPrimary = Color(0xFFfffbf2),
    primaryContainer = Color(0xFFf3e2c3),
    onPrimaryContainer = Color(0xFF3e2405),
    secondary = Color(0xFF15803d),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFdcfce7),
    onSecondaryContainer = Color(0xFF14532d),
    tertiary = Color(0xFFb45309),
    background = Color(0xFFfbf6ec),
    onBackground = Color(0xFF2c2218),
    surface = Color(0xFFfffcf5),
    onSurface = Color(0xFF2c2218),
    surfaceVariant = Color(0xFFf2e8d5),
    onSurfaceVariant = Color(0xFF6b5b47),
    error = Color(0xFFdc2626),
    onError = Color.White,
    outline = Color(0xFFd9c7aa),
)

/**
 * Only the nine styles listed are overridden; the display styles, headlineLarge, headlineMedium
 * and labelSmall keep Material defaults. Line heights are in sp, so they grow with the clamped
 * font scale along with the font size.
 */
private val T20Typography = Typography(
    headlineSmall =
        TextStyle(
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 29.sp,
        ),
    titleLarge =
        TextStyle(
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 25.sp,
        ),
    titleMedium =
        TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 22.sp,
        ),
    titleSmall =
        TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp,
        ),
    bodyLarge =
        TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 24.sp,
        ),
    bodyMedium =
        TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 21.sp,
        ),
    bodySmall =
        TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 17.sp,
        ),
    labelLarge =
        TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 18.sp,
        ),
    labelMedium =
        TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 16.sp,
        ),
)
