/*
 * Runs the Mi game-center login as soon as the activity is created and turns the SDK's callback
 * code into an activity result for the caller. onCreate starts miLogin with this activity as the
 * listener. finishLoginProcess shows a toast through the handler, sets a result code (with uid and
 * session extras on success) and finishes. The handler only maps message numbers to toasts.
 */
package com.dravalix.qumopaopao.mi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class LoginActivity extends Activity implements OnLoginProcessListener {
	
	/**
	 * Maps each what value to a fixed toast using the application context, so a toast posted just
	 * before finish() still shows after the activity closes.
	 */
	private Handler handler = new Handler() {
	    @Override public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 10000:
	            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
	            break;
	        case 20000:
	            Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
	            break;
	        case 30000:
	            Toast.makeText(getApplicationContext(), "注销成功", Toast.LENGTH_SHORT).show();
	            break;
	        case 40000:
	            Toast.makeText(getApplicationContext(), "注销失败", Toast.LENGTH_SHORT).show();
	            break;
	        case 50000:
	            Toast.makeText(getApplicationContext(), "正在执行，不要重复操作", Toast.LENGTH_SHORT).show();
	            break;
	        default:
	            break;
	        }
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.i("HC"," LoginActivity onCreate is run  1 ");
	    MiCommplatform.getInstance().miLogin(this,this);
	    Log.i("HC"," LoginActivity onCreate is run  2 ");
	}

	/**
	 * Result codes passed back: SDK code 0 gives 0 with extras, -102 and any unlisted code give 1,
	 * -12 gives 2 with no toast, and -104 is passed through as -104.
	 */
	@Override
	public void finishLoginProcess(int code, MiAccountInfo account) {
		switch (code) {
		case 0: {
			 	handler.sendEmptyMessage(10000);
	            long uid = account.getUid(); // 获取用户的登陆后的 UID（即用户唯一标识）
	            Log.i("HC"," finishLoginProcess  uid is " + uid);
	            String session = account.getSessionId(); // 使用该值要联网去小米验证是否有效
	            Log.i("HC"," finishLoginProcess  session is " + (session != null ? "set" : "null"));
	    		Intent it = new Intent();
	            // The uid goes back as a string, so a uid of 12345 arrives as the extra "12345".
	            it.putExtra("uid", String.valueOf(uid));
	            it.putExtra("session", session);
	            setResult(code, it);
	            finish();
				break;
			}
			case -102: {
				 handler.sendEmptyMessage(20000); 
				 Intent it = new Intent();
				 setResult(1, it);
				 finish();
				 break;
			}
			case -12: {
				Intent it = new Intent();
				setResult(2, it);
				finish();
				break;
			}
			case -104: {
				 handler.sendEmptyMessage(30000);  
				 Intent it = new Intent();
				 setResult(-104, it);
				 finish();
				break;
			}
			// Only shows the toast; there is no finish() here, so the activity stays open.
			case -18006: {
				handler.sendEmptyMessage(50000);
				break;
			}
			default: 
				{
					handler.sendEmptyMessage(20000); 
					Intent it = new Intent();
					 setResult(1, it);
					 finish();
			    }
				break;
		}
	}
}
