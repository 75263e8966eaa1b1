/*
 * Builds the statistics back ends named by the statistics_backends string array, in resource order
 * and by reflection. Each back end is initialised and kept in this single lazily created instance.
 */
package com.uc108.mobile.ctstatistics;

import android.content.Context;

import com.uc108.mobile.gamecenter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The statistics registry: creates the back ends the app's settings name, at start, and starts each.
 */
public class CtStatisticsManager {

    private static CtStatisticsManager sInstance;

    private final List<CtStatisticsMethod> mBackends = new ArrayList<>();

    public static synchronized CtStatisticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CtStatisticsManager();
        }
        return sInstance;
    }

    public void init(Context context, boolean isDebugMode) {
        for (String name : context.getResources().getStringArray(R.array.statistics_backends)) {
            try {
                // Each name must be a class extending CtStatisticsMethod with a public no-argument
                // constructor; each call to init appends fresh instances.
                CtStatisticsMethod backend = (CtStatisticsMethod) Class.forName(name).newInstance();
                backend.init(context, isDebugMode, new HashMap<String, Object>());
                mBackends.add(backend);
            } catch (ReflectiveOperationException e) {
                // A missing or uninstantiable class stops the loop; back ends created before it
                // stay in the list.
                throw new IllegalStateException("statistics back end not found: " + name, e);
            }
        }
    }
}
