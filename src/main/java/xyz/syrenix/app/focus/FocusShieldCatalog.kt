/*
 * A fixed list of tracked groups, each bundling several package names under one id, label, emoji,
 * category and default-blocked flag. AppUsageTracker sums foreground time across a group's
 * packages and keys shield counts by group id. defaultBlockedIds derives the initial blocked set
 * from the flags, and findGroupByPackage maps a single package back to its group.
 */
package xyz.syrenix.app.focus

object FocusShieldCatalog {
    val groups = listOf(
        TrackedAppGroup("facebook", "Facebook", "📘", "social", listOf("com.facebook.katana", "com.facebook.lite"), defaultBlocked = true),
        TrackedAppGroup("messenger", "Messenger", "💬", "messaging", listOf("com.facebook.orca", "com.facebook.mlite"), defaultBlocked = true),
        TrackedAppGroup("whatsapp", "WhatsApp", "🟢", "messaging", listOf("com.whatsapp", "com.whatsapp.w4b"), defaultBlocked = true),
        TrackedAppGroup("youtube", "YouTube", "▶️", "video", listOf("com.google.android.youtube"), defaultBlocked = true),
        TrackedAppGroup(
            "gallery", "Gallery / Photos", "🖼️", "gallery",
            listOf(
                "com.google.android.apps.photos",
                "com.sec.android.gallery3d",
                "com.miui.gallery",
                "com.coloros.gallery3d",
                "com.vivo.gallery",
                "com.oneplus.gallery",
                "com.android.gallery3d"
            ),
            defaultBlocked = true
        ),
        TrackedAppGroup("instagram", "Instagram", "📸", "social", listOf("com.instagram.android"), defaultBlocked = true),
        TrackedAppGroup("tiktok", "TikTok", "🎵", "video", listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill", "com.zhiliaoapp.musically.go"), defaultBlocked = true),
        TrackedAppGroup("snapchat", "Snapchat", "👻", "social", listOf("com.snapchat.android"), defaultBlocked = false),
        TrackedAppGroup("telegram", "Telegram", "✈️", "messaging", listOf("org.telegram.messenger"), defaultBlocked = false),
        TrackedAppGroup("games", "Free Fire / PUBG", "🎮", "games", listOf("com.dts.freefireth", "com.dts.freefiremax", "com.tencent.ig", "com.pubg.imobile"), defaultBlocked = true),
    )

    /**
     * Computed once at object initialization. Every group except snapshot and telegram is flagged,
     * so this holds 8 ids.
     */
    val defaultBlockedIds: Set<String> = groups.filter { it.defaultBlocked }.map { it.id }.toSet()

    /**
     * Matching ignores case, and the first matching group wins. Returns null for untracked
     * packages, including SYRENIX_PACKAGE, which no group lists.
     */
    fun findGroupByPackage(pkg: String): TrackedAppGroup? =
        groups.firstOrNull { group -> group.packages.any { it.equals(pkg, ignoreCase = true) } }

    /**
     * Not part of any group, so this app's time lands on the study side of the focus score rather
     * than as distraction.
     */
    const val SYRENIX_PACKAGE = "xyz.syrenix.app"
}
