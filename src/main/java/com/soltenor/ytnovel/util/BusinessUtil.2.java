package com.soltenor.ytnovel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBuyCoinList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HfAPayUtil;
import com.soltenor.ytnovel.asynctask.HfWPayUtil;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelCoinPrice;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.model.ModelVipPrice;
import com.soltenor.ytnovel.qqpays.QQPayUtil;
import com.soltenor.ytnovel.wxpay.WXPayUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for sharing to WeChat, picking a text file's charset, and showing the coin and
 * VIP payment dialogs. Several values come from online config with a built-in default when the
 * config value is empty.
 */
public class BusinessUtil {

    /**
     * Shares to a WeChat chat. A book becomes a link card with its cover, a short share becomes a
     * link to the recommend page, and anything else is sent as plain text.
     */
    public static void shareToWeiXin(final Activity activity, ModelShareContent shareContent){
        if(!GlobalManager.getInstance().getWxapi().isWXAppInstalled()){
            MethodsUtil.showToast("您还没有安装微信");
            return;
        }
        WXMediaMessage wxMediaMessage;
        if(shareContent.getBook() != null){
            final ModelBook book = shareContent.getBook();
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = "https://m.novelsite.example/list.php?id=" + book.getBookId();
            wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.mediaObject = wxWebpageObject;
            wxMediaMessage.description = "作者: " + book.getAuthor();
            if(LocalNovelDao.getInstance().isMyBook(book.getBookId())){
                wxMediaMessage.description += "\n这是我写的作品，推给你看看";
            }else{
                wxMediaMessage.description += "\n我正在阅读这部作品，推给你看看";
            }
            wxMediaMessage.title = "《" + book.getBookName() + "》";
            Bitmap bitmap = null;
            String bookCover = book.getBookCover();
            if(bookCover != null && bookCover.length() != 0){
                // The cached cover is looked up by the cover URL's hashCode. If the file is
                // missing or fails to decode, decodeFile leaves the bitmap null and the bundled
                // default cover is used.
                String dstPath = ConstantsUtil.IMAGE_CACHE_DIR + bookCover.hashCode() + ".jpg";
                if(new File(dstPath).exists()){
                    bitmap = BitmapFactory.decodeFile(dstPath);
                }
            }
            if(bitmap == null){
                bitmap = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.default_cover4);
            }
            wxMediaMessage.setThumbImage(bitmap);
        }else if(shareContent.isShareShort()){
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = BusinessUtil.getWriteNovelRecommendUrl();
            wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.mediaObject = wxWebpageObject;
            wxMediaMessage.title = shareContent.getTitle();
            wxMediaMessage.description = shareContent.getContent();
            wxMediaMessage.setThumbImage(BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.logo_share));
        }else{
            WXTextObject wxTextObject = new WXTextObject();
            wxTextObject.text = shareContent.getContent();
            wxMediaMessage = new WXMediaMessage(wxTextObject);
            wxMediaMessage.mediaObject = wxTextObject;
            wxMediaMessage.description = "云吞小说";
        }
        // The transaction only has to tag this request, so the current time in milliseconds is
        // used.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        // WXSceneSession sends to a chat; shareToWeiXinLine uses WXSceneTimeline instead.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = wxMediaMessage;
        GlobalManager.getInstance().getWxapi().sendReq(req);
        MethodsUtil.showToast("正在跳转到微信...");
    }

    /**
     * Same three branches as shareToWeiXin, but posted to the WeChat timeline. The book title and
     * author are joined into one title here.
     */
    public static void shareToWeiXinLine(final Activity activity, ModelShareContent shareContent){
        if(!GlobalManager.getInstance().getWxapi().isWXAppInstalled()){
            MethodsUtil.showToast("您还没有安装微信");
            return;
        }
        WXMediaMessage wxMediaMessage;
        if(shareContent.getBook() != null){
            ModelBook book = shareContent.getBook();
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = "https://m.novelsite.example/list.php?id=" + book.getBookId();
            wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.mediaObject = wxWebpageObject;
            wxMediaMessage.description = "阅听文学";
            wxMediaMessage.title = "《" + book.getBookName() + "》 作者: " + book.getAuthor();
            Bitmap bitmap = null;
            String bookCover = book.getBookCover();
            if(bookCover != null && bookCover.length() != 0){
                String dstPath = ConstantsUtil.IMAGE_CACHE_DIR + bookCover.hashCode() + ".jpg";
                if(new File(dstPath).exists()){
                    bitmap = BitmapFactory.decodeFile(dstPath);
                }
            }
            if(bitmap == null){
                bitmap = BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.default_cover4);
            }
            wxMediaMessage.setThumbImage(bitmap);
        }else if(shareContent.isShareShort()){
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = BusinessUtil.getWriteNovelRecommendUrl();
            wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.mediaObject = wxWebpageObject;
            wxMediaMessage.description = shareContent.getWxLineContent();
            wxMediaMessage.title = shareContent.getWxLineContent();
            wxMediaMessage.setThumbImage(BitmapFactory.decodeResource(MyApp.mInstance.getResources(), R.drawable.logo));
        }else{
            WXTextObject wxTextObject = new WXTextObject();
            wxTextObject.text = shareContent.getContent();
            wxMediaMessage = new WXMediaMessage(wxTextObject);
            wxMediaMessage.mediaObject = wxTextObject;
            wxMediaMessage.description = "云吞小说";
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.message = wxMediaMessage;
        GlobalManager.getInstance().getWxapi().sendReq(req);
        MethodsUtil.showToast("正在跳转到微信...");
    }

    /**
     * An online config value overrides the built-in download link; an empty value falls back to
     * it.
     */
    public static String getTxtReaderDownloadUrl(){
        String link = OnlineConfigManager.getConfigParams(MyApp.mInstance, "txtreader");
        if(link.length() == 0){
            link = "http://download.novelsite.example/txtreader.apk";
        }
        return link;
    }

    /**
     * Returns only "UTF-8", "UTF-16" or "GBK", never the detector's own charset name.
     */
    public static String getEncoding(String filePath) throws IOException {
        File file = new File(filePath);
        FileInputStream inputStream = new FileInputStream(file);
        int available = inputStream.available();
        // For files over 1024 bytes, the first 1024 bytes are copied to charset.txt in the app's
        // private "charset" dir. Detection then runs on that copy, which each call overwrites.
        if(available > 1024){
            byte[] buffer = new byte[1024];
            inputStream.read(buffer);
            File dir = MyApp.mInstance.getDir("charset", Context.MODE_PRIVATE);
            String absolutePath = dir.getAbsolutePath() + "/charset.txt";
            FileOutputStream fileOutputStream = new FileOutputStream(absolutePath);
            fileOutputStream.write(buffer);
            fileOutputStream.close();
            file = new File(absolutePath);
        }
        // 大文件，先取出前面的1024进行判断
        CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
        detector.add(new ParsingDetector(false));
        detector.add(JChardetFacade.getInstance());
        detector.add(ASCIIDetector.getInstance());
        detector.add(UnicodeDetector.getInstance());
        Charset charset = detector.detectCodepage(file.toURI().toURL());
        String charsetName;
        // The UTF-8 match ignores case. windows-1252 and utf-16be map to "UTF-16". A null result
        // or any other name falls back to "GBK".
        if(charset != null && charset.name() != null && charset.name().toUpperCase().equals("UTF-8")){
            charsetName = "UTF-8";
        }else{
            if(charset != null && charset.name() != null && (charset.name().toLowerCase().equals("windows-1252") || charset.name().toLowerCase().equals("utf-16be"))){
                charsetName = "UTF-16";
            }else{
                charsetName = "GBK";
            }
        }
        inputStream.close();
        return charsetName;
    }

    /**
     * Buying coins needs a logged-in user; without one the login prompt is shown instead.
     */
    public static void showBuyCoinDialog(final ActivityFrame activity){
        if(AccountManager.getInstance().getUserInfo() == null){
            AccountManager.promptLogin(activity);
            return;
        }
        // The config string holds "money,coin" pairs separated by ';'. Each pair must be two
        // integers, or parsing throws. In the default, "30,3150" means 30 money for 3150 coins.
        String coinPrice = OnlineConfigManager.getConfigParams(activity, "coinPrice");
        if(coinPrice.length() == 0){
            coinPrice = "1,100;5,510;10,1030;30,3150;50,5300;100,10800";
        }
        final ArrayList<ModelCoinPrice> coinArray = new ArrayList<ModelCoinPrice>();
        String[] prices = coinPrice.split(";");
        for(String price : prices){
            String[] p = price.split(",");
            ModelCoinPrice coinPrice1 = new ModelCoinPrice();
            coinPrice1.setMoney(Integer.valueOf(p[0]));
            coinPrice1.setCoin(Integer.valueOf(p[1]));
            coinArray.add(coinPrice1);
        }
        // A config such as ";" splits into no entries, which ends up here.
        if(coinArray.size() == 0){
            MethodsUtil.showToast("暂不支持充值");
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_buy_coin, null);
        // The dialog is the screen width minus 40dp. For example, 1080px at density 3.0 gives 1080
        // - 120 = 960px.
        int maxWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        ListView listView = (ListView) view.findViewById(R.id.listView);
        final AdapterBuyCoinList adapter = new AdapterBuyCoinList(coinArray, activity);
        // With more than three options the fourth is preselected ("30,3150" in the default list);
        // otherwise the first one is.
        if(coinArray.size() > 3){
            adapter.setCurCoin(coinArray.get(3));
        }else{
            adapter.setCurCoin(coinArray.get(0));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurCoin(coinArray.get(position));
                adapter.notifyDataSetChanged();
            }
        });
        Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
        buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
        Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The second button dismisses this dialog and opens the pay-way dialog for the selected
        // entry.
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ModelCoinPrice curCoin = adapter.getCurCoin();
                showPayWayDialog(activity, curCoin);
            }
        });
        dialog.show();
    }

    /**
     * Pay-way dialog for a VIP purchase. Needs a bound account, and the vote-gift labels are
     * always hidden here.
     */
    public static void showVipPayWayDialog(final ActivityFrame activity, final int otherId, final ModelVipPrice vipPrice, final int type, final String typeStr){
        if(!isBindAccount()){
            AccountManager.promptLogin(activity);
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_select_pay_way, null);
        int maxWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        TextView tvApSend = (TextView) view.findViewById(R.id.tvApSend);
        TextView tvWxSend = (TextView) view.findViewById(R.id.tvWxSend);
        TextView tvWxSend1 = (TextView) view.findViewById(R.id.tvWxSend1);
        TextView tvQqSend = (TextView) view.findViewById(R.id.tvQqSend);
        tvApSend.setVisibility(View.GONE);
        tvWxSend.setVisibility(View.GONE);
        tvWxSend1.setVisibility(View.GONE);
        tvQqSend.setVisibility(View.GONE);
        view.findViewById(R.id.rlAliPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The discount price string is multiplied by 100 and truncated to an int, so
                // "12.5" gives 1250. A non-numeric price throws NumberFormatException.
                int price = (int) (Double.valueOf(vipPrice.getDiscountPrice()) * 100);
                HfAPayUtil.pay(activity, type, price + "", otherId);
            }
        });
        view.findViewById(R.id.rlWxPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = (int) (Double.valueOf(vipPrice.getDiscountPrice()) * 100);
                HfWPayUtil.pay(typeStr, activity, type, price + "", otherId);
            }
        });
        view.findViewById(R.id.rlWxPay1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = (int) (Double.valueOf(vipPrice.getDiscountPrice()) * 100);
                WXPayUtil.pay(typeStr, activity, type, price + "", otherId);
            }
        });
        view.findViewById(R.id.rlQqPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = (int) (Double.valueOf(vipPrice.getDiscountPrice()) * 100);
                QQPayUtil.getInstance().pay(activity, type, price + "", otherId);
            }
        });
        // Only the exact value "1" hides the rlWxPay row.
        String hideHfPay = OnlineConfigManager.getConfigParams(MyApp.mInstance, "hideHfWPay");
        if(hideHfPay.equals("1")){
            view.findViewById(R.id.rlWxPay).setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Pay-way dialog for buying coins. Every payment call passes type 0 and otherId 0, with the
     * amount as money * 100 in a string, so money 30 gives "3000".
     */
    public static void showPayWayDialog(final ActivityFrame activity, final ModelCoinPrice coinPrice){
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View view = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_select_pay_way, null);
        int maxWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        TextView tvApSend = (TextView) view.findViewById(R.id.tvApSend);
        TextView tvWxSend = (TextView) view.findViewById(R.id.tvWxSend);
        TextView tvWxSend1 = (TextView) view.findViewById(R.id.tvWxSend1);
        TextView tvQqSend = (TextView) view.findViewById(R.id.tvQqSend);
        // Vote-gift labels appear only for a bound account whose entry gives at least 150 bonus
        // coins.
        if(!BusinessUtil.isBindAccount() || coinPrice.getSendCoin() < 150){
            tvApSend.setVisibility(View.GONE);
            tvWxSend.setVisibility(View.GONE);
            tvWxSend1.setVisibility(View.GONE);
            tvQqSend.setVisibility(View.GONE);
        }else{
            //赠点赞票
            int sendVoteCount = coinPrice.getSendCoin() / 75 * 2;
            sendVoteCount = sendVoteCount / 2;
            tvApSend.setText("送点赞票 " + sendVoteCount + " 张");
            tvWxSend.setText("送点赞票 " + sendVoteCount + " 张");
            tvWxSend1.setText("送点赞票 " + sendVoteCount + " 张");
            tvQqSend.setText("送点赞票 " + sendVoteCount + " 张");
            tvApSend.setVisibility(View.VISIBLE);
            tvWxSend.setVisibility(View.VISIBLE);
            tvQqSend.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.rlAliPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = coinPrice.getMoney();
                HfAPayUtil.pay(activity, 0, price * 100 + "", 0);
            }
        });
        view.findViewById(R.id.rlWxPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = coinPrice.getMoney();
                HfWPayUtil.pay("购买阅币", activity, 0, price * 100 + "", 0);
            }
        });
        view.findViewById(R.id.rlWxPay1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = coinPrice.getMoney();
                WXPayUtil.pay("购买阅币", activity, 0, price * 100 + "", 0);
            }
        });
        view.findViewById(R.id.rlQqPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int price = coinPrice.getMoney();
                QQPayUtil.getInstance().pay(activity, 0, price * 100 + "", 0);
            }
        });
        // rlWxPay is hidden only when hideHfWPay is exactly "1", while the QQ row shows only when
        // qqPay is exactly "1". An empty or missing value therefore keeps rlWxPay but hides QQ.
        String hideHfPay = OnlineConfigManager.getConfigParams(MyApp.mInstance, "hideHfWPay");
        if(hideHfPay.equals("1")){
            view.findViewById(R.id.rlWxPay).setVisibility(View.GONE);
        }
        String qqPay = OnlineConfigManager.getConfigParams(MyApp.mInstance, "qqPay");
        if(!qqPay.equals("1")){
            view.findViewById(R.id.rlQqPay).setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Returns 70000 when the config value is empty. A non-numeric value throws
     * NumberFormatException.
     */
    public static int getVipStart(){
        String vipStart = OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipStart");
        if(vipStart.length() == 0){
            return 70000;
        }else{
            return Integer.valueOf(vipStart);
        }
    }

    /**
     * The last ActivityFrame in the global list counts as the top one; returns null when the list
     * is empty.
     */
    public static ActivityFrame getTopActivity(){
        List<ActivityFrame> activitys = GlobalManager.getInstance().getActivitys();
        if(activitys.size() == 0){
            return null;
        }else{
            return activitys.get(activitys.size() - 1);
        }
    }

    /**
     * Public mutable list; callers add and remove entries, and the last entry is treated as the
     * top.
     */
    public static List<Activity> fragmentActivitys = new ArrayList<Activity>();

    public static Activity getTopActivity1(){
        if(fragmentActivitys.size() == 0){
            return null;
        }else{
            return fragmentActivitys.get(fragmentActivitys.size() - 1);
        }
    }

    /**
     * Returns the entry just below the top, or null when fewer than two are present.
     */
    public static ActivityFrame getSecondTopActivity(){
        List<ActivityFrame> activitys = GlobalManager.getInstance().getActivitys();
        if(activitys.size() < 2){
            return null;
        }else{
            return activitys.get(activitys.size() - 2);
        }
    }

    /**
     * A bound account means exactly that user info is present.
     */
    public static boolean isBindAccount(){
        if(AccountManager.getInstance().getUserInfo() == null){
            return false;
        }else{
            return true;
        }
    }
}
