/*
 * Stand-in for appcompat's ActionBarActivity, which no registry here serves: the pages use the
 * framework's own action bar through support-v4's FragmentActivity.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
