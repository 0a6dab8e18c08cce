/*
 * Builds the study tracker top bar: a fixed title, a subtitle derived from the current dashboard's
 * plan, the drawer callback, and an actions slot. Because dashboard.value is read during
 * composition, the subtitle is recomputed when that state changes. Every data-loading dependency
 * it holds is passed unchanged to StudyTrackerTopBarActions, which fills the actions slot through
 * a remembered composable lambda.
 */
package xyz.syrenix.app.ui.screens;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.CoroutineScope;

import xyz.syrenix.app.data.local.T20Dao;
import xyz.syrenix.app.data.local.UserPrefsState;
import xyz.syrenix.app.data.remote.T20ApiService;
import xyz.syrenix.app.data.remote.TrackerDashboardResponse;
import xyz.syrenix.app.data.remote.TrackerPlanDto;
import xyz.syrenix.app.focus.LocalUsageSnapshot;
import xyz.syrenix.app.ui.components.CommonComponentsKt;

final class StudyTrackerTopBarContent implements Function2<Composer, Integer, Unit> {
    final Context context;
    final MutableState<TrackerDashboardResponse> dashboard;
    final MutableState<Long> dashboardCachedAt;
    final T20Dao dao;
    final MutableState<String> errorMsg;
    final MutableState<Boolean> isLoading;
    final boolean isOnline;
    final MutableState<LocalUsageSnapshot> localUsageSnap;
    final Function0<Unit> onOpenDrawer;
    final T20ApiService api;
    final UserPrefsState prefs;
    final CoroutineScope scope;

    StudyTrackerTopBarContent(Function0<Unit> onOpenDrawer, MutableState<TrackerDashboardResponse> dashboard, UserPrefsState prefs, boolean isOnline, CoroutineScope scope, T20Dao dao, T20ApiService api, Context context, MutableState<Long> dashboardCachedAt, MutableState<Boolean> isLoading, MutableState<String> errorMsg, MutableState<LocalUsageSnapshot> localUsageSnap) {
        this.onOpenDrawer = onOpenDrawer;
        this.dashboard = dashboard;
        this.prefs = prefs;
        this.isOnline = isOnline;
        this.scope = scope;
        this.dao = dao;
        this.api = api;
        this.context = context;
        this.dashboardCachedAt = dashboardCachedAt;
        this.isLoading = isLoading;
        this.errorMsg = errorMsg;
        this.localUsageSnap = localUsageSnap;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        invoke(composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        String subtitle;
        TrackerDashboardResponse trackerDashboardResponse = this.dashboard.getValue();
        // A missing response and a response without a plan both leave plan null and give the plain
        // subtitle.
        TrackerPlanDto plan = trackerDashboardResponse != null ? trackerDashboardResponse.getPlan() : null;
        if (plan == null) {
            subtitle = "মাস্টার স্টাডি ইঞ্জিন";
        } else {
            // For example, a current cycle number of 3 yields the cycle label, a space, 3, then a
            // bullet and the same base text used when no plan exists.
            subtitle = "সাইকেল " + plan.getCurrentCycleNumber() + " • মাস্টার স্টাডি ইঞ্জিন";
        }
        // A fresh StudyTrackerTopBarActions is built on every pass. rememberComposableLambda keeps
        // one lambda identity under its key and swaps in the new block, so the actions slot always
        // sees the current captured values.
        CommonComponentsKt.T20TopBar("স্টাডি ট্র্যাকার", subtitle, this.onOpenDrawer, null, (Function3) ComposableLambdaKt.rememberComposableLambda(2118015289, true, new StudyTrackerTopBarActions(this.prefs, this.isOnline, this.scope, this.dao, this.api, this.context, this.dashboard, this.dashboardCachedAt, this.isLoading, this.errorMsg, this.localUsageSnap), composer, 54), composer, 0, 0);
    }
}
