package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;

import com.uc108.mobile.api.gameaggregation.GameAggregationApi;

/**
 * The game folders' GameAggregationApi.
 */
public class GameAggregationApiImpl implements GameAggregationApi {

    @Override
    public void openAggregationSearch(Context context, int from) {
        // This app has no game search screen yet: the folder's search action opens nothing.
    }
}
