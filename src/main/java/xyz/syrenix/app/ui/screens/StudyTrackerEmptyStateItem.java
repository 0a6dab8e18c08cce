/*
 * Supplies the content of one lazy-list item: an empty-state card with a title, body text, a
 * track-changes icon and a login button label, with the onOpenLogin callback passed to the card
 * beside that label. The boxed invoke unwraps the Integer change flags and forwards to the int
 * overload, which does the drawing.
 */
package xyz.syrenix.app.ui.screens;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.TrackChangesKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

import xyz.syrenix.app.ui.components.CommonComponentsKt;

final class StudyTrackerEmptyStateItem implements Function3<LazyItemScope, Composer, Integer, Unit> {
    /**
     * Held unchanged from construction and handed straight to the card; this class never calls it
     * itself.
     */
    final Function0<Unit> onOpenLogin;

    StudyTrackerEmptyStateItem(Function0<Unit> onOpenLogin) {
        this.onOpenLogin = onOpenLogin;
    }

    /**
     * The lazy list calls this through the Function3 interface; unboxing here lets the drawing
     * code work on a primitive int.
     */
    @Override
    public Unit invoke(LazyItemScope itemScope, Composer composer, Integer changed) {
        invoke(itemScope, composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope itemScope, Composer composer, int changed) {
        CommonComponentsKt.T20EmptyStateCard("মাস্টার স্টাডি ট্র্যাকার শুরু করুন", "\u09a8\u09bf\u099c\u09c7\u09b0 \u09e7\u09ea-\u09a6\u09bf\u09a8\u09c7\u09b0 \u09b0\u09bf\u09ad\u09bf\u09b6\u09a8 \u09b8\u09be\u0987\u0995\u09c7\u09b2, \u09b2\u09be\u0987\u09ad \u09aa\u09cd\u09b0\u09c7\u09a1\u09bf\u0995\u09b6\u09a8 \u0993 \u09aa\u09cd\u09af\u09be\u09b0\u09c7\u09a8\u09cd\u099f \u09ad\u09bf\u0989 \u09a4\u09c8\u09b0\u09bf \u0995\u09b0\u09a4\u09c7 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09c1\u09a8\u0964 \u09a8\u09bf\u099a\u09c7 \u0997\u09cd\u09b2\u09cb\u09ac\u09be\u09b2 \u0993 \u09b6\u09cd\u09b0\u09c7\u09a3\u09bf\u09ad\u09bf\u09a4\u09cd\u09a4\u09bf\u0995 \u09b0\u200d\u09cd\u09af\u09be\u0982\u0995\u09bf\u0982 \u09a6\u09c7\u0996\u09c1\u09a8!", TrackChangesKt.getTrackChanges(Icons.INSTANCE.getDefault()), "লগইন / ফ্রি অ্যাকাউন্ট", this.onOpenLogin, null, null, null, composer, 3126, 224);
    }
}
