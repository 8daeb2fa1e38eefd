/*
 * Starts a Mi online payment when created, using the order id, custom parameter and amount from
 * the launching intent, and closes once the SDK reports back. finishPayProcess chooses a toast
 * through the handler by result code and then finishes. No activity result is set, so the caller
 * only learns that the activity ended.
 */
package com.dravalix.qumopaopao.mi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

public class PayActivity extends Activity implements OnPayProcessListener {
	
	/**
	 * Toasts use the application context so they survive the finish() that follows each message.
	 */
	private Handler handler = new Handler() {
	    @Override public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 10000:
	            Toast.makeText(getApplicationContext(), "购买成功", Toast.LENGTH_SHORT).show();
	            break;
	        case 20000:
	            Toast.makeText(getApplicationContext(), "取消购买", Toast.LENGTH_LONG).show();
	            break;
	        case 30000:
	            Toast.makeText(getApplicationContext(), "购买失败", Toast.LENGTH_LONG).show();
	            break;
	        case 40000:
	            Toast.makeText(getApplicationContext(), "正在执行，不要重复操作", Toast.LENGTH_LONG).show();
	            break;
	        case 50000:
	            Toast.makeText(getApplicationContext(), "您还没有登陆，请先登陆", Toast.LENGTH_LONG).show();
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
	    String orderID = getIntent().getStringExtra("orderID");
	    String customPara = getIntent().getStringExtra("customPara");
	    // A missing amount defaults to 0.
	    int miMoney = getIntent().getIntExtra("miMoney", 0);
	    Log.i("HC"," LoginActivity onCreate is run  2 ");
	    MiBuyInfoOnline mbi=new MiBuyInfoOnline();
	    mbi.setCpOrderId(orderID);//订单号唯一，不可重复！建议使用cp的计费流水号
        mbi.setCpUserInfo(customPara);//此参数在用户支付成功后会透传给CP的服务器
        mbi.setMiBi(miMoney);
        Log.i("HC"," LoginActivity onCreate is run  3 ");
        try
        {
        	// This activity is the listener, so the SDK reports the outcome through
        	// finishPayProcess.
        	MiCommplatform.getInstance().miUniPayOnline(this, mbi, this);
        	Log.i("HC"," LoginActivity onCreate is run  4 ");
	    } catch (Exception e) {
	        e.printStackTrace();
	        Log.i("HC"," LoginActivity onCreate is run  error ");
	        finish();
	    }
	}
	

	/**
	 * 回调结果，如果返回值为0表示购买成功
	 */
	@Override
	public void finishPayProcess(int code) {
		// -12 and -18004 share the cancel toast; codes not listed here get no toast but still
		// reach finish().
		if (code == 0) {
            handler.sendEmptyMessage(10000);
        } else if (code == -12 || code == -18004) {
            handler.sendEmptyMessage(20000);
        } else if (code == -18003) {
            handler.sendEmptyMessage(30000);
        } else if (code == -18006) {
            handler.sendEmptyMessage(40000);
        } else if (code == -102) {
            handler.sendEmptyMessage(50000);
        }
		finish();
	}
}
