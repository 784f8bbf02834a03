/*
 * Checks that ParseJson.parseJson fills an ExtJsonForm from success, msg and data, keeping an
 * object-valued data field as JSON text and putting an empty string in place of a null msg.
 */
package com.dravirix.neirushop.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravirix.neirushop.AppTest;

import org.json.JSONObject;
import org.junit.Test;

/** An AppTest so that the app it starts talks to the stub server only. */
public class ParseJsonTest extends AppTest {

    @Test
    public void keepsSuccessMessageAndDataAsJsonText() throws Exception {
        ExtJsonForm form = ParseJson.parseJson(
                "{\"success\":true,\"msg\":\"ok\",\"data\":{\"shop_id\":\"7\",\"roles\":[\"WORKER\"]}}");
        assertTrue(form.isSuccess());
        assertEquals("ok", form.getMsg());
        // data comes back as JSON text, so it is parsed again to reach the nested fields.
        JSONObject data = new JSONObject(form.getData());
        assertEquals("7", data.getString("shop_id"));
        assertEquals("WORKER", data.getJSONArray("roles").getString(0));
    }

    @Test
    public void absentOrNullFieldsKeepTheDefaults() throws Exception {
        ExtJsonForm form = ParseJson.parseJson("{\"success\":false,\"msg\":null,\"data\":\"refused\"}");
        assertFalse(form.isSuccess());
        // A null msg yields an empty string, not null.
        assertEquals("", form.getMsg());
        assertEquals("refused", form.getData());
    }
}
