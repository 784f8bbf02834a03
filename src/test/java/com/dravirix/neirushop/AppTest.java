package com.dravirix.neirushop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravirix.neirushop.activity.BaseActivity;
import com.dravirix.neirushop.api.model.ShopData;
import com.dravirix.neirushop.fragment.BaseFragment;
import com.dravirix.neirushop.stubserver.StubServer;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Base of the app's tests: one stub server for the whole run, named by the neirushop.server
 * setting before the app starts, and helpers that let background work finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so there is one server for the whole run. It starts when the class loads, before
     * Robolectric creates the app.
     */
    protected static final StubServer server = startServer();

    private static StubServer startServer() {
        try {
            StubServer s = new StubServer().start();
            // Set before the app reads it. StartTest checks that ROOT_URL becomes this url plus
            // /rest.
            System.setProperty("neirushop.server", s.url());
            return s;
        } catch (Exception e) {
            // Rethrown so that a failed start breaks class initialisation rather than letting
            // tests run without a server.
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server (class initialisation) before the app of the first test is created. */
    @BeforeClass
    public static void serverRuns() {
        // Reading server forces class initialisation, so the property is set before the first
        // test's app starts.
        System.setProperty("neirushop.server", server.url());
    }

    /** Runs the main looper until the condition holds (background replies arrive meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) {
        // A 15 s limit in wall time, since background threads run in real time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Each round first runs the main looper's pending work, so replies posted from
                // background threads are handled before the check.
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // A short real sleep lets background threads make progress between rounds.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Passed on as is so the timeout message is kept; any other exception from the
            // condition becomes an AssertionError.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the toast, then clears the toasts so that a later wait sees only new ones. */
    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Reset only after a match, so an earlier toast with the same text cannot satisfy the next
        // wait.
        ShadowToast.reset();
    }

    /** Types key by key: the password boxes refuse more than one new character at a time. */
    protected static void typeKeys(View box, String keys) {
        // Each append adds a single character, as typing does.
        for (char key : keys.toCharArray()) {
            ((TextView) box).append(String.valueOf(key));
        }
    }

    /** Waits for the activity to start another screen and returns that intent. */
    protected static Intent waitForNextStarted(final Activity activity) {
        // An array, so the anonymous Callable can hand the intent out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the intent off the shadow's queue, so a given start is returned
                // once.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are not visible, and everything under them, are skipped. Empty texts are left
        // out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Lets the screens' and tabs' background tasks finish, their replies arrive and the lists lay out. Also run
     * after each test: a reply or window left pending would otherwise reach the next test's looper,
     * whose barrier tokens start again from 0.
     */
    @After
    public void settleAfterTest() {
        settle();
    }

    protected static void settle() {
        // Two rounds, so a task started by another task's reply is waited for too.
        for (int i = 0; i < 2; i++) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    boolean busy = false;
                    for (Thread t : Thread.getAllStackTraces().keySet()) {
                        // Background work is recognised by thread class name: only nested classes
                        // of BaseActivity or BaseFragment count.
                        String name = t.getClass().getName();
                        busy |= t.isAlive() && (name.startsWith(BaseActivity.class.getName() + "$")
                                || name.startsWith(BaseFragment.class.getName() + "$"));
                    }
                    // idled after the look, so the reply of a task that just ended is shown too
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    return !busy;
                }
            });
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- accounts made through the app's own service calls, for tests of later screens ----

    private static int phones = 0;

    protected static String newMobile() {
        // Yields 13900000001, 13900000002 and so on. The static counter keeps numbers unique
        // within the run.
        return String.format("139%08d", ++phones);
    }

    /** A new account with the given password, registered with the code the server "sent". */
    protected static String register(String password) throws Exception {
        String mobile = newMobile();
        NeiruApplication.loginService.getRegisterVerificationCode(RuntimeEnvironment.getApplication(),
                new JSONObject().put("mobile", mobile).toString());
        // The stub server keeps the code it would have texted, and lastSmsCode reads it back.
        ExtJsonForm reply = NeiruApplication.loginService.register(RuntimeEnvironment.getApplication(),
                new JSONObject().put("mobile", mobile).put("sms_code", server.lastSmsCode(mobile))
                        .put("password", password).toString());
        // A refused registration fails the test with the server's message.
        if (!reply.isSuccess()) {
            throw new AssertionError(reply.getMsg());
        }
        return mobile;
    }

    /** Logs in by password and keeps the token as the login screen does. */
    protected static void login(String mobile, String password) throws Exception {
        ExtJsonForm reply = NeiruApplication.loginService.profilelogin(RuntimeEnvironment.getApplication(),
                new JSONObject().put("account", mobile).put("password", password).toString());
        // The session goes where the login screen keeps it: the static fields and the preferences.
        NeiruApplication.access_token = new JSONObject(reply.getData()).getString("access_token");
        NeiruApplication.mobile = mobile;
        PreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "access_token", NeiruApplication.access_token);
    }

    /** A logged-in shop manager (role 2) whose new shop is in NeiruApplication.shopdata. */
    protected static String newManager() throws Exception {
        String mobile = register("123456");
        login(mobile, "123456");
        // The shop name includes the mobile, so each manager's shop is distinct. cat_ids is a JSON
        // array.
        JSONObject shop = new JSONObject().put("city_id", "2").put("region_id", "211").put("shop_name", "店" + mobile)
                .put("mobile", mobile).put("tel", "021-12345678").put("addr_title", "徐家汇").put("addr_detail", "徐家汇路1号")
                .put("addr_longitude", "121.4441").put("addr_latitude", "31.1956").put("to_the_door", "1")
                .put("to_the_shop", "1").put("open_time_start", "9").put("open_time_end", "21")
                .put("avatar", "").put("cat_ids", new org.json.JSONArray().put("1"));
        NeiruApplication.shopService.createShop(RuntimeEnvironment.getApplication(), shop.toString());
        ExtJsonForm info = NeiruApplication.shopService.getShopInfo(RuntimeEnvironment.getApplication());
        // shopdata is taken from getShopInfo's reply, not from the JSON sent to createShop.
        NeiruApplication.shopdata = new Gson().fromJson(new JSONObject(info.getData()).getString("shop_info"), ShopData.class);
        PreferencesUtil.storeObject(RuntimeEnvironment.getApplication(), CommonUtil.SHOP_INFO_DATA, NeiruApplication.shopdata);
        NeiruApplication.role = 2;
        PreferencesUtil.saveIntValues(RuntimeEnvironment.getApplication(), "role", 2);
        return mobile;
    }

    /** Runs the step as an account without a shop, which the server refuses, and lets the replies arrive. */
    protected static void refused(Runnable step) throws Exception {
        // The current session is kept so it can be restored after the step.
        String token = NeiruApplication.access_token;
        String mobile = NeiruApplication.mobile;
        login(register("123456"), "123456");
        step.run();
        // Settled before restoring, so the step's requests finish while the shop-less account's
        // token is still in place.
        settle();
        NeiruApplication.access_token = token;
        NeiruApplication.mobile = mobile;
        PreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "access_token", token);
    }

    /** Runs the step with the server out of reach and lets its requests fail. */
    protected static void offline(Runnable step) {
        String root = CommonUtil.ROOT_URL;
        // A local address with no server behind it, so requests fail.
        CommonUtil.ROOT_URL = "http://127.0.0.1:1/rest";
        try {
            step.run();
            settle();
        } finally {
            // Restored in finally, so a failing step does not leave later tests offline.
            CommonUtil.ROOT_URL = root;
        }
    }

    // ---- screens opened for a result, and pictures picked from the gallery ----

    /** Builds and shows the screen the activity started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // setup() takes the screen through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(screen, waitForNextStarted(from)).setup().get();
    }

    /** Waits for the screen to finish and hands its result to the one that started it. */
    protected static void returned(Activity to, final Activity from) {
        waitFor(() -> from.isFinishing());
        // The finished screen's own intent is the request it answers, paired with its result code
        // and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps the view that opens the picture popup, chooses the gallery and answers with a new PNG file. */
    protected static void pickImage(Activity activity, int viewId) throws IOException {
        activity.findViewById(viewId).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_picture).performClick();
        // nanoTime in the name makes every pick a new file.
        File png = new File(activity.getCacheDir(), "picked" + System.nanoTime() + ".png");
        // A blank 400x300 RGB image.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
    }

    /** The list's row at the position, once the list shows it. */
    protected static View row(final ListView list, final int position) {
        waitFor(() -> {
            // Robolectric does not fill list rows by itself; populateItems adds them until the
            // position is reached.
            shadowOf(list).populateItems();
            return list.getChildCount() > position;
        });
        return list.getChildAt(position);
    }

    /**
     * A worker (role 3) that a new manager's shop added (shopdata stays that shop), logged in by SMS
     * code with the prefs the login screen keeps; returns the worker's user id.
     */
    protected static String newWorker(String nick) throws Exception {
        // The worker belongs to the new manager's shop, and the manager's token is in place when
        // addWorker runs.
        newManager();
        String mobile = newMobile();
        android.content.Context c = RuntimeEnvironment.getApplication();
        NeiruApplication.workerService.addWorker(c, new JSONObject().put("nick", nick).put("mobile", mobile).toString());
        NeiruApplication.loginService.getSMSVerificationCode(c, new JSONObject().put("mobile", mobile).toString());
        ExtJsonForm reply = NeiruApplication.loginService.login(c,
                new JSONObject().put("mobile", mobile).put("sms_code", server.lastSmsCode(mobile)).toString());
        NeiruApplication.access_token = new JSONObject(reply.getData()).getString("access_token");
        PreferencesUtil.saveString(c, "access_token", NeiruApplication.access_token);
        JSONObject info = new JSONObject(NeiruApplication.loginService.getPersonalInfo(c).getData()).getJSONObject("personal_info");
        PreferencesUtil.saveString(c, "customer_id", info.getString("user_id"));
        PreferencesUtil.saveString(c, "nick", info.getString("nick"));
        PreferencesUtil.saveBooleanValues(c, "has_password", info.getString("passwd").isEmpty());
        NeiruApplication.role = 3;
        PreferencesUtil.saveIntValues(c, "role", 3);
        cn.jpush.android.api.JPushInterface.resumePush(c);
        return info.getString("user_id");
    }
}
