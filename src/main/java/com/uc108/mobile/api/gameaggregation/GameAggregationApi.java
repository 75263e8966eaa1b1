/*
 * Declares the one call other modules make into the game folders: opening the folder search screen
 * from a given context.
 */
package com.uc108.mobile.api.gameaggregation;

import android.content.Context;

/**
 * The game folders' (aggregation) calls for other modules (implemented by
 * hallhomemodule.ui.aggregation.GameAggregationApiImpl).
 */
public interface GameAggregationApi {

    void openAggregationSearch(Context context, int from);
}
