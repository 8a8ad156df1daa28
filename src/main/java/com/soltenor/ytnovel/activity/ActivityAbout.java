/*
 * Builds the About screen as a list of labelled rows, where each row is a ModelFunction carrying
 * its own click callback. The list view's item click looks up the row at the clicked position and
 * runs that callback, so each row's behaviour lives with the row. The version row counts rapid
 * taps; after ten of them, it stores a forced mode flag and restarts the main tab activity. The
 * update row asks the server for update info, rebuilds it as a JSON-backed ModelUpdateResponse,
 * and shows a dialog offering a direct download or an app-store install.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterGuangChangList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpCheckAppUpdate;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.downloadapps.DownloadApkManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NetworkManager;
import com.soltenor.ytnovel.model.ModelApp;
import com.soltenor.ytnovel.model.ModelAppUpdate;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelUpdateResponse;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PackageUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityAbout extends ActivityFrame{
    private ListView listView;
    private List<ModelFunction> functions;
    private AdapterGuangChangList adapter;
    private TextView tvPrompt1,tvPrompt2;
    //连续点击版本号计数
    private long firstClickLogoTime;
    /**
     * Number of taps inside the window opened by firstClickLogoTime; it is reset to 1 whenever
     * more than 5000 ms have passed since that first tap.
     */
    private int clickLogoCount;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_aboat);
    }

    @Override
    protected void initValues() {
        // The order of this list is the display order, and setListeners reads it by list position,
        // so rows must be added in the order they should appear.
        functions=new ArrayList<>();
        adapter=new AdapterGuangChangList(functions,mActivityFrame);

        ModelFunction f=new ModelFunction();
        // The label joins the version name and the channel id with a comma after the version
        // prefix.
        String str="当前版本:" + PackageUtil.getVerName( mActivityFrame )+","+GlobalManager.getInstance().getChannelId();
        f.setName(str);
        f.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                // The window is measured from the first tap, not the last one. Because
                // firstClickLogoTime starts at 0, the very first tap always opens a new window.
                // Taps 2 to 9 inside 5 s only increment the count, and a 10th tap before 5 s have
                // passed triggers the switch; a tap after 5 s restarts counting at 1.
                if(System.currentTimeMillis()-firstClickLogoTime>5000){
                    firstClickLogoTime=System.currentTimeMillis();
                    clickLogoCount=1;
                    return;
                }else{
                    clickLogoCount++;
                    if(clickLogoCount<10){
                        return;
                    }
                    //保存强制书城模式
                    PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("forceBook",true);
                    //重新启动程序
                    Intent intent=new Intent(mActivityFrame,ActivityMainTab.class);
                    // The flag is sent as a String extra ("true"), so the receiving activity has
                    // to read it as a string.
                    intent.putExtra("changeMode",true+"");
                    startActivity(intent);
                    // Closing this screen means Back from the restarted main tab does not return
                    // here.
                    finish();
                }
            }
        });
        functions.add(f);

        f=new ModelFunction();
        f.setName("检测新版本");
        f.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                checkUpdate( mActivityFrame );
            }
        });
        functions.add(f);
        f=new ModelFunction();
        f.setName("咨询QQ:10000000");
        f.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
            }
        });
        functions.add(f);

        f=new ModelFunction();
        f.setName("隐私政策");
        f.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                ModelWeb web=new ModelWeb();
                web.setTitle("隐私政策");
                web.setUrl("https://m.novel.example/pages/Html/yinsi/yinsiYt.html");
                Intent intent=new Intent(mActivityFrame,ActivityYinSi.class);
                intent.putExtra("web",web);
                startActivity(intent);
            }
        });
        functions.add(f);

        f=new ModelFunction();
        f.setName("服务协议");
        f.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                ModelWeb web = new ModelWeb();
                web.setTitle("服务协议");
                Intent intent=new Intent(mActivityFrame,ActivityYinSi.class);
                intent.putExtra("web",web);
                startActivity(intent);
            }
        });
        functions.add(f);

        f=new ModelFunction();
        f.setName("个人信息收集清单");
        f.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                startActivity(new Intent(mActivityFrame,ActivityPersonInfo.class));
            }
        });
        functions.add(f);

        f=new ModelFunction();
        f.setName("第三方信息共享清单");
        f.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                ModelWeb web=new ModelWeb();
                web.setTitle("第三方信息共享清单");
                Intent intent=new Intent(mActivityFrame,ActivityYinSi.class);
                intent.putExtra("web",web);
                startActivity(intent);
            }
        });
        functions.add(f);
    }

    @Override
    protected void initViews() {
        listView=findViewById( R.id.listView );
        tvPrompt1=findViewById( R.id.tvPrompt1 );
        tvPrompt2=findViewById( R.id.tvPrompt2 );
    }

    @Override
    protected void setValuesForViews() {
        // tvTitle and btnBack are inherited from ActivityFrame; the back button is made visible
        // only on this screen's header.
        tvTitle.setText( "关于" );
        btnBack.setVisibility( View.VISIBLE );
        // Both prompt lines take the currently selected theme colour.
        int color= BusinessUtil.getSelectedColor();
        tvPrompt1.setTextColor(color);
        tvPrompt2.setTextColor(color);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int position, long id) {
                // Rows whose listener is null are ignored when tapped.
                if(functions.get( position ).getListener()!=null)
                    functions.get( position ).getListener().onClicked();
            }
        } );
        findViewById( R.id.tvBeiAn ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // If no app can handle the view intent, startActivity throws; the error is printed
                // and nothing else happens.
                try{
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://beian.miit.gov.cn/");
                    intent.setData(content_url);
                    startActivity(intent);
                }catch( Exception e){
                    e.printStackTrace();
                }
            }
        } );
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {

    }

    private void checkUpdate(final Activity activity) {

        // In audit mode the check returns silently: no progress dialog and no toast.
        if( GlobalManager.getInstance().isAppAudit()){
            return;
        }

        // The progress dialog is dismissed by the two-argument success callback, the failure
        // callback and the exception callback, so each request ends with it closed.
        showProgressDialog("正在发送请求...",null);
        HttpRequestBaseTask.OnHttpRequestListener<ModelAppUpdate> listener=new HttpRequestBaseTask.OnHttpRequestListener<ModelAppUpdate>() {
            @Override
            public void responseSuccess( ModelAppUpdate response ) {

            }

            @Override
            public void responseSuccess(ModelAppUpdate updateInfo, HttpRequestBaseTask<ModelAppUpdate> request) {
                dismissProgressDialog();

                // A null result or hasUpate false both count as "no new version" and only show a
                // toast.
                if(updateInfo==null||(!updateInfo.isHasUpate())){
                    MethodsUtil.showToast("没发现新版本");
                }else{
                    //将更新信息转换为升级响应并显示出来
                    JSONObject JO;
                    // String.valueOf turns a null field into the text "null", so JSONObject.quote
                    // never receives null and always escapes the value. Both size and target_size
                    // come from the apk size, and every other field is a fixed value.
                    String str="{\"update\": \"Yes\",\"version\": "+JSONObject.quote(String.valueOf(updateInfo.getVersionName()))+",\"path\": "+JSONObject.quote(String.valueOf(updateInfo.getApkUrl()))+",\"origin\": \"\",\"update_log\": "+
                            JSONObject.quote(String.valueOf(updateInfo.getUpdateLog()))+",\"proto_ver\": \"1.4\",\"delta\": false,\"new_md5\": "+JSONObject.quote(String.valueOf(updateInfo.getMd5()))+",\"size\": "+JSONObject.quote(String.valueOf(updateInfo.getApkSize()))+
                            ",\"patch_md5\": \"\",\"target_size\": "+JSONObject.quote(String.valueOf(updateInfo.getApkSize()))+",\"display_ads\": false}";
                    try{
                            JO=new JSONObject(str);
                            ModelUpdateResponse response=new ModelUpdateResponse(JO);
                            // If parsing or the ModelUpdateResponse constructor throws, the error
                            // is printed and no dialog appears; the progress dialog has already
                            // been dismissed above.
                            showUpdateDialog(activity,response,updateInfo.getPackageName(),updateInfo.getAppstoreEnable());
                    }catch (Exception e){e.printStackTrace();}
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failedResult, Object tag) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        };
        HttpCheckAppUpdate.runTask( false,listener );
    }

    private void showUpdateDialog(final Activity activity , final ModelUpdateResponse response, final String packageName , int appstoreEnable){

         // The content view is added with an explicit width, so the dialog is not sized by the
         // layout alone.
         final Dialog dialog = new Dialog(activity, R.style.dialog_1);

             View dialogView = LayoutInflater.from( activity ).inflate(R.layout.umeng_update_dialog, null);
             // The width is the screen width minus 40 dp in pixels; for example, 1080 px at
             // density 3 gives 1080 - 120 = 960 px.
             int wdith = MethodsUtil.getScreenWidth()-(int)( 40*MethodsUtil.getScreenDensity() );
             dialog.addContentView(dialogView, new ViewGroup.LayoutParams( wdith, ViewGroup.LayoutParams.WRAP_CONTENT ));

             TextView contentTextView = (TextView)dialogView.findViewById(R.id.umeng_update_content);
             // The raw target_size string is the fallback when it is not a number.
             String strSize=response.target_size;
             try{
                // A byte count is shown in megabytes with two decimals; for example, "5242880"
                // becomes 5242880 / 1024 / 1024 = "5.00M".
                long lSize=Long.valueOf( response.target_size );
                strSize=String.format("%.2fM",lSize/1024.0/1024.0);
             }catch (Exception e){e.printStackTrace();}
             contentTextView.setText("最新版本:" + response.version+"\n"+"新版本大小:"+strSize  +"\n\n更新内容\n"+response.updateLog);
         Button button1 = (Button)dialogView.findViewById(R.id.umeng_update_id_ok);
         Button button2 = (Button)dialogView.findViewById(R.id.umeng_update_id_ok_appstore);
         Button button3 = (Button)dialogView.findViewById(R.id.umeng_update_id_cancel);
         ImageView wifiImageView = (ImageView)dialogView.findViewById(R.id.umeng_update_wifi_indicator);

         // On Wi-Fi the indicator is hidden; on any other network state it keeps its inflated
         // visibility.
         if (NetworkManager.getInstance( this ).networkState == NetworkManager.NetworkState.WIFI) {
             wifiImageView.setVisibility(View.GONE);
         }

             button3.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     dialog.dismiss();
                 }
             });

             // The download uses the server's apk path and the app's own name as the display name,
             // then closes the dialog.
             button1.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                          ModelApp modelApp=new ModelApp();
                          modelApp.setDownloadUrl(response.path);
                          modelApp.setName( getString( R.string.app_name ));
                          DownloadApkManager.getInstance().startDownloadApk(modelApp);
                     dialog.dismiss();
                 }
             });

             button2.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     try {
                                  if( packageName!=null&&packageName.length()>0)
                                           BusinessUtil.jumpToAppStore( mActivityFrame,packageName );
                                   else {
                                       Intent intent = new Intent(Intent.ACTION_VIEW);
                                       intent.setData(Uri.parse("market://details?id=" + MyApp.mInstance.getApplicationInfo().packageName));
                                       startActivity(intent);
                                   }

                         // This dismiss sits after the launch inside the try, so if no store can
                         // be opened the toast is shown and the dialog stays open.
                         dialog.dismiss();
                     }catch (Exception e){
                         MethodsUtil.showToast( "手机上没有找到应用商店" );
                     }

                 }
             });
         // When appstoreEnable is 0, the store button is removed and the download button is
         // restyled as the primary button with white text. Any other value keeps both buttons.
         if( appstoreEnable==0){
             button2.setVisibility( View.GONE);
             button1.setBackgroundResource(R.drawable.umeng_update_button_ok_bg_selector);
             button1.setTextColor(Color.parseColor("#FFFFFF"));
         }
         // Touching outside the dialog does not close it, so it closes through one of its buttons.
         dialog.setCanceledOnTouchOutside(false);
         dialog.show();
     }
}
