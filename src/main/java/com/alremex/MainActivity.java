package com.alremex;

import android.app.Activity;

/**
 * The launcher and the target of the widgets' alremex:// links; the React Native screen it shows
 * is the JavaScript half's.
 */
public class MainActivity extends Activity {
}
