/*
 * Runs an Alipay purchase. pay shows a progress dialog and asks the server for a prepay string
 * through HttpGetPrePayIdAli. It turns that string into the order string with
 * BusinessUtil.encodeKey and Base64 decoding, then runs the SDK's blocking PayTask on a new
 * thread. The SDK result comes back through the static Handler as an SDK_PAY_FLAG message, and
 * handlePayResult turns its status into a toast. On success it asks for the coin count again a
 * second later.
 */
package com.soltenor.ytnovel.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.Result;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.asynctask.HttpGetPrePayIdAli;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;

public class PayUtil {
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, and
	 * the result toasts and the coin refresh run on that thread.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			handlePayResult(msg);
		};
	};


	/**
	 * 支付宝下单
	 * @param activity
	 * @param type
	 * @param body
	 * @param totalFee
	 */
	public static void pay(final ActivityFrame activity,int type,String body,int totalFee) {
		activity.showProgressDialog("正在请求数据",null);
		HttpGetPrePayIdAli.runTask(type,totalFee,body,new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			// Left empty; only the two-argument overload below acts on the prepay string.
			@Override
			public void responseSuccess(String value) {
			
			}
			
			@Override
			public void responseSuccess(final String prepayId,
					HttpRequestBaseTask<String> completedTask) {
				activity.dismissProgressDialog();
				// A null or empty prepay string stops the flow with a toast, and no payment thread
				// is started.
				if (prepayId == null || prepayId.length() == 0) {
					MethodsUtil.showToast("系统错误,请稍候再试");
					return ;
				}
				Runnable payRunnable = new Runnable() {  
		            @Override  
		            public void run() {
		            	String key = BusinessUtil.encodeKey(prepayId, 10);
		            	
		            	// If decoding fails, the exception is only printed and key keeps the
		            	// encodeKey output, which is then passed to the SDK as it is.
		            	try {
							key = new String(Base64.decode(key, Base64.DEFAULT),"utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
		                PayTask alipay = new PayTask(activity);  
		                // PayTask.pay blocks until the user finishes, which is why it runs on
		                // payThread and hands its result to the handler.
		                String result = alipay.pay(key, true);  
		                  
		                Message msg = new Message();  
		                msg.what = SDK_PAY_FLAG;  
		                msg.obj = result;  
		                // The result is handled 500 ms later on the handler's thread.
		                mHandler.sendMessageDelayed(msg,500);
		            } 
		        };  
		          
		        Thread payThread = new Thread(payRunnable);  
		        payThread.start();  
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failed,
					Object completedTask) {
				activity.dismissProgressDialog();
			}
			
			@Override
			public void responseException(Exception e,
					Object completedTask) {
				activity.dismissProgressDialog();
			}
		});
	}
	
	public static void handlePayResult(Message msg){
		switch (msg.what) {
		case SDK_PAY_FLAG: {  
            Result resultObj = new Result((String) msg.obj);  
            String resultStatus = resultObj.getResultStatus();
            
          //判断resultStatus 为9000则代表支付成功  
            if (TextUtils.equals(resultStatus, "9000")) {                  
            	MethodsUtil.showToast("购买成功");
            	// Waits 1000 ms after a success before asking for the coin count again.
            	mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						HttpGetCoinCount.runTask(true, null);
						
					}
				}, 1000);
            } else {  
                // "8000"代表支付结果还在等待确认
                if (TextUtils.equals(resultStatus, "8000")) {  
                    Toast.makeText(MyApp.mInstance, "支付结果确认中",  
                            Toast.LENGTH_SHORT).show();  
  
                } else {  
                    // 其他值判断为支付失败
                    Toast.makeText(MyApp.mInstance, "支付失败",  
                            Toast.LENGTH_SHORT).show();
                }  
            }  
            break;  
        }
        case SDK_CHECK_FLAG: {  
            Toast.makeText(MyApp.mInstance, "检查结果为：" + msg.obj,  
                    Toast.LENGTH_SHORT).show();  
            break;  
        }  
        default:
        	  break; 
		}
	}
    
}
