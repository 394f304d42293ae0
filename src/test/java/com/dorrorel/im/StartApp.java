/*
 * Starts whichever activity the manifest declares for the launcher, as Android would, and checks
 * that it is LoginActivity. The launcher intent is resolved through the package manager, and that
 * activity is then built through Robolectric's lifecycle. texts() then walks the decor view so the
 * visible texts are printed next to the backend's address.
 */
package com.dorrorel.im;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrorel.im.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher activity, as Android would start it, against the backend stand-in;
 * prints what the screen shows. README: mvn -q -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startsTheLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; a manifest with no launcher activity gives an empty list
        // and an IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible, so the layout is inflated
        // and attached before its texts are read.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        StringBuilder screen = new StringBuilder();
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println("App started against " + Server.url() + "\n" + activity.getClass().getSimpleName() + ":" + screen);
        assertEquals(LoginActivity.class, activity.getClass());
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view is skipped with all its children, INVISIBLE and GONE alike, so only what
        // is on screen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets: an empty EditText hinted Phone gives
            // [Phone], and one with no hint gives [null].
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            out.append("\n  ").append(shown);
        } else if (view instanceof ViewGroup) {
            // Children are walked in order, so the printout follows the layout's order from top to
            // bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
