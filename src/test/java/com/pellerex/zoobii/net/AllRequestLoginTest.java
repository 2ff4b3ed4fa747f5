/*
 * Sends the app's login package through AllRequest to the tracker server and checks the decoded
 * reply: the right password yields code 401 and database name gps_db, and a wrong one yields code
 * 405. The helper registers a listener, sends the request, idles the main looper until the
 * listener has stored the reply bytes, then parses them as User.ResponseAppLogin.
 */
package com.pellerex.zoobii.net;

import static org.junit.Assert.assertEquals;

import com.pellerex.zoobii.ServerRule;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.proto.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllRequestLoginTest {
    @Rule
    public ServerRule server = new ServerRule();

    private User.ResponseAppLogin login(String account, String password) throws Exception {
        // A one-element array, because the anonymous listener can only write into an effectively
        // final local.
        final byte[][] reply = new byte[1][];
        AllRequest request = new AllRequest();
        request.setAllListener(1, new FBAllListener() {
            @Override
            public void onSuccessedResponse(int cmd, byte[] data) {
                reply[0] = data;
            }

            @Override
            public void onFailResponse(String error) {
                throw new AssertionError(error);
            }
        });
        request.requestWithPackage2(AllRequestData.getAppLogin(account, password));
        ServerRule.await(() -> reply[0] != null);
        return User.ResponseAppLogin.parseFrom(reply[0]);
    }

    @Test
    public void rightPasswordLogsIn() throws Exception {
        User.ResponseAppLogin reply = login("admin", "admin123");
        assertEquals(401, reply.getCode().getNumber());
        assertEquals("gps_db", reply.getDbname());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertEquals(405, login("admin", "wrong").getCode().getNumber());
    }
}
