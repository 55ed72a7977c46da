/*
 * Wraps the billing library's GameInterface for one game. initSDK loads a product-to-billing-point
 * table from the ck_pay.xml asset, reads the game name, provider, service phone and game type from
 * the SDK params, then initializes the library and reports the outcome to CKSDK listeners. pay
 * looks up the product's billing entry, starts billing and turns the library callback into a CKSDK
 * pay result or a code 11 failure, logging start and success events through CkEventTool. The goods
 * map and gameType are shared state, so initSDK has to run before pay, and both read CKSDK's
 * Activity context.
 */
package com.ck.sdk;

import android.util.Xml;

import cn.cmgame.billing.api.GameInterface;

import com.ck.sdk.andgame.GoodInfo;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AndGameSDK {
    
    private static AndGameSDK instance    = null;                                    // 实例对象
    
    /**
     * Any gameType other than TYPE_ONLINE, this value included, takes the offline path in initSDK
     * and pay.
     */
    private static final int  TYPE_SINGLE = 0;                                       // 不联网单机游戏
    
    private static final int  TYPE_ONLINE = 1;
    /**
     * Maps product id to billing entry; loadCKPayGoods fills it, and when ids repeat the first
     * entry is kept.
     */
    private Map<String, GoodInfo> goods             = new HashMap<String, GoodInfo>();
    
    private AndGameSDK() {
    
    }
    
    public static AndGameSDK getInstance() {
        if (instance == null) {
            instance = new AndGameSDK();
        }
        return instance;
    }
    
    private String gameName;
    private String providerName;
    private String serviceTel;
    private int    gameType;
    
    /**
     * Goods are loaded before the params are parsed, and both finish before the library init. This
     * needs CKSDK's context and SDK params to be set already.
     */
    public void initSDK(SDKParams params) {
        // 初始化ANDGAME商品
        loadCKPayGoods();
        parseSDKParams(params);
        initSDK();
    }
    
    /**
     * 解析SDK参数
     */
    private void parseSDKParams(SDKParams params) {
        gameName = params.getString("AndGame_GameName");
        providerName = params.getString("AndGame_Provider");
        serviceTel = params.getString("AndGame_ServiceTel");
        // The branches in initSDK and pay read this value: 1 means online and any other number
        // means offline.
        gameType = params.getInt("AndGame_GameType");
    }
    
    /**
     * 初始化SDK
     */
    private void initSDK() {
        LogUtil.i("CKSDK", "AndGame init...");
        try {
            //如果是联网游戏则加载登录接口
            if (gameType == TYPE_ONLINE) {
                GameInterface.initializeApp(CKSDK.getInstance().getContext(),
                                            gameName,
                                            providerName,
                                            serviceTel,
                                            null,
                                            new GameInterface.ILoginCallback() {
                                                
                                                @Override
                                                public void onResult(int resultCode, String userId, Object data) {
                                                    LogUtil.d("CKSDK", "login result:" + resultCode);
                                                }
                                            });
            } else {
                GameInterface.initializeApp(CKSDK.getInstance().getContext(),
                                            gameName,
                                            providerName,
                                            serviceTel,
                                            null,
                                            null);
                LogUtil.i("CKSDK", "GameInterface.initializeApp.....");
            }
            // Success is reported as soon as initializeApp returns; if any exception is thrown,
            // listeners get result code 2 with its message instead.
            CKSDK.getInstance().onInitResult(new InitResult(true));
        } catch (Exception e) {
            CKSDK.getInstance().onResult(2, e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 支付
     * 
     * @param params
     */
    public void pay(final PayParams params) {
        try {
            // An unknown product id yields null and fails with code 11 before the library is
            // called.
            GoodInfo good = getGoodInfo(params.getProductId());
            if (good == null) {
                CKSDK.getInstance().onResult(11, "该商品没有计费点配置数据");
            } else {
                String cpparam = null;
                // 如果是联网游戏，传订单ID给ANDGAME
                if(gameType == TYPE_ONLINE)
                    cpparam = params.getOrderID();
                // The product id must parse as a long. For example, "1001" logs event type "104"
                // with product 1001, while a non-numeric id throws and ends in the catch below
                // with code 11.
                CkEventTool.setPayStart(Constants.PAYTYPE_ANDGAME + "", Long.parseLong(params.getProductId()), 1);
                // 根据ANDGAME的SDK接口调用支付
                GameInterface.doBilling(CKSDK.getInstance().getContext(),
                                        true,
                                        good.isRepeated(),
                                        good.getBillingIndex(),
                                        cpparam,
                                        new GameInterface.IPayCallback() {
                                            
                                            @Override
                                            public void onResult(int resultCode, String billingIndex, Object data) {
                                                // This runs later from the library callback, outside
                                                // the surrounding try, so the catch below does not
                                                // cover it.
                                                switch (resultCode) {
                                                    case 1:// 计费成功
                                                        // Result code 1 with data "10" is treated as an SMS
                                                        // timeout failure, not as a success.
                                                        if ("10".equals(data.toString())) {
                                                            // 返回"10"按短信发送超时处理
                                                            CKSDK.getInstance().onResult(11, "短信发送超时");
                                                        } else {
                                                            CkEventTool.setPaySuccess(Constants.PAYTYPE_ANDGAME + "", Long.parseLong(params.getProductId()), 1);
                                                            // Only the product id and name are filled in here;
                                                            // the pay SDK type is not set by this code.
                                                            PayResult payResult = new PayResult();
                                                            payResult.setProductID(params.getProductId());
                                                            payResult.setProductName(params.getProductName());
                                                            CKSDK.getInstance().onPayResult(payResult);
                                                        }
                                                        break;
                                                    default:// 支付失败或者用户取消
                                                        CKSDK.getInstance().onResult(11, "支付失败或取消");
                                                }
                                            }
                                        });
            }
        } catch (Exception e) {
            CKSDK.getInstance().onResult(11, e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 退出
     */
    public void exitGame() {
        // Confirming the exit finishes the context Activity and then ends the process with
        // System.exit(0). Cancelling leaves the game running.
        GameInterface.exit(CKSDK.getInstance().getContext(), new GameInterface.GameExitCallback() {
            
            public void onConfirmExit() {
                CKSDK.getInstance().getContext().finish();
                System.exit(0);
            }
            
            public void onCancelExit() {
            }
        });
    }
    
    private GoodInfo getGoodInfo(String productid) {
        return goods.containsKey(productid) ? goods.get(productid) : null;
    }
    
    private void loadCKPayGoods() {
        String xmlContent = SDKTools.getAssetConfigs(CKSDK.getInstance().getContext(), "ck_pay.xml");
        // Without the asset the map stays empty, so every later pay call fails with code 11.
        if (xmlContent == null) {
            LogUtil.e("CKSDK", "fail to load ck_pay.xml");
            return;
        }
        
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new StringReader(xmlContent));
            int event = pullParser.getEventType();
            LogUtil.i("CKSDK", "eventType。。。" + event);
            // The outer loop walks the document and skips every event until it reaches the
            // CMCC_ANDGAME start tag.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = pullParser.getName();
                        if ("CMCC_ANDGAME".equals(tag)) {
                            event = pullParser.next();
                            tag = pullParser.getName();
                            // 读取商品，直到CMCC_ANDGAME结束标签
                            while (true) {
                                // Attributes are read by position, not by name: first the product
                                // id, then the billing index, then the repeated flag, so their
                                // order in the XML matters. parseBoolean gives true only for the
                                // text "true", in any letter case.
                                if (event == XmlPullParser.START_TAG && "good".equals(tag)) {
                                    String productId = pullParser.getAttributeValue(0);
                                    String billingIndex = pullParser.getAttributeValue(1);
                                    boolean repeated = Boolean.parseBoolean(pullParser.getAttributeValue(2));
                                    LogUtil.i("CKSDK", "productId:" + productId + "billingIndex:" + billingIndex + "repeated:" + repeated);
                                    GoodInfo good = new GoodInfo(productId, billingIndex, repeated);
                                    if (!goods.containsKey(productId)) {
                                        goods.put(productId, good);
                                    } else {
                                        LogUtil.i("CKSDK", "Curr Good: " + productId + " has duplicated.");
                                    }
                                } else if ("CMCC_ANDGAME".equals(tag)) {
                                    LogUtil.i("CKSDK", "finish loadANDGAMEGoods");
                                    break;
                                }
                                event = pullParser.next();
                                tag = pullParser.getName();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                event = pullParser.next();
            }
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
