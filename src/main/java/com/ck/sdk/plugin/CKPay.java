/*
 * Singleton that hands the game's purchase requests to a pay plugin or, with none, to a test
 * dialog that fakes a success or failure result. pay posts its work to the UI thread, and there a
 * stored update record is checked first. Payment reaches the plugin only when that check finds no
 * update.
 */
package com.ck.sdk.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.Constants;
import com.ck.sdk.IPay;
import com.ck.sdk.PayParams;
import com.ck.sdk.PayResult;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UpdateAppUtil;
import com.ck.sdk.utils.files.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理支付事务的类
 * 
 */
public class CKPay {
	private static CKPay instance;
	private IPay payPlugin;

	private CKPay() {

	}

	/**
	 * Reads the JSON saved under "updateApkData"; an empty value or malformed JSON yields false,
	 * otherwise UpdateAppUtil.analysData decides whether an update is pending.
	 */
	private boolean checkHaveUpdate() {
		boolean haveUpdate = false;
		String updateApkData = SPUtil.getString(CKSDK.getInstance().getContext(), "updateApkData", "");
		if (!TextUtils.isEmpty(updateApkData)) {
			try {
				JSONObject json = new JSONObject(updateApkData);
				haveUpdate = UpdateAppUtil.analysData(json,
						CKSDK.getInstance().getContext());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return haveUpdate;
	}

	/**
	 * Test path: the negative button reports success through CKSDK.onPayResult with only the
	 * product id and name set, and the positive button reports code 11 through onResult.
	 */
	private void checkPayResultTest(final PayParams data) {
		new AlertDialog.Builder(CKSDK.getInstance().getContext())
				.setMessage("点击\"成功测试\"，会收到成功支付回调;点击\"失败测试\"，会收到支付失败回调")
				.setNegativeButton("成功测试", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PayResult payResult = new PayResult();
						payResult.setProductID(data.getProductId());
						payResult.setProductName(data.getProductName());
						CKSDK.getInstance().onPayResult(payResult);
						showTip("id=" + data.getProductId() + ";price=" + data.getPrice() + ";name=" + data.getProductName());
					}
				}).setPositiveButton("失败测试", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CKSDK.getInstance().onResult(11, "pay failed. error:测试支付失败");
					}
				}).create().show();
	}

	public static CKPay getInstance() {
		if (instance == null) {
			instance = new CKPay();
		}
		return instance;
	}

	private void showTip(String payData) {
		Toast.makeText(CKSDK.getInstance().getContext(), "模拟功能实现,支付成功 payData==" + payData, Toast.LENGTH_SHORT).show();
	}

	public void init() {
		// This runs on the calling thread, unlike CKUser and CKAd.
		payPlugin = (IPay) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_PAY);
	}

	/**
	 * params must be non-null, because its product id is logged before anything else runs.
	 */
	public void pay(final PayParams params) {
		LogUtil.iT("CKPay", "支付接口被游戏调用" + params.getProductId());
		// This try covers only posting the runnable; exceptions thrown later inside run are not
		// caught here.
		try {
			CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {
				public void run() {
					if(payPlugin == null){
						// Without a plugin the test dialog stands in for payment, and the update
						// check is skipped.
						checkPayResultTest(params);
					}else {
						// When an update is pending the payment is dropped and no pay callback is
						// sent.
						if (!checkHaveUpdate()) {
							// 没有更新才能支付
							payPlugin.pay(params);
						}
					}
				}
			});
		} catch (Exception e) {
			Log.e("CKSDK", "支付异常",e);
		}
	}
}
