/*
 * Connects a game's platform interface to YSDK for login, logout, lifecycle forwarding and
 * payment, and keeps most of its state in static fields shared by every path. u9PfInit stores the
 * Activity, merges the parameter map with manifest meta-data and registers YsdkCallBack; u9PfLogin
 * either shows a QQ/WX chooser or reuses a cached ticket. The YSDK login callback fills the ticket
 * fields, executeLogin bridges them to the passport server, and executePassportResult turns the
 * reply into mToken and a game callback. Payment goes through ysdkPay, productPaySignAndRequest
 * and submitPostData on a worker thread, then ysdkRecharge; an order not yet confirmed is kept in
 * SharedPreferences and resent by a Timer-driven CheckOrderTask. u9PfInit (or onCreate) must run
 * before any other call, because almost every method reads mActivity or allParams.
 */
package com.obreno.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.obreno.channel.params.MetaDataTool;
import com.obreno.platform.callback.U9PfCallback;
import com.obreno.platform.httphelper.HttpHelper;
import com.obreno.platform.httphelper.NetUtils;
import com.obreno.platform.pojo.PayParams;
import com.obreno.platform.pojo.Token;
import com.obreno.platform.sdkinterface.U9PfImp;
import com.obreno.platform.tools.U9PfLog;
import com.obreno.platform.tools.json.JsonUtil;
import com.obreno.u9gcplugin.constants.U9GCCallbackConstants;
import com.youlongteng.channelstatistics.ChannelStatistics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class U9Platform implements U9PfImp {
	
	/**
	 * Multiplier from the order amount to the recharge value: ysdkPay sends rate*amount as "ta",
	 * and ysdkRecharge passes 10*amount to YSDK, so an amount of "6" becomes 60. It is also saved
	 * under "RATE" so CheckOrderTask can resend the same value.
	 */
	private static final String YYB_RATE = "10";
	private static U9Platform u9Platform;
	/**
	 * Set by both u9PfInit and onCreate; toasts, dialogs, preferences and UI-thread posts all go
	 * through this reference.
	 */
	private static Activity mActivity;
	/**
	 * After u9PfInit this is the caller's own map, not a copy, so the manifest meta-data merged
	 * into it also appears in the caller's map.
	 */
	private static Map<String,String> allParams = new HashMap<String,String>();
	/**
	 * Passport token from executePassportResult; null before login and after a logout, and u9PfPay
	 * checks it before placing an order.
	 */
	private static Token mToken;
	private static U9PfCallback u9PfCallback;
	/**
	 * -1 until OnLoginNotify reads the local login record: record 1 sets 1 and record 2 sets 0.
	 * executeLogin uses it to choose a part of u9_channel_bridging.
	 */
	protected static int loginFlag = -1;
	/**
	 * access_token, openid, pf and pfKey are copied from the YSDK login result and sent both to
	 * the passport bridge and inside e3; OnLoginNotify does not fill expires_in.
	 */
	protected static String access_token = "";
	protected static String expires_in = "";
	protected static String openid = "";
	protected static String pf = "";
	protected static String pfKey = "";
	protected static String tokenUrl = "";
	protected static int resId = 0;
	protected static byte[] appResData = null;
	/**
	 * JSON ticket (openid, access_token, pay_token, pf, pfkey) rebuilt by u9PfPay and
	 * CheckOrderTask and sent as the "e3" order parameter.
	 */
	protected static String e3 = "";
	/**
	 * Preferences file for pending orders: the order number is stored under the current openid as
	 * key, and its details under fixed keys such as TOKEN and AMOUNT. Because those keys are
	 * shared, only one order's details are kept at a time.
	 */
	protected static SharedPreferences mSaveOrderNo;
	protected static String KEY_SAVE_ORDER = "SAVE_ORDERNO";
	/**
	 * Rebuilt by scheduleCheckOrder and cancelled by onDestroy or by CheckOrderTask once nothing
	 * is pending.
	 */
	protected static Timer timer;
	/**
	 * YSDK pay token; sent as pay_token inside e3.
	 */
	protected static String userKey = "";
	protected static String sessionId = "openid";
	protected static String sessionType = "kp_actoken";
	/**
	 * Zone passed to YSDKApi.recharge.
	 */
	protected static String zoneId = "1";
	/**
	 * True once OnLoginNotify has stored a ticket; cleared by logout and by the 3100 "no local
	 * ticket" flag, which makes the next u9PfLogin show the chooser dialog.
	 */
	protected static boolean isHadTicket = false;
	protected static boolean isHadInit = false;
	/**
	 * Set only by u9PfLogin. OnLoginNotify checks it, so a YSDK auto-login that arrives before the
	 * game asks to log in only caches the ticket and does not start the passport request.
	 */
	private static boolean isHadClickedLogin = false;
	/**
	 * Parameters of the latest u9PfPay call; the recharge and resend callbacks read this field
	 * when they run, so a new order replaces what they see.
	 */
	private static PayParams payParams;
	private Map<String, String> roleParams = new HashMap<String, String>();
	/**
	 * Current order number, shared by the pay reply handler, the recharge callback, checkOrderNo
	 * and CheckOrderTask; each one overwrites it.
	 */
	protected String orderNo = "";

	private YsdkCallBack ysdkcallBack = new YsdkCallBack();

	private Dialog loginDialog = null;

	private U9Platform() {
	}

	/**
	 * Reads the pending order saved for the current openid and, if there is one, starts
	 * CheckOrderTask after 30 s and then every 10 minutes. It needs openid to be set, which is why
	 * it runs only after a login.
	 */
	public void checkOrderNo()
	{
		mSaveOrderNo = mActivity
				.getSharedPreferences(KEY_SAVE_ORDER, Context.MODE_PRIVATE);
		orderNo = mSaveOrderNo
				.getString(openid, "");
		if(!"".equals(orderNo))
		{
			scheduleCheckOrder(30*1000);
			U9PfLog.log("checkOrderNo1", "orderNo"+orderNo+"--openid--"+openid);
		}else
		{
			U9PfLog.log("checkOrderNo2", "orderNo"+orderNo+"--openid--"+openid);
		}
	}
	
	/*
	 * 单例模式
	 */
	public static U9Platform getInstance() {
		// Created lazily on the first call; the private constructor leaves this method as the only
		// way to get an instance.
		if (u9Platform == null)
		{
			u9Platform = new U9Platform();
		}

		return u9Platform;
	}

	/**
	 * Stores the Activity, parameters and callback first, because the passport helper, statistics
	 * init and device UUID below all depend on them.
	 */
	@Override
	public void u9PfInit(Activity activity, Map<String, String> aps,
						 U9PfCallback callback) {
		Log.i("yyb-sdk", "u9PfInit---Activity=" + activity.getLocalClassName());

		mActivity = activity;// 把Activity保存到全局
		allParams = aps;// 把参数保存到全局
		u9PfCallback = callback;
		HttpHelper.getInstance().u9PassportInit(mActivity, aps);

		try {
			// If the package lookup fails, the merge is skipped and init still reports success
			// with only the caller's parameters.
			allParams.putAll(MetaDataTool.getAllNeedMetaData(mActivity));// 添加渠道Manifest中的meta参数
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 监听Ysdk授权登录接口的回调类
		YSDKApi.setUserListener(ysdkcallBack);
		// 监听Bugly崩溃上报的回调类
		YSDKApi.setBuglyListener(ysdkcallBack);

		// Starts channel statistics with the app key, channel and sub-channel read from allParams;
		// createRole, login and register events are reported to it later.
		ChannelStatistics.getInstance().init(mActivity, "M&8hJ-YC4jn4nb-h&`XKkxHNjC=s_GHHp2aTJS`ea",
				allParams.get("u9gc_app_key"),
				allParams.get("u9_channel_pp"),
				allParams.get("u9_channel_id"));
		ChannelStatistics.getInstance().launch();

		// The same device UUID is sent as "udid" in every order request.
		String uuid = new NetUtils.DeviceUuidFactory(mActivity).getDeviceUuid().toString();

		JSONObject initBack = new JSONObject();
		try {
			initBack.put("channel", allParams.get("u9_channel_pp"));
			initBack.put("subchannel", allParams.get("u9_channel_id"));
			initBack.put("plat", "android");
			initBack.put("uuid", uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The success callback fires before isHadInit is set, so a login result that arrives
		// during this callback still counts as not initialised.
		u9PfCallback.onCallback(U9GCCallbackConstants.CALLBACK_INIT_SUCCESS, initBack.toString());// 初始化成功
		isHadInit = true;
	}

	/**
	 * With a cached ticket the dialog is skipped and the passport bridge is called right away with
	 * type 0 (login), followed by the check for a pending order.
	 */
	@Override
	public void u9PfLogin() {
		isHadClickedLogin = true;
		if (!isHadTicket) {
			showLoginDialog();
		} else {
			U9PfLog.log("有可用票据免登录:\nopenid=" + openid + "\naccess_token:"
					+ access_token + "\npf:" + pf + "\npfKey:" + pfKey);

			executeLogin(openid,
					access_token, expires_in, "", pf,
					pfKey, 0);
			checkOrderNo();
		}
	}


	/**
	 * Builds a full-screen chooser from layout and style resources looked up by name; the click
	 * handlers only start YSDK login, and the result arrives in OnLoginNotify.
	 */
	private void showLoginDialog() {
		loginDialog = new Dialog(mActivity, getId(mActivity, "U9_Dialog_Fullscreen", "style"));

		loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				boolean b = false;
				// Back on the chooser reports an exit to the game and consumes the key; all other
				// keys are passed on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					U9Platform.getInstance().u9PfExitGame();
					b = true;
				}

				return b;
			}

		});

		// The dialog is shown before its window gets the layout, and the two buttons are looked up
		// in that window afterwards.
		loginDialog.show();    //对话框显示
		Window window = loginDialog.getWindow();
		window.setContentView(getId(mActivity, "login_dialog", "layout"));//设置窗口加载的界面布局
		LinearLayout llLeftWX = window.findViewById(getId(mActivity, "llLeft", "id"));//获取id
		LinearLayout llrightQQ = window.findViewById(getId(mActivity, "llRignt", "id"));//获取id

		llLeftWX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				U9PfLog.log("微信登录方式 ");
				// Checks that the client is installed before asking YSDK to log in; otherwise it
				// shows a toast and does nothing else.
				if (YSDKApi.isPlatformInstalled(ePlatform.WX)) {
					mActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							YSDKApi.login(ePlatform.WX);
						}
					});
				}else {
					Toast.makeText(mActivity, "您还未安装微信客户端!", Toast.LENGTH_LONG).show();
				}
			}
		});
		llrightQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				U9PfLog.log("QQ登录方式 ");
				if (YSDKApi.isPlatformInstalled(ePlatform.QQ)) {
					mActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							YSDKApi.login(ePlatform.QQ);
						}
					});
				}else {
					Toast.makeText(mActivity, "您还未安装QQ客户端!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Can be called more than once; the field is nulled so a later call does nothing.
	 */
	private void closeLoginDialog() {
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
	}
	/**
	 * 通过资源名获取id
	 */
	private int getId(Context context, String name, String defType) {
		// getIdentifier returns 0 when no resource of that name and type exists in the app
		// package.
		return context.getResources().getIdentifier(name, defType,
				context.getPackageName());
	}

	@Override
	public void u9PfLogout() {
		// Acts only after a completed passport login: it logs out of YSDK, clears the cached
		// ticket and reports the old user id and token to the game. With no token, nothing
		// happens.
		if(mToken!=null){
			YSDKApi.logout();
			isHadTicket = false;
			JSONObject backJS = new JSONObject();
			try {
				backJS.put("u9gc_user_id", mToken.getUserId());
				backJS.put("u9gc_user_token", mToken.getToken());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			mToken = null;
			u9PfCallback.onCallback(U9GCCallbackConstants.CALLBACK_LOGOUT_SUCCESS, backJS.toString());// 注销
		}
	}

	@Override
	public void u9PfUserCenter() {
		Toast.makeText(mActivity,"暂无用户中心功能",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void u9PfAccountSwitch() {
		// If a passport login existed, the ticket is cleared first, so u9PfLogin shows the chooser
		// again. The new login goes through executeLogin with type 0, so the game receives a
		// login-success callback.
		u9PfLogout();
		u9PfLogin();
	}

	@Override
	public void u9PfExitGame() {
		// Only reports the exit to the game; closing the app is left to the callback's receiver.
		JSONObject exitJs = new JSONObject();
		try {
			exitJs.put("msg", "用户退出游戏");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		u9PfCallback.onCallback(U9GCCallbackConstants.CALLBACK_EXIT_GAME_SELF, exitJs.toString());// 退出游戏
	}

	@Override
	public void u9PfRealNameRegister() {

	}

	@Override
	public void u9PfAntiAddictionQuery() {

	}

	@Override
	public void u9PfEnterGameHome(Map<String, String> params) {
		roleParams = params;
	}

	@Override
	public void u9PfCreateRole(Map<String, String> params) {
		roleParams = params;
		// Reads mToken's user id, so it assumes a passport login has completed.
		ChannelStatistics.getInstance().createRole(mToken.getUserId(),
				roleParams.get("server_id"),
				roleParams.get("role_id"),
				roleParams.get("role_name"));
	}

	@Override
	public void u9PfRoleLevelUp(Map<String, String> params) {
		roleParams = params;
	}

	@Override
	public void u9PfPay(Map<String, String> params) {
		// 初始化payParams
		payParams = new PayParams();
		// The amount stays a string here; ysdkPay and ysdkRecharge later parse it as a float.
		payParams.setAmount(params.get("amount"));
		payParams.setProductId(params.get("product_id"));
		payParams.setProductName(params.get("product_name"));
		payParams.setExtra(params.get("extra"));
		payParams.setCallbackUrl(allParams.get("channel_pay_callback_url"));

		// Optional fields are set only when present, and the description falls back to the product
		// name.
		if(params.get("server_id") != null) payParams.setServerId(params.get("server_id"));
		if(params.get("currency") != null) payParams.setCurrency(params.get("currency"));
		if(params.get("quantity") != null) payParams.setQuantity(params.get("quantity"));
		if(params.get("virtual_quantity") != null) payParams.setVirtualQuantity(params.get("virtual_quantity"));
		if(params.get("product_desc") != null) payParams.setProductDesc(params.get("product_desc"));
		else payParams.setProductDesc(params.get("product_name"));
		if(params.get("rate") != null) payParams.setRate(params.get("rate"));

		// Refuses to pay without a token, or when the expiry (read as epoch milliseconds) is
		// earlier than the current time; for example, an expiry of "1000" has already passed.
		if(mToken == null || TextUtils.isEmpty(mToken.getToken())){
			Toast.makeText(mActivity, "登录已失效，请您重新登录后支付!", Toast.LENGTH_LONG).show();
		}else if (mToken.getExpiry() != null && !TextUtils.isEmpty(mToken.getExpiry())
				&& new Date().getTime() > Long.valueOf(mToken.getExpiry())) {
			// 验证token 过期时间
			Toast.makeText(mActivity, "登录已失效，请您重新登录后支付!", Toast.LENGTH_LONG).show();
		}else {
			U9PfLog.log("payParams= "+payParams.toString());
			// The ticket JSON is kept in the static e3 field so the order request and the later
			// resend carry the same value.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("openid", openid);
				jsonObject.put("access_token", access_token);
				jsonObject.put("pay_token", userKey);
				jsonObject.put("pf", pf);
				jsonObject.put("pfkey", pfKey);
				e3 = jsonObject.toString();
				U9PfLog.log("e3= "+e3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String isDebug = "";
			try {
				// "false" gives "0", and any other value gives "1"; the isPayDebug key must be
				// present in allParams.
				isDebug = allParams.get("isPayDebug").equals("false") ? "0" : "1";
				// The first request is sent with needorder false, so no order_sn is included even
				// though orderNo is passed in.
				ysdkPay(mToken.getToken(), allParams.get("u9_channel_recharge_p"), mToken.getUserId(), payParams.getAmount(),
						YYB_RATE, allParams.get("u9_channel_recharge_pt"),
						payParams.getProductId(), payParams.getProductName(), payParams.getServerId(), payParams.getExtra(),
						e3, payParams.getCurrency(), isDebug, "1", orderNo, false, new NetCallback() {
							@Override
							public void doBack(String string) {
								U9PfLog.log("---msdkPay---:" + string);
								int code = -1;
								try {
									JSONObject resultJB = new JSONObject(string);
									code = resultJB.getInt("code");
									orderNo = resultJB.getJSONObject("data").getString("order_sn");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Code 0 only shows a toast. Any other code that came with an
								// order number saves the order and opens YSDK recharge, and with
								// no order number the purchase is abandoned.
								if (code == 0) {
									Toast.makeText(mActivity, "购买成功，请稍候游戏到账",
											Toast.LENGTH_LONG).show();
								} else if (!orderNo.equals("")) {
									// The order and its parameters are saved, and commit completes
									// synchronously before recharge starts, so CheckOrderTask can
									// resend the order even after the app restarts.
									mSaveOrderNo = mActivity
											.getSharedPreferences(KEY_SAVE_ORDER, Context.MODE_PRIVATE);
									SharedPreferences.Editor saveOrderEditor = mSaveOrderNo.edit();
									saveOrderEditor.putString(openid, orderNo);
									saveOrderEditor.putString("TOKEN", mToken.getToken());
									saveOrderEditor.putString("UID", mToken.getUserId());
									saveOrderEditor.putString("AMOUNT", payParams.getAmount());
									saveOrderEditor.putString("RATE", YYB_RATE);
									saveOrderEditor.putString("PID", payParams.getProductId());
									saveOrderEditor.putString("PNAME", payParams.getProductName());
									saveOrderEditor.putString("SID", payParams.getServerId());
									saveOrderEditor.putString("EXTRA", payParams.getExtra());
									saveOrderEditor.putString("E3", e3);
									saveOrderEditor.putString("CURRENCY", payParams.getCurrency());

									U9PfLog.log("--------orderNo1------" + orderNo + "------openid---"+ openid);
									saveOrderEditor.commit();
									ysdkRecharge();
								} else if (orderNo.equals("")) {
									Toast.makeText(mActivity, "无订单号，购买失败，请重新购买！",
											Toast.LENGTH_LONG).show();
								}
							}
					}, mActivity);

			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public void u9PfGameUpdate() {
		if (mActivity != null) {
			// ChannelStatistics returns "0" when there is nothing to do; any other value is opened
			// as a URL in an external viewer.
			ChannelStatistics.getInstance().gameUpdate(new ChannelStatistics.Callback() {
				@Override
				public void doBack(String data) {
					if(!data.equals("0")){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(data);
						intent.setData(content_url);
						mActivity.startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public String getU9PfUserDefinedParams(Activity activity, String key)
			throws PackageManager.NameNotFoundException {
		// Reads a single manifest meta-data value from the given Activity's package.
		return MetaDataTool.getMetaDataByKey(activity, key);
	}

	@Override
	public void u9PfBindPhone() {

	}

	@Override
	public void onCreate(Activity activity) {
		// Also sets mActivity, so the lifecycle methods below can log and forward even before
		// u9PfInit; each of them uses mActivity, so onCreate must come first.
		mActivity = activity;
		Log.i("yyb-sdk", "onCreate---Activity=" + mActivity.getLocalClassName());
		String openLog = "";
		try {
			openLog = MetaDataTool.getMetaDataByKey(mActivity, "open_log");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Logging is enabled only when open_log is exactly "true".
		if (!openLog.equals("")) {
			if (openLog.equals("true")) {
				U9PfLog.openLog();
			}
		}
		YSDKApi.onCreate(mActivity);
		// The launching intent is passed to YSDK, and any wakeup result comes back through
		// OnWakeupNotify.
		YSDKApi.handleIntent(mActivity.getIntent());// 必须处理startActivity返回的intent
	}

	@Override
	public void onResume() {
		Log.i("yyb-sdk", "onResume---Activity=" + mActivity.getLocalClassName());
		YSDKApi.onResume(mActivity);
	}

	@Override
	public void onPause() {
		Log.i("yyb-sdk", "onPause---Activity=" + mActivity.getLocalClassName());
		YSDKApi.onPause(mActivity);
	}

	@Override
	public void onStop() {
		Log.i("yyb-sdk", "onStop---Activity=" + mActivity.getLocalClassName());
		YSDKApi.onStop(mActivity);
	}

	@Override
	public void onRestart() {
		Log.i("yyb-sdk", "onRestart---Activity=" + mActivity.getLocalClassName());
		YSDKApi.onRestart(mActivity);
	}

	@Override
	public void onDestroy() {
		Log.i("yyb-sdk", "onDestroy---Activity=" + mActivity.getLocalClassName());
		// Cancels the task and timer and nulls both, so a later scheduleCheckOrder builds new
		// ones.
		closeLoginDialog();
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		task = null;
		timer = null;
		YSDKApi.onDestroy(mActivity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("yyb-sdk", "onActivityResult---Activity=" + mActivity.getLocalClassName());
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i("yyb-sdk", "onNewIntent---Activity=" + mActivity.getLocalClassName());
		YSDKApi.handleIntent(intent);
	}

	@Override
	public void onApplicationCreate(Context context) {
		// Only logs; nothing here depends on the Activity.
		Log.i("yyb-sdk", "onApplicationCreate");
	}

	/**
	 * 弹出账号不匹配的对话框,通知用户，玩家前台拉起账号，与本地记录账号不一致，提醒玩家是否需要保持两者一致
	 */
	private void showDiffLogin(){
		//提示用户账号不匹配：玩家前台拉起账号与本地登录不一致
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// Positive keeps the local account (switchUser(false)) and neutral takes the woken account
		// (switchUser(true)); when YSDK refuses the switch, the user is logged out completely.
		builder.setTitle("异账号提示");
		builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
		builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Toast.makeText(mActivity, "选择使用本地账号", Toast.LENGTH_LONG).show();
				if(!YSDKApi.switchUser(false)){
					letUserLogout();
				}
			}
		});
		builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Toast.makeText(mActivity, "选择使用拉起账号", Toast.LENGTH_LONG).show();
				if(!YSDKApi.switchUser(true)){
					letUserLogout();
				}
			}
		});
		builder.show();
	}

	/**
	 * Unlike u9PfLogout, this always logs out of YSDK and clears the ticket, but it reports to the
	 * game only when a passport token existed.
	 */
	private void letUserLogout(){
		YSDKApi.logout();
		isHadTicket = false;
		if (mToken == null) {
			return;
		}
		JSONObject backJS = new JSONObject();
		try {
			backJS.put("u9gc_user_id", mToken.getUserId());
			backJS.put("u9gc_user_token", mToken.getToken());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		mToken = null;
		u9PfCallback.onCallback(U9GCCallbackConstants.CALLBACK_LOGOUT_SUCCESS, backJS.toString());// 注销
	}

	/**
	 *
	 * @param openid 用户openid
	 * @param access_token 用户口令
	 * @param expires_in 有效期
	 * @param info 未使用
	 * @param pf 用户pf
	 * @param pfkey 用户pfkey
	 * @param executeType 回调类型：0表示登录成功回调；1表示切换账号回调；2表示下单回调；
	 */
	private static void executeLogin(String openid, String access_token,
									 String expires_in, String info, String pf, String pfkey, int executeType) {
		// Starts from the signed oauth fields plus "pj" and adds the URL-encoded ticket; info is
		// not sent.
		Map<String, String> params = productParams();
		try {
			params.put("id", NetUtils.encodeUtf8(openid));
			params.put("t", NetUtils.encodeUtf8(access_token));
			params.put("ex", NetUtils.encodeUtf8(expires_in));
			params.put("pf", NetUtils.encodeUtf8(pf));
			params.put("pfkey", NetUtils.encodeUtf8(pfkey));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strPbchannel = allParams.get("u9_channel_bridging");
		U9PfLog.log("从自动打包工具上获取的未拆分前的strPbchannel="+ strPbchannel);
		// u9_channel_bridging holds two names joined by '&'. With "a&b", loginFlag 0 selects "b",
		// 1 selects "a", and -1 leaves an empty string. loginFlag 0 needs at least two parts.
		String pbchannels[] = strPbchannel.split("&");
		String pbchannel = "";
		U9PfLog.log("loginFlag= "+ loginFlag);
		if (loginFlag == 0) {
			pbchannel = pbchannels[1];
		} else if (loginFlag == 1) {
			pbchannel = pbchannels[0];
		}
		U9PfLog.log("Bridging==>pbchannel=" + pbchannel);
		try {
			// The request completes asynchronously, and its reply goes to executePassportResult
			// with the same executeType.
			HttpHelper.getInstance().u9PassportBridging(pbchannel,
					allParams.get("u9_channel_id"), params, new HttpHelper.U9PassportHttpCallback() {
						@Override
						public void onCallBack(String jsonStr) {
							executePassportResult(jsonStr, executeType);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付状态消息处理，仅打印日志
	 */
	public static Handler payStateHandler = new Handler() {

		// Receives the payState that ysdkRecharge posts with what=2, and only logs it.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case -2:

					U9PfLog.log("msg.obj= " + msg.obj);

					break;
				case 2:
					U9PfLog.log("msg.obj= " + msg.obj);
					break;

				default:
					break;
			}
		}

	};

	/**
	 * Registered with YSDK as both the user listener and the Bugly listener in u9PfInit.
	 */
	class YsdkCallBack implements BuglyListener,UserListener {

		@Override
		public byte[] OnCrashExtDataNotify() {
			// No binary data is attached to crash reports.
			return null;
		};

		/**
		 * 崩溃时附加上报的信息
		 */
		@Override
		public String OnCrashExtMessageNotify() {
			// The timestamp uses "hh", a 12-hour clock with no AM/PM mark.
			U9PfLog.log("OnCrashExtMessageNotify called");
			Date nowTime = new Date();
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			return "new Upload extra crashing message for bugly on " + time.format(nowTime);
		}

		/**
		 * 登录状态回调
		 * @param ret
		 */
		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			// On flag 0 it closes the chooser, records which platform the ticket came from and
			// caches the ticket. The passport request and pending-order check run only when the
			// game has asked to log in, init is done and a callback exists; other known flags only
			// show a toast.
			U9PfLog.log("OnLoginNotify=====ret.flag= " + ret.flag);
			switch (ret.flag) {
				case 0:
					closeLoginDialog();
					int platform = YSDKApi.getLoginRecord(ret);
					U9PfLog.log("本地登录票据的mPlatform="+platform);
					// Any record other than 1 or 2 leaves loginFlag at its previous value.
					if(platform == 1){
						loginFlag = 1;
						U9PfLog.log("使用本地QQ票据登录");
					}else if(platform == 2){
						loginFlag = 0;
						U9PfLog.log("使用本地微信票据登录");
					}
					openid = ret.open_id;
					pf = ret.pf;
					pfKey = ret.pf_key;
					access_token = ret.getAccessToken();
					userKey = ret.getPayToken();
					isHadTicket = true;
					U9PfLog.log("回调成功:isHadInit=" + isHadInit
							+ "isHadTicket:" + isHadTicket + "u9PfCallback" + u9PfCallback);
					if (isHadClickedLogin && isHadInit && isHadTicket && u9PfCallback != null) {
						U9PfLog.log("回调成功:\nopenid=" + openid + "\naccess_token:"
								+ access_token + "\npf:" + pf + "\npfKey:" + pfKey);
						executeLogin(openid,
								access_token, expires_in, "", pf,
								pfKey, 0);
						checkOrderNo();
					}
					break;
				// 以下错误码仅针对Login接口
				case 2002:
					Toast.makeText(mActivity, "微信授权取消!", Toast.LENGTH_LONG)
							.show();
					break;
				case 2000:
					Toast.makeText(mActivity, "未安装微信客户端!", Toast.LENGTH_LONG)
							.show();
					break;
				case 2001:
					Toast.makeText(mActivity, "当前微信版本过低!", Toast.LENGTH_LONG)
							.show();
					break;
				case 2003:
					Toast.makeText(mActivity, "微信授权失败!", Toast.LENGTH_LONG)
							.show();
					break;
				case 2004:
					Toast.makeText(mActivity, "微信登录失败!", Toast.LENGTH_LONG)
							.show();
					break;
				case 1001:
					Toast.makeText(mActivity, "QQ授权取消!", Toast.LENGTH_LONG)
							.show();
					break;
				case 1002:
					Toast.makeText(mActivity, "QQ登录失败!", Toast.LENGTH_LONG)
							.show();
					break;
				case 1004:
					Toast.makeText(mActivity, "未安装QQ客户端!", Toast.LENGTH_LONG)
							.show();
					break;
				case 1005:
					Toast.makeText(mActivity, "当前QQ版本过低!", Toast.LENGTH_LONG)
							.show();
					break;
				case 1003:
					Toast.makeText(mActivity, "网络错误!", Toast.LENGTH_LONG)
							.show();
					break;
				// 本地无可用登录票据
				case 3100:
					// Clearing the flag makes the next u9PfLogin show the chooser instead of
					// reusing a ticket.
					isHadTicket = false;
					U9PfLog.log("本地无可使用的登录票据");
					break;
				// 未实名认证，需要玩家认证后重新授权
				case 3101:
					Toast.makeText(mActivity, "未实名认证，请认证后重新授权!", Toast.LENGTH_LONG)
							.show();
					// After the toast the user is logged out, so a login cannot proceed without
					// verification.
					letUserLogout();
					break;
				default:
					break;
			}
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {

		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			// 3302 needs nothing, 3303 (mismatched account) asks the user which account to keep,
			// and 3301 or any other flag logs the user out.
			if (3302 == ret.flag) { // 无需处理
			} else if (ret.flag == 3301) {
				U9PfLog.log("login with url");
				letUserLogout();
			}else if(ret.flag == 3303){//异账号处理
				U9PfLog.log("login with url");
				showDiffLogin();
			} else {
				U9PfLog.log("login with url");
				letUserLogout();
			}
		}


	}

	/**
	 * Code 0 with a non-empty redirect opens that URL and ends the process with System.exit(0).
	 * Otherwise type 0 sets mToken and reports login, type 1 reports an account switch, and type 2
	 * sends nothing to the game. A non-zero code shows the server's message, and a JSON error
	 * leaves the game without any callback.
	 */
	private static void executePassportResult(String jsonStr, int executeType) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);// 根对象
			int code = jsonObject.getInt("code");
			if(code == 0){
				JSONObject dataJs = jsonObject.getJSONObject("data");
				if (dataJs.has("redirect")) {
					String redirect = dataJs.getString("redirect");
					if (!TextUtils.isEmpty(redirect)) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(redirect);
						intent.setData(content_url);
						mActivity.startActivity(intent);
						System.exit(0);
					}
				}
				JsonUtil jsonUtil = new  JsonUtil();
				JSONObject loginBackJS = new JSONObject();
				switch (executeType) {
					case 0:
						mToken = jsonUtil.parserJson(dataJs, Token.class);
						U9PfLog.log("u9 B JsonToToken", "[Token]" + mToken.toString());
						// "n" equal to "0" is reported to statistics as a login and any other
						// value as a registration; if "n" is missing, the JSONException skips the
						// login callback.
						if (dataJs.getString("n").equals("0")) {
							ChannelStatistics.getInstance().login(mToken.getUserId(), "0", "2",  "");
						}else {
							ChannelStatistics.getInstance().regist(mToken.getUserId());
						}
						loginBackJS.put("u9gc_user_id", mToken.getUserId());
						loginBackJS.put("u9gc_user_token", mToken.getToken());
						U9PfLog.log("u9 B login_success back", "[loginBackJS]" + loginBackJS.toString());
						u9PfCallback.onCallback(U9GCCallbackConstants.CALLBACK_LOGIN_SUCCESS, loginBackJS.toString());// 登录成功
						break;
					case 1:
						mToken = jsonUtil.parserJson(dataJs, Token.class);
						U9PfLog.log("u9 B JsonToToken", "[Token]" + mToken.toString());
						ChannelStatistics.getInstance().login(mToken.getUserId(), "0", "2",  "");

						loginBackJS.put("u9gc_user_id", mToken.getUserId());
						loginBackJS.put("u9gc_user_token", mToken.getToken());
						loginBackJS.put("msg", "切换账号成功，已使用新账号登录");
						U9PfLog.log("u9 B login_success back", "[loginBackJS]" + loginBackJS.toString());
						u9PfCallback.onCallback(U9GCCallbackConstants.CALLBACK_ACCOUNT_SWITCH_SUCCESS, loginBackJS.toString());// 切换账号
						break;
					case 2:

						String order_sn = jsonObject.getJSONObject("data").getString("order_sn");
						String e3 = jsonObject.getJSONObject("data").getString("e3");
						float amountF = Float.valueOf(payParams.getAmount());
						int ta = (int) amountF;
						break;
					default:
						break;
				}
			}else {
				Toast.makeText(mActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same oauth fields as productParams but without "pj", which ysdkPay adds itself. The
	 * nonce is the MD5 of the current time in milliseconds, and the timestamp is also in
	 * milliseconds.
	 */
	private Map<String, String> productPayParams() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", allParams.get("u9gc_app_key"));
		params.put("oauth_nonce", NetUtils.encryptMd5(String.valueOf(System
				.currentTimeMillis())));
		params.put("oauth_signature_method", "MD5");
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("oauth_version", "1.0");
		return params;
	}

	private static Map<String, String> productParams() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", allParams.get("u9gc_app_key"));
		params.put("oauth_nonce", NetUtils.encryptMd5(String.valueOf(System
				.currentTimeMillis())));
		params.put("oauth_signature_method", "MD5");
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("oauth_version", "1.0");
		params.put("pj", allParams.get("u9gc_app_key"));
		return params;
	}

	/**
	 * The signature base is encode(app secret)&POST&encode(url)&encode(sorted params). Its MD5 is
	 * added as oauth_signature after signing, so the signature does not cover itself. Any failure
	 * is only printed, and no request is sent.
	 */
	private void productPaySignAndRequest(Map<String, String> params,
										  String urlM, NetCallback netCallback) {
		try {
			StringBuilder baseBuilder = new StringBuilder();
			baseBuilder.append(NetUtils.encodeUtf8(allParams.get("u9gc_app_secret")));
			baseBuilder.append("&");
			baseBuilder.append("POST");
			baseBuilder.append("&");
			baseBuilder.append(NetUtils.encodeUtf8(urlM));
			baseBuilder.append("&");
			String sorted = sortParams(params);
			baseBuilder.append(NetUtils.encodeUtf8(sorted));
			String base = baseBuilder.toString();
			// Rewrites '+' as %20, '*' as %2A and %7E as '~', so "a b" appears in the base as
			// "a%20b".
			base = base.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
			String oauth_signature = NetUtils.encryptMd5(base);
			params.put("oauth_signature", oauth_signature);

			U9PfLog.log("--recharge--【url】" + urlM + "【params】" + params.toString());

			submitPostData(urlM, params, netCallback);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前网络类型，无可用网络时返回-1
	 *
	 * @return
	 */
	private int getNetStatus() {
		// Returns a ConnectivityManager type constant; a network that exists but is not available
		// also gives -1.
		int netType = -1;
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);// 获取管理实例
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if ((ni != null) && (ni.isAvailable())) {// 当前网络可用
			Log.d("mActivity net work: ", ni.getTypeName());
			netType = ni.getType();
		}
		return netType;
	}

	/**
	 * Returns null with no network (checkNetwork has already shown a toast); the caller then sends
	 * nothing and its callback never runs.
	 */
	private ProgressDialog createPD() {
		if (!checkNetwork()) {
			return null;
		}
		ProgressDialog pd = new ProgressDialog(mActivity);
		pd.setTitle("正在请求网络");
		pd.setMessage("请稍后……");
		return pd;
	}

	private boolean checkNetwork() {
		if (getNetStatus() == -1) {// 没有可用的网络
			Toast.makeText(mActivity, "请检查是否开启网络", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	// 在UI线程中显示提示
	private void showToastOnUiThread(final String text) {
		// Used from the worker thread in submitPostData, because toasts must be created on the UI
		// thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Must be called on the UI thread, because it creates the progress dialog. The body is
	 * sortParams(params) with no further encoding. The callback runs on the UI thread and only
	 * after HTTP 200; any other status ends quietly, and exceptions show a toast.
	 */
	private void submitPostData(final String urlString,
								final Map<String, String> params, final NetCallback netCallback) {
		final ProgressDialog pd = createPD();
		if (pd != null) {// 如果有可用的网络

			pd.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL(urlString);
						byte[] data = sortParams(params).getBytes();
						final HttpURLConnection httpURLConnection = (HttpURLConnection) url
								.openConnection();// 打开连接
						// Only the connect timeout is set (3 s); reading the reply has no timeout
						// set here.
						httpURLConnection.setConnectTimeout(3000); // 设置连接超时时间为3秒
						httpURLConnection.setDoInput(true);// 打开输入流，以便于从服务器获取数据
						httpURLConnection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
						httpURLConnection.setRequestMethod("POST");// 设置以Post方式提交数据
						httpURLConnection.setUseCaches(false);// 使用Post方式不能使用缓存
						// 设置请求体的类型是文本类型
						httpURLConnection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						// 设置请求体的长度
						httpURLConnection.setRequestProperty("Content-Length",
								String.valueOf(data.length));
						// 获得输出流，向服务器写入数据
						OutputStream outputStream = httpURLConnection
								.getOutputStream();
						outputStream.write(data);
						outputStream.close();
						int response = httpURLConnection.getResponseCode();// 获得服务器的响应码
						U9PfLog.log("--http response code--"
								+ response);
						httpURLConnection.getResponseMessage();
						if (response == HttpURLConnection.HTTP_OK) {
							InputStream inputStream = httpURLConnection
									.getInputStream();
							final byte bytes[] = read(inputStream);
							U9PfLog.log("--passport response result--"
									+ new String(bytes));

							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									netCallback.doBack(new String(bytes));
								}
							});
						}
						httpURLConnection.disconnect();
					} catch (ConnectTimeoutException e) {
						showToastOnUiThread("连接服务器超时！");
					} catch (HttpHostConnectException e) {
						showToastOnUiThread("连接服务器异常！");
					} catch (ConnectException e) {
						showToastOnUiThread("连接服务器异常！");
					} catch (SocketTimeoutException e) {
						showToastOnUiThread("连接服务器超时！");
					} catch (SocketException se) {
						showToastOnUiThread("连接服务器异常！");
						se.printStackTrace();
					} catch (UnknownHostException e) {
						showToastOnUiThread("服务器解析异常！");
						e.printStackTrace();
					} catch (Exception e) {
						showToastOnUiThread("未知错误！");
						e.printStackTrace();
					} finally {
						// The dialog is dismissed in every case, including non-200 replies and
						// exceptions.
						pd.dismiss();
					}
				}
			}).start();
		}
	}

	/**
	 * Copies the stream in 1 KB chunks until end of stream, then closes it.
	 */
	private static byte[] read(InputStream inputStream) throws IOException {
		ByteArrayOutputStream arrayBuffer = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		while ((len = inputStream.read(b)) != -1) {
			arrayBuffer.write(b, 0, len);
		}
		inputStream.close();
		arrayBuffer.close();
		return arrayBuffer.toByteArray();
	}

	/**
	 * Opens YSDK recharge for the current order using an icon from the "sample_yuanbao" drawable.
	 * The value is 10*amount cast to int, so "6.5" gives 65 and "0.99" gives 9. isCanChange false
	 * fixes the amount.
	 */
	private void ysdkRecharge() {
		// appResData：充值界面显示的图标数据

		//获取appResData的方法
		String ysdkExt = "ysdkExt"; // 透传信息
		int resId = getId(mActivity, "sample_yuanbao", "drawable");
		Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(),
				resId);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] appResData = baos.toByteArray(); //appResData为返回值

		float amountF = Float.valueOf(payParams.getAmount());
		int amount = (int) (Integer.parseInt(YYB_RATE) * amountF);
		String saveValue = String.valueOf(amount);
		boolean isCanChange = false;
		U9PfLog.log("-----recharge参数----" + "zoneId："+ zoneId+ "saveValue :"+saveValue + "isCanChange :"+isCanChange+"resData："+appResData);

		YSDKApi.recharge(zoneId, saveValue, isCanChange, appResData, ysdkExt,
				new PayListener() {

					@Override
					public void OnPayNotify(PayRet ret) {

						// A single editor is shared by the success resend and the failure cleanup
						// below.
						SharedPreferences.Editor deleteOrderEditor = mSaveOrderNo.edit();
						//平台充值回调之后的处理
						Message msg = new Message();
						msg.what = 2;
						msg.obj = ret.payState;
						payStateHandler.sendMessage(msg);
						// After a successful payment, the saved order number is resent on the UI
						// thread with needorder true, and its reply clears the saved order.
						// Cancel, error and unknown states only log and keep the saved order, so a
						// later checkOrderNo can resend it.
						if (ret.ret == 0) {//平台充值数据返回成功之后的处理
							switch (ret.payState) {
								case 0:
									U9PfLog.log("用户支付成功，支付金额" + ret.realSaveNum
											+ ";使用渠道：" + ret.payChannel + ";发货状态："
											+ ret.provideState + ";业务类型："
											+ ret.extendInfo + ";建议查询余额："
											+ ret.toString());
									orderNo = mSaveOrderNo.getString(openid,"");

									U9PfLog.log("---UnipayCallBack---orderNo:" + orderNo);
									//支付成功之后的处理逻辑
									mActivity
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(!"".equals(orderNo))
													{
														String isDebug = "";
														try {
															isDebug = allParams
																	.get("isPayDebug")
																	.equals("false") ? "0" : "1";
															ysdkPay(
																	mToken.getToken(),
																	allParams
																			.get("u9_channel_recharge_p"),
																	mToken.getUserId(),
																	payParams
																			.getAmount(),
																	YYB_RATE,
																	allParams
																			.get("u9_channel_recharge_pt"),
																	payParams
																			.getProductId(),
																	payParams
																			.getProductName(),
																	payParams
																			.getServerId(),
																	payParams
																			.getExtra(),
																	e3,
																	payParams
																			.getCurrency(),
																	isDebug,
																	"1",
																	orderNo,
																	true,
																	new NetCallback() {
																		@Override
																		public void doBack(
																				String string) {
																			U9PfLog.log("---YsdkPay--UnipayCallBack-:"+string);

																			// The saved entries are removed whatever the reply
																			// contains, as long as it arrived with HTTP 200.
																			deleteOrderEditor.remove(openid);
																			deleteOrderEditor.remove("TOKEN");
																			deleteOrderEditor.remove("UID");
																			deleteOrderEditor.remove("AMOUNT");
																			deleteOrderEditor.remove("RATE");
																			deleteOrderEditor.remove("PID");
																			deleteOrderEditor.remove("PNAME");
																			deleteOrderEditor.remove("SID");
																			deleteOrderEditor.remove("EXTRA");
																			deleteOrderEditor.remove("E3");
																			deleteOrderEditor.remove("CURRENCY");
																			deleteOrderEditor.commit();

																			String savedOrderNo = mSaveOrderNo.getString(openid,"");
																			U9PfLog.log("---orderNo--UnipayCallBack-:"+savedOrderNo);

																		}
																	}, mActivity);
														} catch (HttpHostConnectException e) {
															// Each listed exception retries the resend through
															// CheckOrderTask after 10 s.
															scheduleCheckOrder(10*1000);
															e.printStackTrace();
														} catch (ConnectTimeoutException e) {
															scheduleCheckOrder(10*1000);
															e.printStackTrace();
														} catch (ConnectException e) {
															scheduleCheckOrder(10*1000);
															e.printStackTrace();
														} catch (SocketTimeoutException e) {
															scheduleCheckOrder(10*1000);
															e.printStackTrace();
														} catch (MalformedURLException e) {
															scheduleCheckOrder(10*1000);
															e.printStackTrace();
														} catch (ProtocolException e) {
															scheduleCheckOrder(10*1000);
															e.printStackTrace();
														} catch (SocketException e) {
															scheduleCheckOrder(10*1000);
															e.printStackTrace();
														} catch (UnknownHostException e) {
															scheduleCheckOrder(10*1000);
															e.printStackTrace();
														} catch (IOException e) {
															scheduleCheckOrder(10*1000);
															e.printStackTrace();
														}
													}
												}
											});

									break;
								case 1:
									U9PfLog.log("用户取消支付：" + ret.toString());
									break;
								case 2:
									U9PfLog.log("支付异常" + ret.toString());
									break;
								case -1:
									U9PfLog.log("用户支付结果未知，建议查询余额："
											+ ret.toString());
									break;
								default:
									break;
							}
						} else {
							//平台充值数据返回没有成功之后的处理
							switch (ret.flag) {
								case 3100:
									U9PfLog.log("登陆态过期，请重新登陆："
											+ ret.toString());
									letUserLogout();
									break;
								case 4001:
									U9PfLog.log("用户取消支付：" + ret.toString());
									break;
								case 4002:
									U9PfLog.log("支付失败，参数错误" + ret.toString());
									break;
								default:
									U9PfLog.log("支付异常" + ret.toString());
									break;
							}

							deleteOrderEditor.remove(openid);
							deleteOrderEditor.remove("TOKEN");
							deleteOrderEditor.remove("UID");
							deleteOrderEditor.remove("AMOUNT");
							deleteOrderEditor.remove("RATE");
							deleteOrderEditor.remove("PID");
							deleteOrderEditor.remove("PNAME");
							deleteOrderEditor.remove("SID");
							deleteOrderEditor.remove("EXTRA");
							deleteOrderEditor.remove("E3");
							deleteOrderEditor.remove("CURRENCY");
							deleteOrderEditor.commit();
						}
					}
				});
	}

	/**
	 * @param token 平台Token
	 * @param channel 渠道平台
	 * @param userId 渠道用户ID
	 * @param amount 交易金额
	 * @param rate 虚拟币比率
	 * @param payKind 支付方式
	 * @param productId 道具ID
	 * @param productName 道具名称
	 * @param serverId 服务器ID
	 * @param extras 拓展字段
	 * @param loginTicket 登录票据信息(e3)
	 * @param currencyUnit 货币
	 * @param isDebug 是否是测试
	 * @param ra ra参数
	 * @param orderno 订单号
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ProtocolException
	 * @throws ConnectTimeoutException
	 * @throws HttpHostConnectException
	 * @throws ConnectException
	 * @throws SocketTimeoutException
	 * @throws SocketException
	 * @throws UnknownHostException
	 */
	private void ysdkPay(String token, String channel, String userId,
						 String amount, String rate, String payKind, String productId,
						 String productName, String serverId, String extras,
						 String loginTicket, String currencyUnit, String isDebug,
						 String ra,  String orderno, Boolean needorder , NetCallback netCallback, Context context) throws MalformedURLException,
			IOException, ProtocolException, ConnectTimeoutException,
			HttpHostConnectException, ConnectException, SocketTimeoutException,
			SocketException, UnknownHostException {

		// Uses the configured test base when the passport helper is in test mode and the fixed
		// production base otherwise; "/pay" is appended in both cases.
		String url = "";
		if (HttpHelper.getInstance().isU9PassportTest()) {
			url = allParams.get("u9_pay_test_url").concat("/pay");
		} else {
			url = "https://p2.pay-platform.example/payment".concat("/pay");
		}


		Map<String, String> params = productPayParams();
		params.put("token", token);
		params.put("pj", allParams.get("u9gc_app_key"));
		params.put("p", channel); // 渠道平台
		try {
			params.put("udid",NetUtils.encodeUtf8(new NetUtils.DeviceUuidFactory(context).getDeviceUuid().toString()));
		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
		}
		params.put("pu",userId);
		params.put("a",amount);
		params.put("pt", payKind);
		params.put("pn", productId);
		float amountF = Float.valueOf(amount);
		// ta = rate*amount truncated to int; for example "6" with "10" gives 60, and "0.15" with
		// "10" gives 1.
		int ta = (int) (Integer.parseInt(rate) * amountF);
		params.put("ta", ta+"");
		try {
			params.put("tl", NetUtils.encodeUtf8(productName));
			params.put("e", NetUtils.encodeUtf8(extras));
			params.put("e3", NetUtils.encodeUtf8(loginTicket));//传入e3
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		params.put("gs", serverId);
		params.put("c", currencyUnit);
		params.put("is", isDebug);
		params.put("ra", ra);
		// os is always "1" and ra comes from the caller (always "1" here).
		params.put("os", "1");

		// The first order request sends no order_sn, and resends carry the saved number so the
		// server can match the order.
		if(needorder == true){
			params.put("order_sn", orderno);
		}

		U9PfLog.log(url);

		productPaySignAndRequest(params, url, netCallback);
	}

	/**
	 * Current CheckOrderTask; kept so onDestroy can cancel it.
	 */
	TimerTask task;

	/**
	 * 补单：一个TimerTask只能排定一次，取消了的Timer也不能再用，所以每次排定都换新的
	 */
	private void scheduleCheckOrder(long delay) {
		// Cancelling the old timer also drops its tasks. The new task first runs after delay and
		// then every 600000 ms (10 minutes), on the timer's own thread.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new CheckOrderTask();
		timer.schedule(task, delay, 10*60*1000);
	}

	/**
	 * Runs on the Timer thread. It reloads the saved order for the current openid, but rebuilds e3
	 * from the current ticket rather than the saved E3. It posts the resend to the UI thread
	 * because submitPostData must start there. A 200 reply clears the entries and cancels the
	 * timer; without network the next period tries again.
	 */
	class CheckOrderTask extends TimerTask {
		public void run() {

			U9PfLog.log("TimerTask2", "");
			mSaveOrderNo = mActivity
					.getSharedPreferences(KEY_SAVE_ORDER, Context.MODE_PRIVATE);
			orderNo = mSaveOrderNo
					.getString(openid, "");
			String token = mSaveOrderNo.getString("TOKEN", "");
			String uid = mSaveOrderNo.getString("UID", "");
			String amount = mSaveOrderNo.getString("AMOUNT", "");
			String rate = mSaveOrderNo.getString("RATE", "");
			String pid = mSaveOrderNo.getString("PID", "");
			String pname = mSaveOrderNo.getString("PNAME", "");
			String sid = mSaveOrderNo.getString("SID", "");
			String extra = mSaveOrderNo.getString("EXTRA", "");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("openid", openid);
				jsonObject.put("access_token", access_token);
				jsonObject.put("pay_token", userKey);
				jsonObject.put("pf", pf);
				jsonObject.put("pfkey", pfKey);
				e3 = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String currency = mSaveOrderNo.getString("CURRENCY", "");
			final SharedPreferences.Editor deleteOrderEditor = mSaveOrderNo.edit();

			U9PfLog.log("TimerTask3", "orderNo--"
					+ orderNo + "--token--" + token);
			if (!"".equals(orderNo)) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String isDebug = "";
						try {
							isDebug = allParams
									.get("isPayDebug")
									.equals("false") ? "0" : "1";
							ysdkPay(token, allParams.get("u9_channel_recharge_p"),
									uid, amount, rate,
									allParams.get("u9_channel_recharge_pt"), pid,
									pname, sid, extra, e3,
									currency, isDebug,
									"1",
									orderNo,
									true,
									new NetCallback() {
										@Override
										public void doBack(
												String string) {
											U9PfLog.log("TimerTask", string);

											deleteOrderEditor.remove(openid);
											deleteOrderEditor.remove("TOKEN");
											deleteOrderEditor.remove("UID");
											deleteOrderEditor.remove("AMOUNT");
											deleteOrderEditor.remove("RATE");
											deleteOrderEditor.remove("PID");
											deleteOrderEditor.remove("PNAME");
											deleteOrderEditor.remove("SID");
											deleteOrderEditor.remove("EXTRA");
											deleteOrderEditor.remove("E3");
											deleteOrderEditor.remove("CURRENCY");
											deleteOrderEditor.commit();

											String savedOrderNo = mSaveOrderNo.getString(openid,"");
											U9PfLog.log("TimerTask", "orderNo2--:"+savedOrderNo);
											// Cancels whatever timer the static field holds when
											// the reply arrives.
											timer.cancel();
										}
									}, mActivity);
						} catch (HttpHostConnectException e) {
							e.printStackTrace();
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
						} catch (ConnectException e) {
							e.printStackTrace();
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (ProtocolException e) {
							e.printStackTrace();
						} catch (SocketException e) {
							e.printStackTrace();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				// Nothing is pending for this openid, so the repeating schedule stops.
				timer.cancel();
			}
		}
	}




	/**
	 * 把一个Map按key的Ascii进行排序,然后拼成一个字符串
	 *
	 * @param params
	 * @return
	 */
	public static String sortParams(Map<String, String> params) {
		// Sorts keys by String natural order (ASCII order for ASCII keys), joins them as
		// key=value&, and drops the final '&': {b=2, a=1} gives "a=1&b=2". A null value appears as
		// "null", and the map must not be empty, because substring(0, -1) throws.
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		String prestr = "";
		for (String key : keys) {
			String value = params.get(key);
			prestr = prestr + key + "=" + value + "&";
		}
		prestr = prestr.substring(0, prestr.length() - 1);

		return prestr;
	}

	/**
	 * submitPostData calls this on the UI thread, and only for an HTTP 200 reply.
	 */
	public interface NetCallback {
		public void doBack(String string);
	}
}
