/*
 * Hosts the Unity player and launches the update, login and payment screens as child activities,
 * each under its own request code. InitSDK configures and initialises the Mi SDK with the app
 * settings. onActivityResult handles only the login request: it packs the uid, session and status
 * into JSON and sends it to the Unity object PayObject. Results for update and payment are
 * ignored.
 */
package com.dravalix.qumopaopao.mi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.prinedor.exorcistrun.UpdataActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.PayMode;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * Request codes that tell onActivityResult which child activity returned; only the login code
	 * is checked.
	 */
	private static final int _updataCode = 111;
	private static final int _loginCode = 222;
	private static final int _payCode = 333;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the screen from dimming while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void DownloadInstall(String url)
	{
		Log.i("HC","DownloadInstall is run and url is "+url);
		Intent it = new Intent(MainActivity.this, UpdataActivity.class);
		it.putExtra("url", url);
		// The downloader uses this name as the request description and as the prefix of the
		// download title and the dialog message.
		it.putExtra("name", "小米跑跑");
		startActivityForResult(it, _updataCode);
	}
	
	public void InitSDK()
	{	
		Log.i("HC","InitSDK is run 1 ");
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(0); // placeholder app id
		appInfo.setAppKey("YOUR_APP_KEY");
		appInfo.setAppType(MiGameType.online); // 填OFFLINE为离线游戏, 填ONLINE为在线游戏
		appInfo.setPayMode(PayMode.custom); // 填DEFAULT为系统默认收费模式, 填CUSTOM为断网自定义收费模式, 只能在线游戏有效
		MiCommplatform.Init(this, appInfo);
		Log.i("HC","InitSDK is run 2 ");
	}
	
	public void OnLogin()
	{
		Log.i("HC", "OnLogin is run  1 ");
		Intent it = new Intent(MainActivity.this, LoginActivity.class);
		Log.i("HC", "OnLogin is run  2 ");
		startActivityForResult(it, _loginCode);
		Log.i("HC", "OnLogin is run  3 ");
	}
	
	public void OnPay(String orderID,String customPara,String miMoney)
	{
		Log.i("HC", "OnPay is run  1 ");
		Intent it = new Intent(MainActivity.this, PayActivity.class);
		it.putExtra("orderID", orderID);
		it.putExtra("customPara", customPara);
		// The amount is parsed here, so a non-numeric string throws NumberFormatException before
		// the payment activity starts; "60" is sent as the int 60.
		it.putExtra("miMoney",Integer.parseInt(miMoney));
		Log.i("HC", "OnPay is run  2 ");
		startActivityForResult(it, _payCode);
		Log.i("HC", "OnPay is run  3 ");
	}
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.i("HC", "onActivityResult is run  1 ");
    	if(_loginCode == requestCode)
    	{
    		// The status sent to Unity is the raw result code as text; for example,
    		// LoginActivity's result 2 gives {"status":"2"}.
    		String status = String.valueOf(resultCode);
    		if (resultCode == 0)
    		{
    			// Result 0 is also Activity.RESULT_CANCELED, which the platform returns with null
    			// data when LoginActivity closes without setting a result; in that case the bundle
    			// is null and nothing is sent to Unity.
    			Bundle bundle = data != null ? data.getExtras() : null;  
    			if(bundle!=null)
    			{
    				String uid = bundle.getString("uid");
    				String session = bundle.getString("session");
            		
            		Log.i("HC", "uid is "+uid);
            		Log.i("HC", "session is "+(session != null ? "set" : "null"));
            		try 
            		{
            			JSONObject jsonObject = new JSONObject();
            			jsonObject.put("uid",uid);
            			// JSONObject.put with a null value removes the key, so a null session
            			// leaves no session field in the message.
            			jsonObject.put("session",session);
            			jsonObject.put("status",status);
            			Log.i("HC", "JSONObject is built, status is "+status);
            			UnityPlayer.UnitySendMessage("PayObject", "SendXiaoMiLoginSuccessEvent", jsonObject.toString());
            			
            		}catch (JSONException e) {
            			Log.i("HC", "JSONObject is error at login");
            			e.printStackTrace();
            		}	
            	}
    		}
    		else
    		{
    			try 
        		{
        			JSONObject jsonObject = new JSONObject();
        			jsonObject.put("status",status);
        			Log.i("HC", "JSONObject is "+jsonObject.toString());
        			// Failures go to the same Unity method as successes, carrying only the status
        			// field.
        			UnityPlayer.UnitySendMessage("PayObject", "SendXiaoMiLoginSuccessEvent", jsonObject.toString());
        			
        		}catch (JSONException e) {
        			Log.i("HC", "JSONObject is error at login");
        			e.printStackTrace();
        		}	
    		}
    	}
    }
}
