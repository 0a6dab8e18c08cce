/*
 * Exposes nine package-internal composable lambdas, each copied once from the `lambda` field of
 * its matching holder object. Every read therefore returns the same instance, so callers can pass
 * it as content without creating a new lambda on each recomposition.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Takes a `LazyItemScope` receiver, like `lambda9`, so it can be passed directly as the content of
 * a lazy-list `item`.
 */
internal val lambda1: @Composable LazyItemScope.() -> Unit =
    ComposableSingletonsLiveExamAndRevisionScreensKt1.lambda

/**
 * Takes no receiver, like `lambda2` through `lambda8`, so it fits any plain composable slot.
 */
internal val lambda2: @Composable () -> Unit =
    ComposableSingletonsLiveExamAndRevisionScreensKt2.lambda

internal val lambda3: @Composable () -> Unit =
    ComposableSingletonsLiveExamAndRevisionScreensKt3.lambda

internal val lambda4: @Composable () -> Unit =
    ComposableSingletonsLiveExamAndRevisionScreensKt4.lambda

internal val lambda5: @Composable () -> Unit =
    ComposableSingletonsLiveExamAndRevisionScreensKt5.lambda

internal val lambda6: @Composable () -> Unit =
    ComposableSingletonsLiveExamAndRevisionScreensKt6.lambda

internal val lambda7: @Composable () -> Unit =
    ComposableSingletonsLiveExamAndRevisionScreensKt7.lambda

internal val lambda8: @Composable () -> Unit =
    ComposableSingletonsLiveExamAndRevisionScreensKt8.lambda

internal val lambda9: @Composable LazyItemScope.() -> Unit =
    ComposableSingletonsLiveExamAndRevisionScreensKt9.lambda
