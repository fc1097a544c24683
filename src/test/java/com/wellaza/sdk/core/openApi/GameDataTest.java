/*
 * Submits role data through the wrapper without an init and checks where it lands: the core's user
 * info, the current user in ContextUtils, the recent server id and level in local storage, and an
 * onDDSDKComplete message. A bad field still submits what was read, while a submit that yields no
 * server at all throws and sends no message. Exit is answered only with onDDSdkGameHasExitView.
 */
package com.wellaza.sdk.core.openApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.sdk.utils.ContextUtils;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import org.junit.Test;

/** Role data and exit, from Unity (game-server in/out: collection.BiSessionRulesTest). */
public class GameDataTest extends AppHarness {

    /**
     * Role JSON with every value a string except zoneId, which is a number; zoneId becomes the
     * recent server id "1" and lv the recent level "3".
     */
    private static final String ROLE = "{\"zoneId\":1,\"zoneName\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"n\",\"lv\":\"3\","
            + "\"vip\":\"0\",\"balance\":\"0\",\"partyName\":\"p\",\"roleCreateTime\":\"1\"}";

    @Test
    public void submitUserInfoBeforeInitReachesObterexAndUnity() {
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(1, ROLE);
        assertEquals("success", message("onDDSDKComplete"));
        assertEquals("s1", DDSDKCore.getInstance().getUserInfo().getZoneName());
        assertEquals("r1", ContextUtils.getCurrentUser().getGameUserId());
        assertEquals("1", LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_SERVERID, null));
        assertEquals("3", LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_LEVEL, null));
    }

    @Test
    public void badJsonSubmitsWhatWasRead() {
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        // reading stops at the missing zoneName: the zone id before it is enough
        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(2, ROLE.replace(",\"zoneName\":\"s1\"", "").replace("\"lv\":\"3\"", "\"lv\":\"9\""));
        assertEquals(1, messages("onDDSDKComplete").size());
        assertEquals("9", LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_LEVEL, null));

        // nothing read: no server id and no server name, the channel refuses it
        try {
            DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(1, "not-json");
            fail("submitted without a server");
        } catch (RuntimeException e) {
            // The refusal surfaces as a RuntimeException whose message names the missing server id
            // and server name.
            assertTrue(e.getMessage(), e.getMessage().contains("serverid and server name are null"));
        }
        // The refused submit sends no onDDSDKComplete, so the count stays at the one from the
        // first submit.
        assertEquals(1, messages("onDDSDKComplete").size());
    }

    @Test
    public void exitIsLeftToTheGame() {
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        DDSdkUnityWrapper.ddOpenSDKExit();
        assertEquals("GameHasExitView", message("onDDSdkGameHasExitView"));
        // The channel shows no exit view of its own; the game is told to show its own.
        assertTrue(messages("onDDSdkChannelHasExitView").isEmpty());
    }
}
