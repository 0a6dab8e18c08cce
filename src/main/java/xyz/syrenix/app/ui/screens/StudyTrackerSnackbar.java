/*
 * Fills a snackbar slot with a Material 3 SnackbarHost bound to the SnackbarHostState given at
 * construction, so snackbars shown through that state appear here.
 */
package xyz.syrenix.app.ui.screens;

import androidx.compose.material3.SnackbarHostKt;
import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class StudyTrackerSnackbar implements Function2<Composer, Integer, Unit> {
    final SnackbarHostState snackbarHostState;

    StudyTrackerSnackbar(SnackbarHostState snackbarHostState) {
        this.snackbarHostState = snackbarHostState;
    }

    /**
     * Unboxes the change flags from the Function2 call and forwards to the primitive overload.
     */
    @Override
    public Unit invoke(Composer composer, Integer changed) {
        invoke(composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        SnackbarHostKt.SnackbarHost(this.snackbarHostState, null, null, composer, 6, 6);
    }
}
