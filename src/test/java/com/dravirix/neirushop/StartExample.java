package com.dravirix.neirushop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would: the stub server runs, neirushop.server points at it, the
 * manifest's launcher starts, and each screen that comes up is printed with its texts.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, PackageManager.MATCH_ALL).get(0);
        Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // At most five screens, so a pair of screens that start each other still ends the walk.
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            System.out.println("screen: " + screen.getSimpleName() + " " + texts(activity.getWindow().getDecorView()));
            try {
                // A screen that starts nothing ends the walk, but only after waitFor's 15 s
                // timeout.
                intent = waitForNextStarted(activity);
            } catch (AssertionError stays) {
                intent = null;
            }
        }
    }
}
