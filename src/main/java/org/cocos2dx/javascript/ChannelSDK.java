/*
 * Bridges the Cocos2d-x JavaScript side and the native channel SDK, with every request and reply
 * carried as a JSON string keyed by an SDKAction number in "action". callCommonPlatform runs a
 * command later on the UI thread and replies only through callCommonPlatformCallback, while
 * callCommonPlatformRet and callCommonPlatformRetString answer on the caller's thread with an int
 * or a JSON string. Replies, including ad events raised through startCallback, are queued onto the
 * GL thread and handed to JSAdapter with this class's slash-form name. The shared instance holds
 * the activity, which initSDK must set before any command can run.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class ChannelSDK {
	/**
	 * Created on the first getInstance call; initSDK writes through this field, so getInstance
	 * must have run first.
	 */
	private static ChannelSDK instance = null;
	/**
	 * Set only by initSDK; while it is null, callCommonPlatform logs and returns without running
	 * the command.
	 */
	private Activity activity;
	private boolean admobLoadPlay = false;
	/**
	 * Read by requestAdStatus for type 1: true answers 1 and false answers 0.
	 */
	private boolean admobAdStatus = false;

	private ChannelSDK(){
	}
	public static ChannelSDK getInstance(){
		if(instance == null){
			instance = new ChannelSDK();
		}
		return instance;
	}

	/**
	 * Stores the activity on the shared instance. callCommonPlatform needs it to post work to the
	 * UI thread, and the ANDROID_GET_ASSETS branch needs it to open assets.
	 */
	public void initSDK(Activity ac) {
		instance.activity = ac;
	}
	/*
	*广告
	*/
	
	/**
	 * Called when an ad is closed.
	 */
	public void onAdClosed() {
		// Type 1 marks the ad source. Status 0 is sent on close and 3 in the other ad events here.
		startCallback(SDKAction.AD_VIDEO,0,1);
	}

	/**
	 * Called when an ad fails to load.
	 * @param errorCode
	 */
	public void onAdFailedToLoad(int errorCode) {
		// Clears the ready flag so a later type 1 status query returns 0, then reports status 3
		// with type 1 to JS.
		admobAdStatus = false ;
		startCallback(SDKAction.AD_VIDEO,3,1);
	}

	/**
	 * Called when an ad is opened.
	 */
	public void onAdOpened() {
	}

	/**
	 * Called when an ad has loaded.
	 */
	public void onAdLoaded() {
		startCallback(SDKAction.AD_VIDEO,3,1);
		admobAdStatus = false ;
	}

	/**
	 * Dispatches on the request's type. Type 1 only clears admobLoadPlay, 2 does nothing, and 4
	 * asks U9Activity to show its ad. Any other type, including a missing one that optInt reads as
	 * 0, gets an immediate status 3 callback.
	 */
	public void showAd(JSONObject data){
		int type = data.optInt("type");
		switch (type){
			case 1:
				admobLoadPlay = false;
				break;
			case 2:
				break;
			case 4:
				U9Activity.getInstance().U9ShowAd();
				break;
			default:
				startCallback(SDKAction.AD_VIDEO,3,1);
				break;
		}
	}

	/**
	 * Returns 1 when the ad for the given type is ready and 0 otherwise. Type 1 reads
	 * admobAdStatus, type 4 reads U9Activity.isAdOk, and every other type gives 0.
	 */
	public int requestAdStatus(JSONObject data){

		int type = data.optInt("type");
		switch (type){
			case 1:
                    if(admobAdStatus){
                        return 1;
                    }
                    return 0;
			case 4:
				if(U9Activity.isAdOk){
					return 1;
				}
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * Builds {action, status, type} and passes it to callCommonPlatformCallback, so (140100, 3, 1)
	 * becomes {"action":140100,"status":3,"type":1}. A JSON error is printed and the event is
	 * dropped.
	 */
	public static void startCallback(int action, int status,int type){
		try{
			JSONObject data =  new JSONObject();
			data.put("action",action);
			data.put("status",status);
			data.put("type",type);
			callCommonPlatformCallback(data.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private String getLocalString(int resId){
		return activity.getResources().getString(resId);
	}


	public Activity getActivity(){
		return activity;
	}

    /**
     * Turns the runtime class name into slash form, so org.cocos2dx.javascript.ChannelSDK becomes
     * org/cocos2dx/javascript/ChannelSDK, the form passed with every callback to JSAdapter.
     */
    public static String getMyClassName(){

        String name = getInstance().getClass().getName();

        name = name.replace('.','/');
        return name;
    }
	/**
	 * Returns at once and runs the dispatch later on the UI thread, so any result reaches JS only
	 * through callCommonPlatformCallback.
	 */
	public static void  callCommonPlatform(final String data){
		MyLog.i("ChannelSDK callCommonPlatform:" + data);
        if(getInstance().getActivity() == null){
            MyLog.i("============================================callCommonPlatform activity is null");
            return;
        }
		getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try{
                    // Parsing happens inside run, so malformed JSON is caught and printed below
                    // and nothing is sent back.
                    JSONObject obj = new JSONObject(data);
                    int actionId = obj.optInt("action");
                    switch(actionId){
                        case SDKAction.ID_LOGIN:{
                            int status = obj.optInt("status");
                            // Login and logout act only on status 2, while the other actions below
                            // act on status 1; any other status is ignored without a reply.
                            if(status == 2){
                                U9Activity.getInstance().U9Login();
                            }
                            break;
                        }
                        case SDKAction.ID_LOGOUT:{
                            int status = obj.optInt("status");
                            if(status == 2){

                                U9Activity.getInstance().U9Logout();
                            }
                            break;
                        }
                        case SDKAction.Pay:{
                            int status = obj.optInt("status");
                            if(status == 1){
                                // Unlike optString, getString throws when "info" is missing; the
                                // outer catch prints that and the payment is not started.
                                String payInfo = obj.getString("info");
                                U9Activity.getInstance().U9Pay(payInfo);
                            }
                            break;
                        }
                        case SDKAction.AD_VIDEO:{
                            ChannelSDK.getInstance().showAd(obj);
                            break;
                        }
                        case SDKAction.AD_VIDEO_LOAD:{
                            // Only status 4 starts a load, matching the type 4 that showAd and
                            // requestAdStatus route to U9Activity.
                            if(obj.optInt("status") == 4){
                                U9Activity.getInstance().U9LoadAd();
                            }
                            break;
                        }
                        // Having its own case keeps this action out of default: it is accepted
                        // with no work and no error reply.
                        case SDKAction.AD_VIDEO_INIT:{
                            break;
                        }
                        case SDKAction.GAME_LOG_ENTER_GAME:{
                            int status = obj.optInt("status");
                            if(status == 1){
                                U9Activity.getInstance().U9EnterGame(obj);
                            }
                            break;
                        }
                        case SDKAction.GAME_LOG_LEVEL_UP:{
                            int status = obj.optInt("status");
                            if(status == 1){
                                U9Activity.getInstance().U9LevelUp(obj);
                            }
                            break;
                        }
                        case SDKAction.GAME_QUIT:{
                            int status = obj.optInt("status");
                            if(status == 1){
                                U9Activity.getInstance().ObreNoQuit();
                            }
                            break;
                        }
                        case SDKAction.GAME_LOG_CREATE_ROLE:{
                            int status = obj.optInt("status");
                            if(status == 1){
                                U9Activity.getInstance().U9CreateRole(obj);
                            }
                            break;
                        }
                        case SDKAction.U9_BIND:{
                            int status = obj.optInt("status");
                            if(status == 1){
                                U9Activity.getInstance().U9BindPhone();
                            }
                            break;
                        }
                        case SDKAction.U9_INIT:{
                            int status = obj.optInt("status");
                            if(status == 1){
                                U9Activity.getInstance().U9Init();
                            }
                            break;
                        }
                        default:
                            // Unknown actions, U9_CENTER_CB among them, are echoed back with a
                            // "memo" field added, so {"action":1} returns with "memo":"SDKAction
                            // error!".
                            obj.put("memo","SDKAction error!");
                            callCommonPlatformCallback(obj.toString());
                            break;
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
	}
	/**
	 * Answers on the caller's thread. The two log actions return 1, AD_VIDEO_STATUS returns the ad
	 * readiness, and unknown actions or unparsable input leave -1.
	 */
	public static int  callCommonPlatformRet(final String data){
		MyLog.i("ChannelSDK callCommonPlatformRet:" + data);
		int ret = -1;
        try{
            JSONObject object = new JSONObject(data);
            int actionId = object.optInt("action");
            switch(actionId){

                case SDKAction.SDK_LOG:{
                    MyLog.i(object.optString("msg"));
                    ret = 1;
                    break;
                }
				case SDKAction.OPEN_SDK_LOG:{
					// Switches MyLog into debug mode; nothing in this class turns it back off.
					MyLog.setDebugMode(true);
					ret = 1;
					break;
				}
				case SDKAction.AD_VIDEO_STATUS:{
					ret = getInstance().requestAdStatus(object);
					break;
				}
			}

        }catch(Exception e){
            e.printStackTrace();
        }
		return ret;
	}

	/**
	 * Answers with JSON text on the caller's thread. Status starts at 0 and becomes 1 only when
	 * content or channel info was produced, so a caller checks it before reading "content".
	 */
	public static   String callCommonPlatformRetString(final String data){
		MyLog.i("ChannelSDK callCommonPlatformRetString:" + data);
		JSONObject ret = new JSONObject();
		try {

			ret.put("status",0);
			JSONObject object = new JSONObject(data);
			int actionId = object.optInt("action");
			switch (actionId) {
				case SDKAction.ANDROID_GET_FILE_STRING: {
					String path = object.optString("path");
					File iFile = new File(path);
					if (iFile.exists()) {
						InputStream in = new FileInputStream(iFile);
						// An empty file skips the read and leaves status 0 with no content; the
						// bytes read are decoded with the platform default charset.
						int size = in.available();
						if(size > 0){
							byte[] buffer = new byte[size];
							in.read(buffer);
							String result = new String(buffer);
							ret.put("status",1);
							ret.put("content",result);
						}
						in.close();
					}
					break;
				}
				case SDKAction.ANDROID_GET_ASSETS:{
					// This inner catch stops an asset that cannot be opened from reaching the
					// outer catch; either way the reply keeps status 0.
					try{
								InputStream in = ChannelSDK.getInstance().getActivity()
										.getAssets().open(object.optString("path"));
								int size = in.available();
								if(size > 0){
									byte[] buffer = new byte[size];
									in.read(buffer);
									String result = new String(buffer);
									ret.put("status",1);
									ret.put("content",result);
								}
								in.close();
					}catch(Exception e){
						e.printStackTrace();
					}


					break;
				}
				case SDKAction.U9_CHANNEL:{
					int status = object.optInt("status");
					if(status == 1){
						// On success the channel object itself replaces ret, with status 1 added,
						// so the reply carries whatever fields getChannelId supplies; a null
						// result leaves status 0.
						JSONObject channelInfo = U9Activity.getInstance().getChannelId();
						if(channelInfo != null){
							channelInfo.put("status",1);
							ret = channelInfo;
						}
					}
					break;
				}
			}


		}catch(Exception e){
			e.printStackTrace();
		}



		return ret.toString();
	
	}
	/**
	 * Delivers a JSON result to JS by queueing it on the Cocos2d-x GL thread; if that view does
	 * not exist yet, the result is only logged and is lost.
	 */
	public static void callCommonPlatformCallback(final String dataRet){
		GLSurfaceView surfaceView = Cocos2dxGLSurfaceView.getInstance();
		if ( surfaceView == null){
			MyLog.i("============================================callCommonPlatformCallback surfaceView is null");
		} else {
			surfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					MyLog.i("ChannelSDK callCommonPlatformCallback:" + dataRet);
					JSAdapter.nativeOnCommonPlatformResult(ChannelSDK.getMyClassName(), dataRet);
				}
			});
		}
	}


}
