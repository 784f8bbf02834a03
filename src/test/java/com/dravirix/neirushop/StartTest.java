/*
 * Checks the app's start against the stub server: the root URL comes from the server setting, and
 * the welcome screen loads the project configuration and then opens the password login screen.
 */
package com.dravirix.neirushop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravirix.neirushop.activity.ProfileLoginActivity;
import com.dravirix.neirushop.activity.WelcomeActivity;
import com.dravirix.neirushop.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void launcherLoadsProjectConfigThenOpensLogin() {
        // This holds only because AppTest sets neirushop.server when the class loads, which is
        // before the app is created; the app adds /rest to it.
        assertEquals(server.url() + "/rest", CommonUtil.ROOT_URL);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = waitForNextStarted(welcome);
        assertEquals(ProfileLoginActivity.class.getName(), next.getComponent().getClassName());
        // The config the welcome screen fetched must hold city "2", the city that newManager's
        // shops use.
        assertTrue(NeiruApplication.projectConfig.getCities().containsKey("2"));
        assertEquals("上海市", NeiruApplication.projectConfig.getCities().get("2").getCity_name());
    }
}
