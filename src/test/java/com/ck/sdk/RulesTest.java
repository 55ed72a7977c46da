/*
 * Covers the checks that the game's calls rest on: how billing points are loaded, pays refused
 * before billing, a pending update, send-user-data failures, failing billing init, plugin lookups
 * that find nothing, and the suffix for another SIM operator. goods() reads AndGameSDK's private
 * map by reflection on each call, so it always sees the current singleton's map, which the base
 * class resets before each test.
 */
package com.ck.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;

import com.ck.sdk.andgame.GoodInfo;
import com.ck.sdk.interfaces.SendUserDataCallBack;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.files.SPUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules and error paths that the game's calls rest on.
 */
public class RulesTest extends SdkTestBase {

    @SuppressWarnings("unchecked")
    private Map<String, GoodInfo> goods() throws Exception {
        return (Map<String, GoodInfo>) getField(AndGameSDK.getInstance(), AndGameSDK.class, "goods");
    }

    @Test
    public void ckPayXmlIsReadByAttributeOrder() throws Exception {
        startGame();
        // The pay config gives three goods keyed by product id; 1001 maps to billing index 001 and
        // may be bought repeatedly.
        assertEquals(3, goods().size());
        assertEquals("001", goods().get("1001").getBillingIndex());
        assertTrue(goods().get("1001").isRepeated());
        assertFalse(goods().get("1002").isRepeated());
        GoodInfo first = new GoodInfo("1001", "900", false);
        goods().put("1001", first);
        // Running initSDK again leaves an entry already in the map in place, so first survives.
        AndGameSDK.getInstance().initSDK(CKSDK.getInstance().getSDKParams());
        assertSame(first, goods().get("1001"));
    }

    @Test
    public void payWithoutAUsableBillingPointFailsBeforeBilling() throws Exception {
        startGame();
        GameInterface.setPaidData("0");
        goods().put("abc", new GoodInfo("abc", "009", true));
        // 9999 has no entry and fails with the no-config message. abc has an entry, but its id is
        // parsed as a number, so the result carries the NumberFormatException message.
        pay("9999", "无");
        pay("abc", "坏");
        assertEquals(Arrays.asList("init true", "result 11 该商品没有计费点配置数据", "result 11 For input string: \"abc\""), results);
        // Neither failure stores pay_start, so both checks run before the event is written.
        assertEquals(Arrays.asList("init"), storedEvents());
    }

    @Test
    public void pendingUpdateDropsThePayAndTellsThePlayer() throws Exception {
        // The server reports version 2 named 1.1. Once that is stored, a pay gives no result and
        // no event, and a dialog is shown instead.
        server.setLatestVersion(2, "1.1");
        startGame();
        waitFor(() -> SPUtil.getString(activity, "updateApkData", "").contains("1.1"));
        GameInterface.setPaidData("0");
        pay("1001", "金币");
        assertEquals(Arrays.asList("init true"), results);
        assertEquals(Arrays.asList("init"), storedEvents());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sendUserDataFailsOnEmptyIdServerErrorAndNoServer() throws Exception {
        startGame();
        List<String> answers = new ArrayList<String>();
        SendUserDataCallBack callback = userDataCallback(answers);
        // An empty id fails at once on the calling thread, with no wait.
        CKUser.getInstance().sendUserDataToCkServer(activity, "", null, callback);
        assertEquals(Arrays.asList("fail 处理失败,传入的数据为空!"), answers);
        // A blank id passes the empty check and reaches the server, which gives the second
        // failure.
        CKUser.getInstance().sendUserDataToCkServer(activity, " ", null, callback);
        waitFor(() -> answers.size() == 2);
        server.stop();
        // A server on the same port answering resultCode 0 with nothing else gives the parse
        // failure.
        HttpServer noResult = HttpServer.create(new InetSocketAddress("127.0.0.1", serverPort), 0);
        noResult.createContext("/", exchange -> {
            byte[] body = "{\"resultCode\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noResult.start();
        CKUser.getInstance().sendUserDataToCkServer(activity, "player1", null, callback);
        waitFor(() -> answers.size() == 3);
        // With nothing listening, the request gives the network failure.
        noResult.stop(0);
        CKUser.getInstance().sendUserDataToCkServer(activity, "player1", null, callback);
        waitFor(() -> answers.size() == 4);
        assertEquals(Arrays.asList("fail 处理失败,传入的数据为空!", "fail 缺少用户ID", "fail 数据解析异常", "fail 网络异常"), answers);
    }

    @Test
    public void failingBillingInitIsReportedWithCode2() {
        startGame();
        // Empty params give billing's initializeApp no game name; the failure reaches results
        // right after init true, with code 2.
        AndGameSDK.getInstance().initSDK(new SDKParams(new HashMap<String, String>()));
        assertEquals("result 2 initializeApp needs an activity and a game name", results.get(1));
    }

    @Test
    public void pluginTypesWithoutAUsableClassGiveNoPlugin() throws Exception {
        startGame();
        // String is not a plugin class, so the share type gives null, as the push type does here.
        configurePlugin(Constants.PLUGIN_TYPE_SHARE, String.class.getName());
        assertNull(PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_PUSH));
        assertNull(PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_SHARE));
    }

    @Test
    public void otherCarriersGetTheirOwnSuffix() {
        // SIM operator 46001 gives suffix CUCC and no channel number.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        attach();
        assertEquals("CUCC", CKSDK.getInstance().getCarriersSubfix());
        assertNull(CKSDK.getInstance().getChannelNo());
    }
}
