package xyz.syrenix.app.ui.screens

/** ডাউনলোডের শতাংশকে 0..1 ভগ্নাংশে রূপান্তর করে */
class DownloadFraction(
    private val dlPct: Int
) : () -> Float {
    override fun invoke(): Float {
        // Float division, so 50 gives 0.5; values outside 0..100 are not clamped.
        return dlPct / 100f
    }
}
