/*
 * Turns a whole-number percentage into a 0..1 fraction, clamped so that 150 gives 1.
 */
package xyz.syrenix.app.ui.screens

private class WatchFraction(private val watchPct: Int) : () -> Float {
    override fun invoke(): Float = (watchPct / 100f).coerceIn(0f, 1f)
}
