/*
 * Serves the folders' GameAggregationApi by opening GameSearchActivity from the given context. The
 * from value does not change what opens.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;
import android.content.Intent;

import com.uc108.mobile.api.gameaggregation.GameAggregationApi;

/**
 * The game folders' GameAggregationApi.
 */
public class GameAggregationApiImpl implements GameAggregationApi {

    /** The game search; both callers (a game's menu, a folder's 搜索) pass their activity. */
    @Override
    public void openAggregationSearch(Context context, int from) {
        context.startActivity(new Intent(context, GameSearchActivity.class));
    }
}
