/*
 * Stand-in for the game runtime engine's game screen (the engine is not here). The permission
 * dialog looks it up by name: on a game screen an optional refusal does not open settings.
 */
package com.uc108.mobile.runtime;

import android.app.Activity;

public class AppActivity extends Activity {
}
