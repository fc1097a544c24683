/*
 * Drives the anti-cheat bridge through the calls Unity makes and checks both sides. init's reply
 * must go to the receiver name passed in, and each later call must appear in HTProtect.calls in
 * order, with its arguments.
 */
package com.gm7.yidun;

import static org.junit.Assert.assertEquals;

import com.netease.htprotect.HTProtect;
import com.obterex.dreamdetective.AppHarness;
import com.unity3d.player.UnityPlayer;
import org.json.JSONObject;
import org.junit.Test;

/** The anti-cheat bridge as Unity calls it: init answers OnInit to the receiver it names. */
public class YiDunBridgeTest extends AppHarness {

    @Test
    public void initAnswersOnInitToItsReceiverAndTheCallsReachHTProtect() throws Exception {
        YiDunBridge.init(activity, "AntiCheat", "yidunkey", "yidunsecret");
        settle();
        String[] last;
        // Reads MESSAGES under its lock, as the harness does, since replies may be added from
        // another thread.
        synchronized (UnityPlayer.MESSAGES) {
            last = UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1);
        }
        assertEquals("AntiCheat", last[0]);
        assertEquals("OnInit", last[1]);
        // The third field of an entry is the payload; here init's payload must be "200".
        assertEquals("200", last[2]);

        YiDunBridge.setRoleInfo("role42", "1", "S1", "obterex", 2, "{}");
        YiDunBridge.ioctl(1, "hello");
        YiDunBridge.logout();
        // Index 0 holds the init call, so the three later calls sit at 1, 2 and 3 in the order
        // they were made.
        JSONObject role = HTProtect.calls.get(1);
        assertEquals("setRoleInfo", role.getString("what"));
        assertEquals("role42", role.getString("roleId"));
        assertEquals(2, role.getInt("serverId"));
        assertEquals("ioctl", HTProtect.calls.get(2).getString("what"));
        assertEquals("hello", HTProtect.calls.get(2).getString("data"));
        assertEquals("logOut", HTProtect.calls.get(3).getString("what"));
        assertEquals("yidunkey", HTProtect.calls.get(0).getString("productId"));
    }
}
