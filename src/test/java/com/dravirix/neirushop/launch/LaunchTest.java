/*
 * Robolectric tests of the app's start path, run against the shared test server from AppTest. The
 * splash asks for permissions and hands over to the launch ad, whose countdown opens either the
 * visitor screen or the home that matches the saved role. Other tests cover how the ad image is
 * fetched and cached for the next start, the fallback for a blank show time, how a newer version
 * is offered and downloaded, and the visitor and web window screens. Robolectric records started
 * intents instead of launching them, so each test reads the recorded intent and builds the next
 * activity itself. Countdown time passes only when the main looper is advanced, as afterCountdown
 * does.
 */
package com.dravirix.neirushop.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.AdWindowActivity;
import com.dravirix.neirushop.activity.CommonWindowActivity;
import com.dravirix.neirushop.activity.CustomerMainActivity;
import com.dravirix.neirushop.activity.LaunchAdActivity;
import com.dravirix.neirushop.activity.MainActivity;
import com.dravirix.neirushop.activity.ProfileLoginActivity;
import com.dravirix.neirushop.activity.RegisterActivity;
import com.dravirix.neirushop.activity.SplashActivity;
import com.dravirix.neirushop.activity.UserAgreementActivity;
import com.dravirix.neirushop.activity.VisitorActivity;
import com.dravirix.neirushop.activity.WorkerMainActivity;
import com.dravirix.neirushop.util.CheckAppVersion;
import com.dravirix.neirushop.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

public class LaunchTest extends AppTest {

    /**
     * Returns the class name of the screen an intent targets. A null intent, meaning nothing was
     * started, fails here with a NullPointerException rather than with an assertion message.
     */
    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Lets the countdown run out (simulated time) and returns the screen the launch ad opens. */
    private static Intent afterCountdown(LaunchAdActivity ad) {
        // Seven simulated seconds outlast both countdown lengths checked here, 3 and 5, so the
        // ad's timer has fired whichever value it started from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Returns null when the countdown started nothing, which is what the test expects once the
        // ad page has stopped it.
        return shadowOf(ad).getNextStartedActivity();
    }

    /**
     * Walks through refusing the permissions, the first countdown with nothing saved, and then the
     * routing for a manager, a worker and a customer.
     */
    @Test
    public void splashThenLaunchAdOpensVisitorOrTheSavedRolesHome() throws Exception {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = c.get();
        // This is the request the splash made during setup, and its list must include the camera.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        // Drains the prompt's intent from the queue, so that the check after the refusal reads the
        // splash's own next screen.
        shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
        // Refused: the code's notice, then it goes on.
        int[] refused = new int[asked.length];
        // Gives one denied result per requested permission, so the results array matches the
        // permissions array in length.
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Reuses the request code the splash sent, so its result handler treats this as the answer
        // to its own request.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, refused);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(notice.getWindow().getDecorView()).contains("您拒绝了美约汇权限申请，部分功能可能将无法正常工作"));
        // The splash goes on only after the notice is dismissed.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Adds one more simulated second, so that a start the splash posts with a delay runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LaunchAdActivity.class.getName(), name(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());

        // The recorded intent is never launched, so the launch ad is built directly. With no ad
        // cached, its countdown starts at 3.
        LaunchAdActivity ad = Robolectric.buildActivity(LaunchAdActivity.class).setup().get();
        assertEquals("3", ((TextView) ad.findViewById(R.id.launch_ad_time)).getText().toString());
        assertEquals(VisitorActivity.class.getName(), name(afterCountdown(ad)));
        assertTrue(ad.isFinishing());

        // A saved login (token and session id from the login screen) opens the manager home.
        String manager = newManager();
        ProfileLoginActivity login = Robolectric.buildActivity(ProfileLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_tel_number)).setText(manager);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login_now).performClick();
        // Waiting for the next screen makes sure the login reply has been handled before the ad
        // reads the saved login.
        waitForNextStarted(login);
        ad = Robolectric.buildActivity(LaunchAdActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), name(afterCountdown(ad)));

        // A worker and a customer get their own homes, after the countdown and on leaving an ad.
        newWorker("小钱");
        // After newWorker the ad opens the worker home, so the role it reads has changed since the
        // manager login.
        ad = Robolectric.buildActivity(LaunchAdActivity.class).setup().get();
        assertEquals(WorkerMainActivity.class.getName(), name(afterCountdown(ad)));
        // Setting the static role to 0 by hand is enough for the ad page's back action to choose
        // the customer home.
        NeiruApplication.role = 0;
        AdWindowActivity page = Robolectric.buildActivity(AdWindowActivity.class,
                AdWindowActivity.newIntent(RuntimeEnvironment.getApplication(), server.url() + "/img/ad1.png", "新店开业")).setup().get();
        // Leaving the ad page goes to the role's home, not back to the launch ad.
        page.onClickBack();
        assertEquals(CustomerMainActivity.class.getName(), name(shadowOf(page).getNextStartedActivity()));
    }

    /**
     * On the first start nothing is cached, so the ad is fetched in the background while the
     * screen shows the placeholder. On the second start the cached image and show time are used.
     */
    @Test
    public void adIsFetchedCachedAndShownOnTheNextStart() {
        final LaunchAdActivity first = Robolectric.buildActivity(LaunchAdActivity.class).setup().get();
        // Nothing cached yet: the placeholder shows and a tap opens nothing.
        assertEquals(R.drawable.img_defaul_null, shadowOf(((ImageView) first.findViewById(R.id.launch_ad)).getDrawable()).getCreatedFromResId());
        first.findViewById(R.id.launch_ad).performClick();
        // With no ad data there is no page for the tap to open.
        assertNull(shadowOf(first).getNextStartedActivity());
        // Both the saved path and the image file must exist before the next start can show the
        // cached ad.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferencesUtil.getString("ad_data_path") != null && adFile().exists();
            }
        });
        // The server's show time is saved as a string, and the next start reads it from there.
        assertEquals("5", PreferencesUtil.getString("count_down_time"));
        assertEquals(VisitorActivity.class.getName(), name(afterCountdown(first)));

        // The second start reads the cache: a countdown of 5 and a drawable decoded from the file.
        // Robolectric reports a drawable that did not come from a resource with the id -1.
        LaunchAdActivity next = Robolectric.buildActivity(LaunchAdActivity.class).setup().get();
        assertEquals("5", ((TextView) next.findViewById(R.id.launch_ad_time)).getText().toString());
        assertEquals(-1, shadowOf(((ImageView) next.findViewById(R.id.launch_ad)).getDrawable()).getCreatedFromResId());
        next.findViewById(R.id.launch_ad).performClick();
        Intent open = shadowOf(next).getNextStartedActivity();
        assertEquals(AdWindowActivity.class.getName(), name(open));
        // The opened URL is the ad image URL with the four query parameters the test expects
        // appended in this order.
        assertEquals(server.url() + "/img/ad1.png?ad=1&shopId=0&userId=0&device=android", open.getStringExtra("url"));
        assertEquals("新店开业", open.getStringExtra("title"));
        assertTrue(open.getBooleanExtra("no_title", false));
        // The countdown stopped while the ad page is open.
        assertNull(afterCountdown(next));
        // The page has no title bar; the back key leaves it for the app.
        AdWindowActivity page = Robolectric.buildActivity(AdWindowActivity.class, open).setup().get();
        // The page is built from the same intent, so its no_title extra is what hides the bar.
        assertEquals(View.GONE, page.findViewById(R.id.rl_title_bar).getVisibility());
        page.onBackPressed();
        // Back opens the visitor screen here, the same target the countdown chose for this start.
        assertEquals(VisitorActivity.class.getName(), name(shadowOf(page).getNextStartedActivity()));
    }

    /**
     * An empty show time from the server must not break the countdown on the next start.
     */
    @Test
    public void blankShowTimeCountsDownFromThree() {
        try {
            server.setAdShowTime("");
            Robolectric.buildActivity(LaunchAdActivity.class).setup();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Comparing from the literal side also tolerates a null preference while the
                    // fetch is still running.
                    return "".equals(PreferencesUtil.getString("count_down_time")) && adFile().exists();
                }
            });
            LaunchAdActivity next = Robolectric.buildActivity(LaunchAdActivity.class).setup().get();
            // The stored empty string falls back to the default count of 3.
            assertEquals("3", ((TextView) next.findViewById(R.id.launch_ad_time)).getText().toString());
            assertEquals(VisitorActivity.class.getName(), name(afterCountdown(next)));
        } finally {
            // Restores the server's show time even when an assertion above fails.
            server.setAdShowTime("5");
        }
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        try {
            // The loop below treats "2.0.2" as the installed version. As plain strings "2.0.10"
            // would sort below "2.0.2", because '1' comes before '2' at the fifth character.
            // Offering it therefore requires a comparison of the numeric parts.
            server.setLatestVersion("2.0.10");
            ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
            LaunchAdActivity front = Robolectric.buildActivity(LaunchAdActivity.class).setup().get();
            // The splash is destroyed right after setup, and the offer must still appear while the
            // launch ad is in front.
            c.pause().stop().destroy();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Dialog d = ShadowDialog.getLatestDialog();
                    return d != null && texts(d.getWindow().getDecorView()).contains("发现新版本，是否更新？");
                }
            });
            // The right button accepts the offer, which must queue exactly one download request,
            // for the URL checked below.
            ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
            DownloadManager dm = (DownloadManager) front.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(dm).getRequestCount());
            assertEquals(server.url() + "/apps/download/YOUR_FIR_APP_ID.apk",
                    shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

            // The same or an older version offers nothing.
            for (String v : new String[] {"2.0.2", "2.0.1"}) {
                server.setLatestVersion(v);
                // This dialog is held by identity: if the check shows no new dialog, the latest
                // one is still this same object.
                Dialog before = ShadowDialog.getLatestDialog();
                // An AsyncTask instance can be executed only once, so each version gets a new
                // check.
                final CheckAppVersion check = new CheckAppVersion(RuntimeEnvironment.getApplication());
                check.execute("");
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // AsyncTask sets FINISHED only after onPostExecute returns, so any dialog
                        // the check shows exists by then.
                        return check.getStatus() == AsyncTask.Status.FINISHED;
                    }
                });
                // Runs anything the check posted to the main looper before the dialogs are
                // compared.
                idle();
                assertTrue(before == ShadowDialog.getLatestDialog());
            }

            // A declined offer downloads nothing. Only the receiver waiting for the download above
            // is left: the checks that found nothing and the declined one keep none.
            server.setLatestVersion("2.0.10");
            // The earlier offer is kept so that the wait can tell when a newer dialog has become
            // the latest.
            final Dialog offered = ShadowDialog.getLatestDialog();
            new CheckAppVersion(RuntimeEnvironment.getApplication()).execute("");
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != offered;
                }
            });
            // The left button declines the offer, so the request count stays at the one from the
            // accepted offer.
            ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
            assertEquals(1, shadowOf(dm).getRequestCount());
            int receivers = 0;
            // Counts only the DownloadCompleteReceiver registrations among all the receivers the
            // application holds.
            for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                receivers += w.getBroadcastReceiver() instanceof CheckAppVersion.DownloadCompleteReceiver ? 1 : 0;
            }
            assertEquals(1, receivers);
        } finally {
            // Puts the server's version back even when an assertion above fails.
            server.setLatestVersion("2.0.2");
        }
    }

    @Test
    public void visitorOpensLoginAndRegister() {
        VisitorActivity v = Robolectric.buildActivity(VisitorActivity.class).setup().get();
        // Each button's intent is read right after its click, so the two checks see two separate
        // starts.
        v.findViewById(R.id.btn_login).performClick();
        assertEquals(ProfileLoginActivity.class.getName(), name(shadowOf(v).getNextStartedActivity()));
        v.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterActivity.class.getName(), name(shadowOf(v).getNextStartedActivity()));
    }

    @Test
    public void webWindowsLoadTheirPagesAndGoBack() {
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class,
                UserAgreementActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The agreement loads a bundled asset page, and loaded also checks that its title bar
        // shows.
        assertEquals("file:///android_asset/MerchantProtocol.html", loaded(agreement));
        assertTrue(texts(agreement.getWindow().getDecorView()).contains("用户协议"));
        agreement.findViewById(R.id.ib_title_bar_back).performClick();
        assertTrue(agreement.isFinishing());

        String page = server.url() + "/img/ad1.png?page=1";
        CommonWindowActivity common = Robolectric.buildActivity(CommonWindowActivity.class,
                CommonWindowActivity.newIntent(RuntimeEnvironment.getApplication(), page, "活动")).setup().get();
        assertEquals(page, loaded(common));
        // The loading dialog stays up while the page counts as loading.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView web = (WebView) common.findViewById(R.id.web_view);
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand,
        // and that is what closes the dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        common.findViewById(R.id.ib_title_bar_back).performClick();
        assertTrue(common.isFinishing());

        AdWindowActivity ad = Robolectric.buildActivity(AdWindowActivity.class,
                AdWindowActivity.newIntent(RuntimeEnvironment.getApplication(), page, "新店开业")).setup().get();
        // The ad window keeps its title bar when opened with a title, and its back button opens
        // the visitor screen instead of only finishing.
        assertEquals(page, loaded(ad));
        ad.findViewById(R.id.ib_title_bar_back).performClick();
        assertEquals(VisitorActivity.class.getName(), name(shadowOf(ad).getNextStartedActivity()));
    }

    /**
     * Asserts that the title bar is visible, then returns the URL the window's WebView was last
     * asked to load.
     */
    private static String loaded(Activity a) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_title_bar).getVisibility());
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * This is where the test expects the cached ad image: the app's image directory plus a name
     * built from the MD5 of the ad URL. The name changes only when that URL does.
     */
    private static java.io.File adFile() {
        return new java.io.File(com.dravirix.neirushop.util.FileUtil.getImageDir(RuntimeEnvironment.getApplication()),
                "ad_img_" + com.dravirix.neirushop.util.MD5.md5(server.url() + "/img/ad1.png") + ".jpg");
    }
}
