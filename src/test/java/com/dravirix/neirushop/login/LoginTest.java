/*
 * Robolectric tests of signing in and out: password login, SMS-code login, registration with its
 * local and server checks, a closed shop refusing a manager, and logout invalidating the token on
 * the server. Each successful login is checked by the screen it starts and by the static state it
 * leaves in NeiruApplication (role, shopdata, access_token) and in PreferencesUtil. The roles
 * asserted are 0 for a customer, 2 for a manager, 1 for a manager who is also a worker and 3 for a
 * worker. Accounts come from the AppTest helpers and the test server, which also hands out the SMS
 * codes it sent. Small helpers type into fields, click views, read the latest dialog's texts and
 * run a whole password login.
 */
package com.dravirix.neirushop.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dravirix.neirushop.AppTest;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.CreateShopActivity;
import com.dravirix.neirushop.activity.CustomerMainActivity;
import com.dravirix.neirushop.activity.MainActivity;
import com.dravirix.neirushop.activity.ProfileLoginActivity;
import com.dravirix.neirushop.activity.RegisterActivity;
import com.dravirix.neirushop.activity.ShortcutLoginActivity;
import com.dravirix.neirushop.activity.UserAgreementActivity;
import com.dravirix.neirushop.activity.WelcomeActivity;
import com.dravirix.neirushop.activity.WorkerMainActivity;
import com.dravirix.neirushop.fragment.PwdInputFragment;
import com.dravirix.neirushop.util.NeiruUtil;
import com.dravirix.neirushop.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class LoginTest extends AppTest {

    /**
     * Returns the class name of an intent's target screen. A null intent fails with a
     * NullPointerException.
     */
    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Replaces the field's whole text, so a later call overwrites an earlier value.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Returns null when no dialog has been shown. A caller that calls contains on the result
     * therefore needs some dialog to exist first.
     */
    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : texts(d.getWindow().getDecorView());
    }

    /** Logs in on the password screen and returns the screen it opens. */
    private static Intent passwordLogin(String mobile, String password) {
        // Meant only for logins that succeed, because it waits for a started screen and requires
        // the login screen to finish. Failing logins are driven inline instead.
        ProfileLoginActivity a = Robolectric.buildActivity(ProfileLoginActivity.class).setup().get();
        type(a, R.id.et_tel_number, mobile);
        type(a, R.id.et_password, password);
        click(a, R.id.tv_login_now);
        Intent next = waitForNextStarted(a);
        assertTrue(a.isFinishing());
        return next;
    }

    @Test
    public void passwordLoginRoutesByRole() throws Exception {
        String customer = register("123456");
        assertEquals(CustomerMainActivity.class.getName(), name(passwordLogin(customer, "123456")));
        // Role 0 marks a customer who has no shop.
        assertEquals(0, NeiruApplication.role);
        assertTrue(NeiruUtil.isLogin());
        assertEquals(customer, PreferencesUtil.getString("mobile"));

        String manager = newManager();
        // Cleared so that the shop id checked below must come from this login, not from creating
        // the manager.
        NeiruApplication.shopdata = null;
        assertEquals(MainActivity.class.getName(), name(passwordLogin(manager, "123456")));
        assertEquals(2, NeiruApplication.role);
        assertEquals(server.shopOf(manager).get("shop_id").getAsString(), NeiruApplication.shopdata.getShop_id());

        // A manager who also works in the shop holds both roles and gets the manager home.
        NeiruApplication.workerService.addWorker(RuntimeEnvironment.getApplication(),
                new JSONObject().put("mobile", manager).put("nick", "店长").toString());
        // The same manager, now also a worker of the shop, still opens the manager home, but with
        // role 1.
        assertEquals(MainActivity.class.getName(), name(passwordLogin(manager, "123456")));
        assertEquals(1, NeiruApplication.role);

        // The next start routes the saved login by its role.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The first Welcome start opens the login screen and a second one opens the manager home.
        // Each start needs a freshly built activity.
        assertEquals(ProfileLoginActivity.class.getName(), name(waitForNextStarted(welcome)));
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), name(waitForNextStarted(welcome)));
    }

    @Test
    public void wrongPasswordAndBadPhoneStayOnLogin() throws Exception {
        String mobile = register("123456");
        ProfileLoginActivity a = Robolectric.buildActivity(ProfileLoginActivity.class).setup().get();
        type(a, R.id.et_tel_number, mobile);
        type(a, R.id.et_password, "654321");
        click(a, R.id.tv_login_now);
        // The server refuses the wrong password with a toast, and no session is saved.
        waitForToast("账号或密码错误");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertFalse(NeiruUtil.isLogin());

        // A number that is not a mobile number sends nothing (no loading dialog).
        type(a, R.id.et_tel_number, "1390000");
        // This is the latest dialog before the click. A loading dialog shown by the click would
        // replace it as the latest.
        Dialog loading = ShadowDialog.getLatestDialog();
        click(a, R.id.tv_login_now);
        assertTrue(loading == ShadowDialog.getLatestDialog());

        ShortcutLoginActivity s = Robolectric.buildActivity(ShortcutLoginActivity.class).setup().get();
        // The number has eleven digits but starts with 2, so the check is on its form and not only
        // its length, and it ends in an error dialog.
        type(s, R.id.et_phone_number, "23900000000");
        type(s, R.id.et_sms_code, "1234");
        click(s, R.id.btn_login);
        assertTrue(dialogTexts().contains("请输入正确的手机号"));
        type(s, R.id.et_phone_number, mobile);
        // A well-formed number lets the code "1234" reach the server, and the refusal shows in a
        // dialog.
        click(s, R.id.btn_login);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogTexts().contains("验证码错误");
            }
        });
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void smsCodeLoginOpensTheWorkerHome() throws Exception {
        // Creates a manager first, so the worker below is added to that manager's shop.
        newManager();
        String worker = newMobile();
        NeiruApplication.workerService.addWorker(RuntimeEnvironment.getApplication(),
                new JSONObject().put("mobile", worker).put("nick", "小美").toString());

        ProfileLoginActivity a = Robolectric.buildActivity(ProfileLoginActivity.class).setup().get();
        click(a, R.id.tv_tel_login);
        // The intent from the login screen's SMS link is used to build the next screen, so any
        // extras it carries come along.
        Intent open = shadowOf(a).getNextStartedActivity();
        ShortcutLoginActivity s = Robolectric.buildActivity(ShortcutLoginActivity.class, open).setup().get();
        type(s, R.id.et_phone_number, worker);
        click(s, R.id.btn_get_sms_code);
        waitForToast("验证码发送成功！");
        // The test server exposes the code it sent to that mobile.
        type(s, R.id.et_sms_code, server.lastSmsCode(worker));
        click(s, R.id.btn_login);
        assertEquals(WorkerMainActivity.class.getName(), name(waitForNextStarted(s)));
        assertEquals(3, NeiruApplication.role);
        assertTrue(NeiruUtil.isLogin());
        // The saved customer_id is the server's user_id for that mobile.
        assertEquals(server.user(worker).get("user_id").getAsString(), PreferencesUtil.getString("customer_id"));
        assertEquals("小美", PreferencesUtil.getString("nick"));
    }

    @Test
    public void managerWhoseShopIsClosedIsToldSoOnBothLogins() throws Exception {
        String manager = newManager();
        // The shop id comes from the shopdata that newManager left behind.
        server.closeShop(NeiruApplication.shopdata.getShop_id());
        ShortcutLoginActivity s = Robolectric.buildActivity(ShortcutLoginActivity.class).setup().get();
        type(s, R.id.et_phone_number, manager);
        click(s, R.id.btn_get_sms_code);
        waitForToast("验证码发送成功！");
        type(s, R.id.et_sms_code, server.lastSmsCode(manager));
        click(s, R.id.btn_login);
        // Both logins give the same toast and keep the user on the screen they started from.
        waitForToast("尚未创建店铺");
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(s.isFinishing());

        ProfileLoginActivity a = Robolectric.buildActivity(ProfileLoginActivity.class).setup().get();
        type(a, R.id.et_tel_number, manager);
        type(a, R.id.et_password, "123456");
        click(a, R.id.tv_login_now);
        waitForToast("尚未创建店铺");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        final String mobile = newMobile();
        ProfileLoginActivity a = Robolectric.buildActivity(ProfileLoginActivity.class).setup().get();
        click(a, R.id.tv_goto_register);
        Intent open = shadowOf(a).getNextStartedActivity();
        final RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        // Lets the first registration fragment attach before its views are used.
        idle();
        click(r, R.id.tv_user_agreement);
        Intent agreement = shadowOf(r).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), name(agreement));
        assertEquals("file:///android_asset/MerchantProtocol.html", agreement.getStringExtra("url"));

        // Seven digits fail the local check, so the toast is already there without any waiting.
        type(r, R.id.et_phone_number, "1390000");
        click(r, R.id.tv_get_sms_code);
        assertEquals("手机号码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_phone_number, mobile);
        click(r, R.id.tv_get_sms_code);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(mobile) != null;
            }
        });
        // Two digits fail the code's format check before the server sees it.
        type(r, R.id.et_sms_code, "12");
        click(r, R.id.btn_confirm);
        assertEquals("验证码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong code is refused by the server once the password is given; back returns to the code.
        type(r, R.id.et_sms_code, server.lastSmsCode(mobile).equals("000000") ? "000001" : "000000");
        // The code sent is one that cannot match: "000001" when the real code is "000000",
        // otherwise "000000". At this step only its format is checked, so it gets past.
        click(r, R.id.btn_confirm);
        idle();
        // The password fragment has replaced the code fragment, and the server judges the code
        // only once the password is sent with it.
        assertTrue(r.getSupportFragmentManager().findFragmentById(R.id.fl_register_content) instanceof PwdInputFragment);
        type(r, R.id.et_pwd, "abc123");
        click(r, R.id.btn_confirm);
        waitForToast("验证码错误");
        assertNull(shadowOf(r).getNextStartedActivity());
        // Back pops the password fragment so that the real code can be entered.
        r.onBackPressed();
        idle();
        type(r, R.id.et_sms_code, server.lastSmsCode(mobile));
        click(r, R.id.btn_confirm);
        idle();

        // "12345" is one character short of the six required.
        type(r, R.id.et_pwd, "12345");
        click(r, R.id.btn_confirm);
        assertEquals("密码长度不能低于6位", ShadowToast.getTextOfLatestToast());
        // "abc 123" is long enough, so only the rule against spaces refuses it.
        type(r, R.id.et_pwd, "abc 123");
        click(r, R.id.btn_confirm);
        assertEquals("密码不能包含空格", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_pwd, "abc123");
        click(r, R.id.btn_confirm);
        assertEquals(ProfileLoginActivity.class.getName(), name(waitForNextStarted(r)));
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        // The server holds the password exactly as it was typed.
        assertEquals("abc123", server.user(mobile).get("password").getAsString());

        assertEquals(CustomerMainActivity.class.getName(), name(passwordLogin(mobile, "abc123")));
    }

    @Test
    public void customerHomeCreatesShopAndLogsOut() throws Exception {
        String mobile = register("123456");
        passwordLogin(mobile, "123456");
        // The token is kept so it can be put back after the logout.
        final String token = NeiruApplication.access_token;
        CustomerMainActivity c = Robolectric.buildActivity(CustomerMainActivity.class).setup().get();
        List<String> shown = texts(c.getWindow().getDecorView());
        assertTrue(shown.contains("您还没有店铺"));
        click(c, R.id.tv_create_shop);
        assertEquals(CreateShopActivity.class.getName(), name(shadowOf(c).getNextStartedActivity()));

        // The title bar's right text asks for confirmation, and the dialog's right button logs
        // out.
        click(c, R.id.title_bar_right_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        assertEquals(ProfileLoginActivity.class.getName(), name(waitForNextStarted(c)));
        assertTrue(c.isFinishing());
        assertEquals("", NeiruApplication.access_token);
        assertFalse(NeiruUtil.isLogin());

        // The old token is gone on the server too: a call made with it gets 401, which opens the login screen.
        NeiruApplication.access_token = token;
        NeiruApplication.loginService.getPersonalInfo(RuntimeEnvironment.getApplication());
        // The start is read from the application's shadow because it does not come from a screen
        // this test built.
        Intent relogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileLoginActivity.class.getName(), name(relogin));
    }
}
