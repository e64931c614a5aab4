/*
 * Extends MangHuangJiApp with one channel's login, payment and sharing. onCreate sets up Weibo
 * authorization and sharing and the WeChat API, while InitSDK, LoginSDK and PaySDK drive the Dk
 * platform SDK and report results to the game as handler messages. Share requests arrive as
 * CHANNEL_CUSTOM_HANDLER messages and go to ShareWeibo or ShareWeixin. A Weibo share without a
 * valid token first starts authorization, and AuthListener resends the stored text once a valid
 * token is saved.
 */
package com.fenvitra.manghuangji;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvitra.manghuangji.util.DJLog;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.DkProCallbackListener;
import com.duoku.platform.entry.DkBaseUserInfo;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.dj.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.cs.lib.CrazySpriteView;

public class MangHuangJiAppDJ extends MangHuangJiApp implements IWeiboHandler.Response{
	private final static String TAG = MangHuangJiAppDJ.class.getCanonicalName();	
	/**
	 * Returned unchanged by GetPlatformID, GetPlatformParam1 and GetPlatformParam2.
	 */
	private final static String mPlatformID = "6";
	private final static int mPlatformParam1 = 0;
	private final static int mPlatformParam2 = 0;

	/**
	 * Used both to create the WeChat API object and to register the app with it.
	 */
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    public IWXAPI api;
    
	/**
	 * arg1 values that HandleCustomMessage switches on.
	 */
	protected static final int SHARE_WEIBO = 1000;
	protected static final int SHARE_WEIXIN = 1001;  
	
	/**
	 * Read from AccessTokenKeeper in onCreate and replaced when authorization completes;
	 * ShareWeibo sends only while it holds a valid session.
	 */
	private Oauth2AccessToken mAccessToken;

    private WeiboAuth mWeiboAuth;
    
    /**
     * The latest text given to either share method; AuthListener reads it to resume a Weibo share
     * after authorization.
     */
    private String mWeiboShareMsg = null;
    
	/**
	 * Set in onCreate to the latest instance; the login callback reads user info through it.
	 */
	public static MangHuangJiAppDJ mhjdj = null;

    private IWeiboShareAPI  mWeiboShareAPI = null;
  
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mhjdj = this;
		
    	mWeiboAuth = new WeiboAuth(this,
				"YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write");

		mAccessToken = AccessTokenKeeper.readAccessToken(this);

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		// The download listener is registered only when the Weibo app is missing, and a cancelled
		// download shows a toast.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					Toast.makeText(mhj, "\t取消下载", Toast.LENGTH_SHORT).show();
				}
			});
		}

        // When rebuilt from saved state, the launch intent is passed to the share API so a pending
        // share result still reaches onResponse.
        if (savedInstanceState != null){
        	mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        
		// 注册第三方应用到微信
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);

        DJLog.d("test", "onCreate");

		// doOrderCheck is empty, so charge-center results are not acted on here; PaySDK hands this
		// listener to the payment call.
		mOnExitChargeCenterListener = new DkProCallbackListener.OnExitChargeCenterListener(){
			@Override
			public void doOrderCheck(boolean paid, String orderId) {}
		};
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
	
	private DkProCallbackListener.OnExitChargeCenterListener mOnExitChargeCenterListener;

	@Override
	protected void HandleCustomMessage(Message msg) {
		// CHANNEL_CUSTOM_HANDLER carries the text in obj and the target in arg1. Other arg1
		// values are ignored.
		if(CHANNEL_CUSTOM_HANDLER == msg.what){
			
			// obj must be a String, or this cast throws.
			String share_msg = (String) msg.obj;
			
			switch(msg.arg1){
			case SHARE_WEIBO:
				ShareWeibo(share_msg);
				break;
			case SHARE_WEIXIN:
				ShareWeixin(share_msg);				
				break;
			}			
		}
	}

	@Override
	protected void InitSDK(){
		if(!mEnableAutoLogin){
			if(mWaitNetDialog == null){
				mWaitNetDialog = ProgressDialog.show(mhj, "","正在连接登录服务器...",true);
				mWaitNetDialog.setCancelable(false);
			}
		}
		DkPlatformSettings appInfo = new DkPlatformSettings();
		appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		appInfo.setmAppid("YOUR_DUOKU_APP_ID");
		appInfo.setmAppkey("YOUR_DUOKU_APP_KEY");
		appInfo.setmOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
		// Landscape is set in the settings and then again on the instance after init.
		DkPlatform.getInstance().init(this.getApplicationContext(), appInfo);

		DkPlatform.getInstance().dkSetScreenOrientation(
				DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
		// A platform logout is reported to the game as CHANNEL_QUIT_LOGIN on handler.
		DkPlatform.getInstance().dkSetOnUserLogoutListener(
				new DkProCallbackListener.OnUserLogoutLister() {
					@Override
					public void onUserLogout() {
						Message msg = new Message();
						msg.what = CHANNEL_QUIT_LOGIN;
						handler.sendMessage(msg);
					}
				});

		// CHANNEL_SDK_INIT_SUCCESS is posted only after init has been called.
		Message msg = handler.obtainMessage(CHANNEL_SDK_INIT_SUCCESS);
		handler.sendMessage(msg);	
	}

	@Override
	protected void LoginSDK(){
		if(!isNetworkAvailable()){
			alertNewworkDisconnect();
		}else{
	        DkPlatform.getInstance().dkLogin(this, new DkProCallbackListener.OnLoginProcessListener() {
		        @Override
		        public void onLoginProcess(int resultCode) {
		        	Message msg = CrazySpriteView.handler.obtainMessage();
					switch (resultCode) {
						// Only result code 1021 counts as success; 1106 and every other code take
						// the same failure path.
						case 1021:
							DkBaseUserInfo info = DkPlatform
									.getInstance()
									.dkGetMyBaseInfo(
											mhjdj);
							// Session id and uid are joined with "@#(", so session "abc" and uid
							// 42 give "abc@#(42".
							mSid = "" + info.getSessionId() + "@#("
									+ info.getUid();
							// CHANNEL_LOGIN_COMPLETE reports success to the view, and any other result
							// clears mSid and sends CHANNEL_LOGIN_FAIL.
							msg.what = CHANNEL_LOGIN_COMPLETE;
							CrazySpriteView.handler.sendMessage(msg);
							break;
						case 1106:
							mSid = null;
							// 登录联运失败
							msg.what = CHANNEL_LOGIN_FAIL;
							CrazySpriteView.handler.sendMessage(msg);
							break;
						default:
							mSid = null;
							msg.what = CHANNEL_LOGIN_FAIL;
							CrazySpriteView.handler.sendMessage(msg);
							break;
					}
				}
			});
		}
	}
	
	@Override
	protected void PaySDK(String orderID, String customInfo, long uid, int waresId, int price, int amount) {
	    //参数依次为：金币渠道，商品名，充值id，充值金额，透传参数（订单号@#(自定义信息），回调
	    DkPlatform.getInstance().dkUniPayForCoin(this, 10, "金币", orderID, price, orderID + "@#(" + customInfo, mOnExitChargeCenterListener);
	}

	/**
	 * Does nothing for this channel.
	 */
	@Override
	protected void UserCenterSDK() {
	}

	/**
	 * No quit step is performed for this channel.
	 */
	@Override
	protected void QuitSDK() {
	}	

	@Override
	protected void onDestroy() {
		// The platform SDK's resources are released after the base class tears down.
		super.onDestroy();
		
		DkPlatform.getInstance().dkReleaseResource(this);
	}

	@Override
	public String GetPlatformID() {
		return MangHuangJiAppDJ.mPlatformID;
	}
	
	@Override
	public int GetPlatformParam1(){
		return mPlatformParam1;
	}
	
	@Override
	public int GetPlatformParam2(){
		return mPlatformParam2;
	}
	
	@Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, "分享失败，"+"Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
        }
    }	
	
    /**
     * 显示授权对话框
     */
    protected void AnthorizeWeibo() {
    	// Authorization starts only when no valid token is held; otherwise the call does nothing.
    	if(mAccessToken == null || mAccessToken.isSessionValid()==false)
    		mWeiboAuth.anthorize(new AuthListener());
    }
    
    /**
     * 微博授权监听器
     */
    class AuthListener implements WeiboAuthListener {

        /**
         * Parses the returned bundle into a token; a valid one is saved, announced and used at
         * once to share mWeiboShareMsg, while an invalid one shows the failure toast with any
         * returned code appended.
         */
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(
                		mhj,
                		mAccessToken);
                Toast.makeText(
                		mhj,
                		"授权成功", Toast.LENGTH_SHORT).show();
                
            	ShareWeibo(mWeiboShareMsg);
                
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(
                		mhj,
                		message, 
                		Toast.LENGTH_LONG)
                		.show();
            }
        }

        /**
         * Cancel and error only show a toast; the pending text stays in mWeiboShareMsg for the
         * next share call.
         */
        @Override
        public void onCancel() {
            Toast.makeText(
            		mhj,
            		"取消授权", Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(
            		mhj,
            		"Auth exception : " + e.getMessage(),
            		Toast.LENGTH_LONG)
            		.show();
        }
    }
    
	/**
	 * The text is stored first so the authorization path can resume with it. With a valid token it
	 * checks the client, registers the app and sends the text as a single text object, showing any
	 * WeiboShareException as a toast; without one it only starts authorization.
	 */
	protected void ShareWeibo(String ShareMessage) {
		mWeiboShareMsg = ShareMessage;

		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			try {
				// 1. 检查微博客户端环境是否正常
				if (mWeiboShareAPI.checkEnvironment(true)) {
					// 2. 注册第三方应用到微博客户端中
					mWeiboShareAPI.registerApp();

					if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
						// 3. 创建微博分享消息
						WeiboMessage weiboMessage = new WeiboMessage();
						TextObject shareObj = new TextObject();
						shareObj.text = mWeiboShareMsg;
						weiboMessage.mediaObject = shareObj;
						// 4. 发送微博消息
						SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
						// 用transaction唯一标识一个请求
						request.transaction = String.valueOf(System.currentTimeMillis());
						request.message = weiboMessage;

						mWeiboShareAPI.sendRequest(request);
					} else {
						Toast.makeText(this, "微博客户端不支持SDK分享,或微博客户端未安装,或微博客户端是非官方版本。",Toast.LENGTH_SHORT).show();
					}
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
				Toast.makeText(mhj, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			AnthorizeWeibo();
		} 
	}
    
	/**
	 * Returns before storing the text when WeChat is not installed; otherwise the text serves as
	 * both message body and description, and the request targets the timeline scene unless the
	 * client's API level is too low.
	 */
	protected void ShareWeixin(String ShareMessage) {

		// 检查手机或者模拟器是否安装了微信
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您没有安装微信客户端。", Toast.LENGTH_LONG).show();
			return;
		}

		// 初始化一个 WXTextObject 对象
		mWeiboShareMsg = ShareMessage;
		WXTextObject textObj = new WXTextObject();
		textObj.text = mWeiboShareMsg;

		// 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = mWeiboShareMsg;

		// 构造一个 Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis()); // transaction 字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		// 微信版本过低时发送到会话
		if (api.getWXAppSupportAPI() < 0x21020001) {
			req.scene = 0;
		}

		// 调用 api 接口，发送数据到微信
		api.sendReq(req);

	}

	/**
	 * Both getters return an empty string for this channel.
	 */
	public static String GetDeviceId() {
		return "";
	}

	public static String GetChannelId() {
		return "";
	}
}
