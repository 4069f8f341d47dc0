/*
 * Connects the U9GCPlugin SDK to the rest of the game through one shared instance. The host
 * activity first hands itself over through initU9Activity, which also sends the plugin its
 * onCreate. U9Init then registers one callback that turns each plugin result into a JSON message
 * for ChannelSDK.callCommonPlatformCallback. Outgoing requests for login, user center, pay and
 * logout are throttled per method by timestamps. Role events are copied from a JSONObject into
 * string maps. Login state and channel values sit in static fields, and the U9_on* methods pass
 * the host's lifecycle events on to the plugin.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;

import com.obreno.u9gcplugin.U9GCPlugin;
import com.obreno.u9gcplugin.callback.U9GCCallback;
import com.obreno.u9gcplugin.constants.U9GCCallbackConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Activity, but getInstance builds it with new, and the real Activity that the plugin and
 * runOnUiThread use arrives later through initU9Activity.
 */
public class U9Activity extends Activity {

    /**
     * Holds the one shared object. The per-instance fields (activity, timestamps, isSandbox)
     * matter only on this object, and the callback reads isSandbox through it.
     */
    private static U9Activity instance = null;
    /**
     * Creates the shared instance on first call. It is synchronized so that two threads cannot
     * each create one. The instance holds no host Activity until initU9Activity is called.
     */
    public static synchronized U9Activity getInstance() {
        if(instance == null){
            instance = new U9Activity();
        }
        return instance;
    }

    public static boolean	 	isAdOk		= false;
    /**
     * Both stay "" until an init-success callback assigns them. getChannelId and the U9_INIT
     * message report whatever they hold at that moment.
     */
    public static String channel = "";
    public static String sub_channel = "";
    public static boolean isU9Login = false;

    private Activity activity;

    /**
     * Holds the time of the last call to each throttled method, in epoch milliseconds. The start
     * value 0 lets the first call always go through, because the current time is far past 2000.
     */
    private long methodLoginTimeL = 0;
    private long methodUserCenterTimeL = 0;
    private long methodPayTimeL = 0;
    private long methodLogoutTimeL = 0;
    private static final int  METHOD_USE_TIME_OUT 			= 2000;

    /**
     * Read only when the init-success callback builds U9_INIT, so it must be set before that
     * callback arrives.
     */
    private boolean isSandbox = false;

    /**
     * Must run before U9Init and before any method that uses activity, which is null until this
     * assignment.
     */
    public void initU9Activity(Activity appAc)
    {
        this.activity = appAc;
        MyLog.i("initU9-onCreate");
        U9GCPlugin.getInstance().onCreate(activity);
    }
    /**
     * Registers the one callback that turns plugin result types into ChannelSDK messages. Call
     * this after initU9Activity.
     */
    public void U9Init()
    {
        MyLog.i("U9Init");
        // Passes the plugin's key and secret as a string map along with the host activity set in
        // initU9Activity.
        Map<String, String> initParamsMap = new HashMap<String, String>();
        initParamsMap.put("u9gc_app_key", "YOUR_APP_KEY");
        initParamsMap.put("u9gc_app_secret", "YOUR_APP_SECRET");
        U9GCPlugin.getInstance().u9GCInit(activity, initParamsMap, new U9GCCallback() {
            @Override
            public void onCallback(final int type, final String result) {
                // 回调结果中含有登录令牌，不写入日志
                MyLog.i("onCallback--type=" + type);
                // The plugin may call back off the UI thread. Posting to it keeps ChannelSDK calls
                // and activity.finish on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsResult;
                        try {
                            // If the result is not valid JSON, or any getString below finds its
                            // key missing, a JSONException jumps to the catch at the end. No
                            // message goes to ChannelSDK for that event.
                            jsResult = new JSONObject(result);
                            switch (type) {
                                case U9GCCallbackConstants.CALLBACK_INIT_SUCCESS: // 初始化回调
                                {
                                    // channel is assigned before the other keys are read. If
                                    // "subchannel", "plat" or "uuid" is missing, channel already
                                    // holds the new value while sub_channel keeps its old one, and
                                    // no U9_INIT is sent.
                                    channel = jsResult.getString("channel");
                                    sub_channel = jsResult.getString("subchannel");
                                    String plat = jsResult.getString("plat");
                                    String uuid = jsResult.getString("uuid");
                                    MyLog.i("SetInitCallback.onFinished:channel=" + channel+" sub_channel=" + sub_channel+" uuid=" + uuid);
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("action", SDKAction.U9_INIT);
                                        object.put("uuid", uuid);
                                        // Reads the flag from the shared instance rather than from
                                        // this object, so setIsSandbox must be called on
                                        // getInstance().
                                        object.put("sandbox", getInstance().getIsSandbox());
                                        object.put("channel", channel);
                                        object.put("sub_channel", sub_channel);
                                        ChannelSDK.callCommonPlatformCallback(object.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                    break;
                                case U9GCCallbackConstants.CALLBACK_LOGIN_SUCCESS: // 登录成功
                                {
                                    // Both keys are required. If either is missing, no ID_LOGIN is
                                    // sent and isU9Login keeps its previous value. An is18 key is
                                    // optional and defaults to "0".
                                    String token = jsResult.getString("u9gc_user_token");
                                    String uid = jsResult.getString("u9gc_user_id");
                                    String is18 = "0";
                                    if(jsResult.has("is18")){
                                        is18 = jsResult.getString("is18");
                                    }
                                    // U9Pay requires this flag. It is set only here and on
                                    // CALLBACK_REGISTER_SUCCESS, and cleared only on logout and
                                    // account switch.
                                    U9Activity.isU9Login = true;

                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("action", SDKAction.ID_LOGIN);
                                        object.put("token", token);
                                        object.put("uid", uid);
                                        object.put("status", 1);
                                        ChannelSDK.callCommonPlatformCallback(object.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                    break;
                                // The result fields are not read here, but the result still had to
                                // parse as JSON, or this failure message is never sent.
                                case U9GCCallbackConstants.CALLBACK_LOGIN_FAIL: // 登录失败
                                {
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("action", SDKAction.ID_LOGIN);
                                        object.put("msg", "SDK登录失败");
                                        object.put("status", 0);
                                        ChannelSDK.callCommonPlatformCallback(object.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                    break;
                                case U9GCCallbackConstants.CALLBACK_LOGOUT_SUCCESS: // 登出
                                {
                                    // Account switch below does the same: it clears the login flag
                                    // and sends U9_CENTER_CB with type 1. These puts have no inner
                                    // try, so a failure goes to the outer JSONException catch.
                                    U9Activity.isU9Login = false;

                                    JSONObject object1 = new JSONObject();
                                    object1.put("action", SDKAction.U9_CENTER_CB);
                                    object1.put("type", 1);
                                    ChannelSDK.callCommonPlatformCallback(object1.toString());
                                }
                                    break;
                                case U9GCCallbackConstants.CALLBACK_ACCOUNT_SWITCH_SUCCESS: // 登出
                                {
                                    U9Activity.isU9Login = false;

                                    JSONObject object1 = new JSONObject();
                                    object1.put("action", SDKAction.U9_CENTER_CB);
                                    object1.put("type", 1);
                                    ChannelSDK.callCommonPlatformCallback(object1.toString());
                                }
                                    break;
                                case U9GCCallbackConstants.CALLBACK_EXIT_GAME_CHANNEL: // 退出游戏
                                {
                                    // System.exit ends the process right after finish, so the
                                    // break after this block is never reached.
                                    activity.finish();
                                    System.exit(0);
                                }
                                    break;
                                case U9GCCallbackConstants.CALLBACK_EXIT_GAME_SELF:
                                {
                                    // Unlike the channel exit above, this case leaves the process
                                    // running and reports GAME_QUIT with status 1 so the receiver
                                    // can decide how to quit.
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("action", SDKAction.GAME_QUIT);
                                        object.put("status", 1);
                                        ChannelSDK.callCommonPlatformCallback(object.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                    break;
                                // Mirrors login success: the same required keys, the same flag
                                // change and the same ID_LOGIN message with status 1.
                                case U9GCCallbackConstants.CALLBACK_REGISTER_SUCCESS: // 登录成功
                                {
                                    String token = jsResult.getString("u9gc_user_token");
                                    String uid = jsResult.getString("u9gc_user_id");
                                    String is18 = "0";
                                    if(jsResult.has("is18")){
                                        is18 = jsResult.getString("is18");
                                    }
                                    U9Activity.isU9Login = true;

                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("action", SDKAction.ID_LOGIN);
                                        object.put("token", token);
                                        object.put("uid", uid);
                                        object.put("status", 1);
                                        ChannelSDK.callCommonPlatformCallback(object.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                    break;
                                // Reported as a login failure, with the same ID_LOGIN status 0 and
                                // the same message as CALLBACK_LOGIN_FAIL.
                                case U9GCCallbackConstants.CALLBACK_REGISTER_FAIL: // 登录失败
                                {
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("action", SDKAction.ID_LOGIN);
                                        object.put("msg", "SDK登录失败");
                                        object.put("status", 0);
                                        ChannelSDK.callCommonPlatformCallback(object.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                    break;
                                case U9GCCallbackConstants.CALLBACK_PAY_SUCCESS:
                                {
                                    // Only the status is sent. No order or product data from the
                                    // result goes into the Pay message.
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("action", SDKAction.Pay);
                                        object.put("status", 1);
                                        ChannelSDK.callCommonPlatformCallback(object.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                    break;
                                case U9GCCallbackConstants.CALLBACK_PAY_FAIL:
                                {
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("action", SDKAction.Pay);
                                        object.put("status", 0);
                                        ChannelSDK.callCommonPlatformCallback(object.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                    break;
                                // Any other result type is dropped without a message.
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void GameUpdate()
    {

    }

    public void setIsSandbox(boolean is){
        isSandbox = is;
    }
    public boolean getIsSandbox(){
        return isSandbox;
    }

    /**
     * Throttling rule, shared by user center, pay and logout: the timestamp is refreshed on every
     * call, even one that is skipped. So a burst keeps pushing the window forward. For example,
     * calls at 0, 1500 and 3000 ms run only the first, and a call at 3600 ms runs because 3600 -
     * 1500 = 2100 is at least 2000.
     */
    public void U9Login()
    {
        MyLog.i("U9Login");

        if((new Date().getTime() - methodLoginTimeL) >= METHOD_USE_TIME_OUT){
            U9GCPlugin.getInstance().u9GCLogin();
        }
        methodLoginTimeL = new Date().getTime();
    }
    /**
     * Follows the same 2000 ms window as U9Login, with its own timestamp, so throttling one method
     * does not block another.
     */
    public void U9UserCenter()
    {
        MyLog.i("U9UserCenter");

        if((new Date().getTime() - methodUserCenterTimeL) >= METHOD_USE_TIME_OUT){
            U9GCPlugin.getInstance().u9GCUserCenter();
        }
        methodUserCenterTimeL = new Date().getTime();
    }
    public void U9Pay(final String info)
    {
        MyLog.i("U9Pay");
        // Returns with no ChannelSDK message, so the caller gets no Pay result for a request made
        // before login or registration succeeds.
        if(!isU9Login){
            MyLog.i("U9未登入");
            return ;
        }
        JSONObject json;
        try {

            // Every key read below is required, including "prouctDesc" spelled as shown. A missing
            // key throws before the throttle check. The catch then prints the message and leaves
            // methodPayTimeL unchanged, so the next complete request is not throttled by the
            // failed one.
            json = new JSONObject(info);
            MyLog.i("U9Pay--json=" + json.toString());

            Map<String, String> payParamsMap = new HashMap<String, String>();
            payParamsMap.put("amount", json.getString("amount"));//支付金额
            // The quantity is always "1". The count from the request goes into virtual_quantity
            // from "realQuantity".
            payParamsMap.put("quantity", "1");//商品数量
            payParamsMap.put("product_id", json.getString("productId"));//商品编号
            payParamsMap.put("virtual_quantity", json.getString("realQuantity"));
            payParamsMap.put("product_name", json.getString("productName"));//商品名称
            payParamsMap.put("server_id", json.getString("serverId"));
            payParamsMap.put("extra", json.getString("Extra"));
            payParamsMap.put("currency", json.getString("currency"));
            payParamsMap.put("product_desc", json.getString("prouctDesc"));
            payParamsMap.put("callback_url", json.getString("url"));
            payParamsMap.put("rate", json.getString("rate"));

            // Only a fully built request reaches this check, and the 2000 ms window then applies
            // as in U9Login.
            if((new Date().getTime()-methodPayTimeL)>=METHOD_USE_TIME_OUT){
                U9GCPlugin.getInstance().u9GCPay(payParamsMap);
            }
            methodPayTimeL = new Date().getTime();
        } catch (Exception e) {
            System.out.println("error：" + e.getMessage());
        }

    }
    /**
     * The login flag is not cleared here. That happens only when the plugin answers with
     * CALLBACK_LOGOUT_SUCCESS or CALLBACK_ACCOUNT_SWITCH_SUCCESS.
     */
    public void U9Logout()
    {
        MyLog.i("U9Logout");

        if((new Date().getTime() - methodLogoutTimeL) >= METHOD_USE_TIME_OUT){
            U9GCPlugin.getInstance().u9GCLogout();
        }
        methodLogoutTimeL = new Date().getTime();
    }
    public void U9BindPhone()
    {

    }
    public void U9InitAd()
    {

    }

    public void U9LoadAd()
    {

    }

    public void U9ShowAd()
    {
        // Only clears the flag. Nothing else in this class sets it back to true.
        isAdOk				= false;
    }
    /**
     * Any absent key becomes "" instead of failing, so the plugin always gets all seven entries.
     * role_create_time is always sent empty.
     */
    public void U9EnterGame(final JSONObject object)
    {
        MyLog.i("U9EnterGame--object=" + object.toString());

        try {
            String ServerId = "";
            String ServerName = "";
            String RoleId = "";
            String RoleName = "";
            String RoleLevel = "";
            String Extend = "";
            if(object.has("ServerId")) {
                ServerId = object.getString("ServerId");
            }
            if(object.has("ServerName")) {
                ServerName = object.getString("ServerName");
            }
            if(object.has("RoleId")) {
                RoleId = object.getString("RoleId");
            }
            if(object.has("RoleName")) {
                RoleName = object.getString("RoleName");
            }
            if(object.has("RoleLevel")) {
                RoleLevel = object.getString("RoleLevel");
            }
            if(object.has("Extend")) {
                Extend = object.getString("Extend");
            }
            MyLog.i(">>>>>>" + ServerId + ServerName + RoleId + RoleName + RoleLevel + Extend);
            Map<String, String> roleParamsMap = new HashMap<String, String>();
            roleParamsMap.put("role_id", RoleId);//游戏角色ID
            roleParamsMap.put("role_name", RoleName);//游戏角色名称
            roleParamsMap.put("role_level", RoleLevel);//游戏角色等级
            roleParamsMap.put("server_id", ServerId);//区服ID
            roleParamsMap.put("server_name", ServerName);//区服名
            roleParamsMap.put("extend", Extend);//附加信息
            roleParamsMap.put("role_create_time", "");//角色创建时间
            // Not throttled, so each call reaches the plugin.
            U9GCPlugin.getInstance().u9GCEnterGameHome(roleParamsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same key extraction and defaults as U9EnterGame and differs only in the plugin
     * method it calls.
     */
    public void U9CreateRole(final JSONObject object)
    {
        MyLog.i("U9CreateRole--object=" + object.toString());

        try {
            String ServerId = "";
            String ServerName = "";
            String RoleId = "";
            String RoleName = "";
            String RoleLevel = "";
            String Extend = "";
            if(object.has("ServerId")) {
                ServerId = object.getString("ServerId");
            }
            if(object.has("ServerName")) {
                ServerName = object.getString("ServerName");
            }
            if(object.has("RoleId")) {
                RoleId = object.getString("RoleId");
            }
            if(object.has("RoleName")) {
                RoleName = object.getString("RoleName");
            }
            if(object.has("RoleLevel")) {
                RoleLevel = object.getString("RoleLevel");
            }
            if(object.has("Extend")) {
                Extend = object.getString("Extend");
            }
            MyLog.i(">>>>>>U9LevelUp ：" + ServerId + ServerName + RoleId + RoleName + RoleLevel + Extend);

            Map<String, String> roleParamsMap = new HashMap<String, String>();
            roleParamsMap.put("role_id", RoleId);//游戏角色ID
            roleParamsMap.put("role_name", RoleName);//游戏角色名称
            roleParamsMap.put("role_level", RoleLevel);//游戏角色等级
            roleParamsMap.put("server_id", ServerId);//区服ID
            roleParamsMap.put("server_name", ServerName);//区服名
            roleParamsMap.put("extend", Extend);//附加信息
            roleParamsMap.put("role_create_time", "");//角色创建时间
            U9GCPlugin.getInstance().u9GCCreateRole(roleParamsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the same map as U9CreateRole plus an always-empty role_levelup_time entry.
     */
    public void U9LevelUp(final JSONObject object)
    {
        MyLog.i("U9LevelUp--object=" + object.toString());

        try {
            String ServerId = "";
            String ServerName = "";
            String RoleId = "";
            String RoleName = "";
            String RoleLevel = "";
            String Extend = "";
            if(object.has("ServerId")) {
                ServerId = object.getString("ServerId");
            }
            if(object.has("ServerName")) {
                ServerName = object.getString("ServerName");
            }
            if(object.has("RoleId")) {
                RoleId = object.getString("RoleId");
            }
            if(object.has("RoleName")) {
                RoleName = object.getString("RoleName");
            }
            if(object.has("RoleLevel")) {
                RoleLevel = object.getString("RoleLevel");
            }
            if(object.has("Extend")) {
                Extend = object.getString("Extend");
            }
            MyLog.i(">>>>>>U9LevelUp ：" + ServerId + ServerName + RoleId + RoleName + RoleLevel + Extend);

            Map<String, String> roleParamsMap = new HashMap<String, String>();
            roleParamsMap.put("role_id", RoleId);//游戏角色ID
            roleParamsMap.put("role_name", RoleName);//游戏角色名称
            roleParamsMap.put("role_level", RoleLevel);//游戏角色等级
            roleParamsMap.put("server_id", ServerId);//区服ID
            roleParamsMap.put("server_name", ServerName);//区服名
            roleParamsMap.put("extend", Extend);//附加信息
            roleParamsMap.put("role_create_time", "");//角色创建时间
            roleParamsMap.put("role_levelup_time", "");//角色升级时间
            U9GCPlugin.getInstance().u9GCRoleLevelUp(roleParamsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Not throttled. The plugin's exit outcomes are handled by the U9Init callback, where the
     * channel exit ends the process and the self exit sends GAME_QUIT.
     */
    public void ObreNoQuit()
    {
        MyLog.i("ObreNoQuit");
        U9GCPlugin.getInstance().u9GCExitGame();
    }
    /**
     * Returns the channel values from the last init success, or "" before one has arrived. It
     * returns null only if building the object throws.
     */
    public JSONObject getChannelId()
    {
        try {
            JSONObject object = new JSONObject();
            object.put("action", SDKAction.U9_CHANNEL);
            object.put("status", 1);
            object.put("channel", channel);
            object.put("sub_channel", sub_channel);
            MyLog.i("getChannelId---object=" + object);
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void U9_onStart()
    {

    }
    /**
     * These forwards reach the plugin only if the host activity calls them from its own lifecycle
     * methods. The plugin's onCreate was already sent through initU9Activity.
     */
    public void U9_onResume()
    {
        MyLog.i("U9_onResume");
        U9GCPlugin.getInstance().onResume();
    }
    public void U9_onPause()
    {
        MyLog.i("U9_onPause");
        U9GCPlugin.getInstance().onPause();
    }
    public void U9_onStop()
    {
        MyLog.i("U9_onStop");
        U9GCPlugin.getInstance().onStop();
    }
    public void U9_onRestart()
    {
        MyLog.i("U9_onRestart");
        U9GCPlugin.getInstance().onRestart();
    }
    public void U9_onDestroy()
    {
        MyLog.i("U9_onDestroy");
        U9GCPlugin.getInstance().onDestroy();
    }
    /**
     * Passes the result straight to the plugin with no filtering by request code.
     */
    public void U9_onActivityResult(int requestCode, int resultCode, Intent data)
    {
        MyLog.i("U9_onActivityResult");
        U9GCPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Forwards the host's new intent as received, with no check on its contents.
     */
    public void U9_onNewIntent(Intent intent)
    {
        MyLog.i("U9_onNewIntent");
        U9GCPlugin.getInstance().onNewIntent(intent);
    }
    public void U9_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

    }
}
