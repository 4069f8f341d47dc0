/*
 * Integer codes for SDK callback events. Account events such as init, login, logout, switch, user
 * center, exit, binding and register use 10001 to 10023. Payment results use a separate range from
 * 20001 to 20005, so a code's thousands range shows which group it belongs to.
 */
package com.obreno.u9gcplugin.constants;

public class U9GCCallbackConstants {

	/**
	 * 初始化
	 */
	public static final int CALLBACK_INIT_SUCCESS = 10001;
	public static final int CALLBACK_INIT_FAIL = 10002;
	/**
	 * 登陆
	 */
	public static final int CALLBACK_LOGIN_SUCCESS = 10003;
	/**
	 * Login has four non-success outcomes (timeout, cancel, fail, not useful), numbered 10004 to
	 * 10007 right after the success code.
	 */
	public static final int CALLBACK_LOGIN_TIMEOUT = 10004;
	public static final int CALLBACK_LOGIN_CANCEL = 10005;
	public static final int CALLBACK_LOGIN_FAIL = 10006;
	public static final int CALLBACK_LOGIN_NOT_USEFUL = 10007;
	/**
	 * 登出
	 */
	public static final int CALLBACK_LOGOUT_SUCCESS = 10008;
	public static final int CALLBACK_LOGOUT_FAIL = 10009;

	/**
	 * 切换
	 */
	public static final int CALLBACK_ACCOUNT_SWITCH_SUCCESS = 10010;
	public static final int CALLBACK_ACCOUNT_SWITCH_FAIL = 10011;
	/**
	 * 用户中心
	 */
	public static final int CALLBACK_USERCENTER_IN = 10012; // 用户中心弹框子窗口开启事件
	public static final int CALLBACK_USERCENTER_OUT = 10013; // 用户中心弹框子窗口关闭事件
	/**
	 * 退出游戏
	 */
	public static final int CALLBACK_EXIT_GAME_CHANNEL = 10014; // 渠道弹出退出窗口并且点击退出
	public static final int CALLBACK_EXIT_GAME_SELF = 10015; // 游戏内退出窗口并且默认退出
	public static final int CALLBACK_EXIT_GAME_OTHER = 10016; // 游戏内退出窗口并且进行其他操作（跳转论坛、更多游戏）
	public static final int CALLBACK_360_ANTI_ADDICTION_QUERY = 10017; // 360使用防沉迷通过防沉迷确定退出（CP自行关闭游戏）
	public static final int CALLBACK_360_REAL_NAME_REGISTER = 10018;  // 360登陆后开始防沉迷实名注册回调
	public static final int CALLBACK_APPCHINA_OPENSHOP = 10019;  // 应用汇渠道登录进入游戏主界面后打开充值界面
	/**
	 * 账号绑定
	 */
	public static final int CALLBACK_ACCOUNT_BIND_PHONE = 10020; // 手机绑定回调
	public static final int CALLBACK_ACCOUNT_TEMP_TO_OFFICIAL = 10021; // 账号转正回调

	/**
	 * Register results are numbered after the binding codes rather than beside login, so the
	 * numbers follow declaration order, not topic.
	 */
	public static final int CALLBACK_REGISTER_SUCCESS = 10022; // 注册成功回调
	public static final int CALLBACK_REGISTER_FAIL = 10023; // 注册失败回调

	/*
	 * PAY CALLBACK
	 */
	public static final int CALLBACK_PAY_SUCCESS = 20001;
	/**
	 * Each payment outcome is one step above the previous one, so 20002 to 20005 are the four ways
	 * a payment can end without success.
	 */
	public static final int CALLBACK_PAY_FAIL = 20002;
	public static final int CALLBACK_PAY_CANCEL = 20003;
	public static final int CALLBACK_PAY_TIMEOUT = 20004;
	public static final int CALLBACK_PAY_OTHER = 20005;
}
