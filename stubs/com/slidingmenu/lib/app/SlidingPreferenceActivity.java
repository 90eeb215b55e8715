// Stand-in for the SlidingMenu library's SlidingPreferenceActivity (ActionBarSherlock variant). The
// preference screens set no behind view, so the plain Sherlock preference activity is all they use.
package com.slidingmenu.lib.app;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class SlidingPreferenceActivity extends SherlockPreferenceActivity {
}
