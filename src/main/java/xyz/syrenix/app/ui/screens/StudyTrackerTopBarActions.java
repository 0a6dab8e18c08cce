/*
 * Draws the action area of the study tracker top bar: a single refresh icon button. The button
 * appears only when the auth token is non-blank and the device is online. Pressing it calls the
 * screen's loadDashboard with the preferences, scope, DAO, API, context and the five mutable
 * states this class carries, so the reload goes through state the screen owns. The click lambda is
 * cached in the composition and rebuilt only when one of its checked inputs changes.
 */
package xyz.syrenix.app.ui.screens;

import android.content.Context;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import xyz.syrenix.app.data.local.T20Dao;
import xyz.syrenix.app.data.local.UserPrefsState;
import xyz.syrenix.app.data.remote.T20ApiService;
import xyz.syrenix.app.data.remote.TrackerDashboardResponse;
import xyz.syrenix.app.focus.LocalUsageSnapshot;

final class StudyTrackerTopBarActions implements Function3<RowScope, Composer, Integer, Unit> {
    final UserPrefsState prefs;
    final boolean isOnline;
    final CoroutineScope scope;
    final T20Dao dao;
    final T20ApiService api;
    final Context context;
    /**
     * These five MutableState holders are never read here; they are only forwarded to
     * loadDashboard.
     */
    final MutableState<TrackerDashboardResponse> dashboard;
    final MutableState<Long> dashboardCachedAt;
    final MutableState<Boolean> isLoading;
    final MutableState<String> errorMsg;
    final MutableState<LocalUsageSnapshot> localUsageSnap;

    StudyTrackerTopBarActions(UserPrefsState prefs, boolean isOnline, CoroutineScope scope, T20Dao dao, T20ApiService api, Context context, MutableState<TrackerDashboardResponse> dashboard, MutableState<Long> dashboardCachedAt, MutableState<Boolean> isLoading, MutableState<String> errorMsg, MutableState<LocalUsageSnapshot> localUsageSnap) {
        this.prefs = prefs;
        this.isOnline = isOnline;
        this.scope = scope;
        this.dao = dao;
        this.api = api;
        this.context = context;
        this.dashboard = dashboard;
        this.dashboardCachedAt = dashboardCachedAt;
        this.isLoading = isLoading;
        this.errorMsg = errorMsg;
        this.localUsageSnap = localUsageSnap;
    }

    @Override
    public Unit invoke(RowScope rowScope, Composer composer, Integer changed) {
        invoke(rowScope, composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(RowScope rowScope, Composer composer, int changed) {
        // The refresh button is only shown for signed-in users while online.
        if (!StringsKt.isBlank(this.prefs.getAuthToken()) && this.isOnline) {
            // The fixed-key replace group scopes the remembered slot to this branch, so it is
            // dropped when the button is hidden and starts empty when the button returns.
            composer.startReplaceGroup(1121731024);
            // changed compares by equality and changedInstance by identity; the non-short-circuit
            // | makes every check run, so each input's stored value is refreshed on every pass.
            boolean invalid = composer.changed(this.prefs) | composer.changedInstance(this.scope) | composer.changedInstance(this.dao)
                    | composer.changed(this.isOnline) | composer.changedInstance(this.api)
                    | composer.changedInstance(this.context);
            Object onRefresh = composer.rememberedValue();
            // Composer.Empty marks a slot that was never written, as on the first pass after
            // sign-in, so a lambda is built then as well as after any checked input changes.
            if (invalid || onRefresh == Composer.Companion.getEmpty()) {
                onRefresh = (Function0<Unit>) () -> {
                    StudyTrackerScreenKt.StudyTrackerScreen$loadDashboard(this.prefs, this.scope, this.dao, this.isOnline, this.api, this.context,
                            this.dashboard, this.dashboardCachedAt, this.isLoading, this.errorMsg, this.localUsageSnap);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(onRefresh);
            }
            composer.endReplaceGroup();
            // The icon content is one shared lambda because it captures no state.
            IconButtonKt.IconButton((Function0<Unit>) onRefresh, null, false, null, null,
                    StudyTrackerScreenKt.getStudyTrackerRefreshIcon(), composer, 196608, 30);
        }
    }
}
