package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpApplyTimeFree;
import com.soltenor.ytnovel.asynctask.HttpApplyVipDiscount;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDetailById;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

public class ActivityChapterList extends ActivityFrame {

    private ModelNovel mNovel;
    private List<ModelNovelChapter> chapters;
    private DrawerLayout drawerLayout;

    private HttpApplyVipDiscount mHttpApplyVipDiscount;
    private void startApplyVipDiscountRequest(String time, int discount, final Dialog d) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog only detaches the request. It may still complete,
                // but the identity checks below then drop its result.
                mHttpApplyVipDiscount = null;
            }
        });
        mHttpApplyVipDiscount = HttpApplyVipDiscount.runTask(discount, mNovel.getPublishId(), time, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                // Only the task currently stored in the field may update the UI. Both a cancelled
                // request (field nulled) and a replaced request (field reassigned) fall through
                // silently. isFinishing() keeps dialogs off an activity that is closing.
                if(mHttpApplyVipDiscount == task && !isFinishing()){
                    dismissProgressDialog();
                    // The apply dialog closes only on success. On failure or exception it stays
                    // open, so the user can change the choice and resend.
                    d.dismiss();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n设置成功\n", "知道了", null, true);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if(mHttpApplyVipDiscount == task && !isFinishing()){
                    dismissProgressDialog();
                    // A null or empty failure text shows no message; the progress dialog is still
                    // dismissed.
                    if(failed != null && failed.getValue() != null && failed.getValue().length() > 0)
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if(mHttpApplyVipDiscount == task && !isFinishing()){
                    dismissProgressDialog();
                    if(e != null){
                        // Only the exception's class name is shown, not its message.
                        String ex = "设置失败," + e.getClass();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ex, "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseSuccess(String result) {}
        });
    }

    private HttpApplyTimeFree mHttpApplyTimeFree;
    private void startApplyTimeFreeRequest() {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpApplyTimeFree = null;
            }
        });
        mHttpApplyTimeFree = HttpApplyTimeFree.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if(mHttpApplyTimeFree == task && !isFinishing()){
                    dismissProgressDialog();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", result, "知道了", null, true);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if(mHttpApplyTimeFree == task && !isFinishing()){
                    dismissProgressDialog();
                    if(failed != null && failed.getValue() != null && failed.getValue().length() > 0)
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if(mHttpApplyTimeFree == task && !isFinishing()){
                    dismissProgressDialog();
                    if(e != null){
                        String ex = "设置失败," + e.getClass();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ex, "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseSuccess(String result) {}
        });
    }

    private ModelBook mPublishBook;
    private HttpGetNovelDetailById mHttpGetNovelDetailById;
    private void getPublishBookDetail() {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetNovelDetailById = null;
            }
        });
        mHttpGetNovelDetailById = HttpGetNovelDetailById.runTask(mNovel.getPublishId(), true, new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>() {
            @Override
            public void responseSuccess(ModelBook result, HttpRequestBaseTask<ModelBook> task) {
                if(!isFinishing() && mHttpGetNovelDetailById == task){
                    // The result is stored before the share dialog opens, because showShareDialog
                    // runs right after and may read mPublishBook.
                    mPublishBook = result;
                    dismissProgressDialog();
                    showShareDialog(mActivityFrame);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if(!isFinishing() && mHttpGetNovelDetailById == task){
                    dismissProgressDialog();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n获取小说信息失败,请稍候再试\n", "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if(!isFinishing() && mHttpGetNovelDetailById == task){
                    dismissProgressDialog();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n获取小说信息失败,请稍候再试\n", "知道了", null, true);
                }
            }

            @Override
            public void responseSuccess(ModelBook result) {}
        });
    }

    private void showApplyVipDiscountDialog() {
        final Dialog d = new Dialog(mActivityFrame, R.style.dialog_1);
        final View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_apply_vip_discount, null);
        // The dialog is 40 dp narrower than the screen. At density 3 on a 1080 px screen that is
        // 1080 - 120 = 960 px.
        int width = MethodsUtil.getScreenWidth() - ((int)(40 * MethodsUtil.getScreenDensity()));
        d.addContentView(v, new android.view.ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside does not close this dialog, so the chosen discount and date are not
        // lost by a stray tap. The other dialogs here allow it.
        d.setCanceledOnTouchOutside(false);
        final TextView mTvTitle = v.findViewById(R.id.tvTitle);
        mTvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        final TextView mTv8 = v.findViewById(R.id.tv8);
        mTv8.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
        mTv8.setSelected(true);
        final TextView mTv7 = v.findViewById(R.id.tv7);
        mTv7.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
        final TextView mTv6 = v.findViewById(R.id.tv6);
        mTv6.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);

        mTv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTv8.setSelected(true);
                mTv7.setSelected(false);
                mTv6.setSelected(false);
            }
        });
        mTv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTv8.setSelected(false);
                mTv7.setSelected(true);
                mTv6.setSelected(false);
            }
        });
        mTv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTv8.setSelected(false);
                mTv7.setSelected(false);
                mTv6.setSelected(true);
            }
        });

        final DatePicker datePic = v.findViewById(R.id.datePic);
        try {
            Calendar c = Calendar.getInstance();
            // The product is computed in int before being added to the long: 8 days is 691,200,000
            // ms, under Integer.MAX_VALUE, but 25 days or more would wrap to a negative value. If
            // setMinDate throws, the exception is printed and the picker keeps no lower bound.
            long minDateInMillis = c.getTimeInMillis() + 1000 * 60 * 60 * 24 * 8; //时间设置为8天后
            datePic.setMinDate(minDateInMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Button mButtonTwo = v.findViewById(R.id.buttonTwo);
        mButtonTwo.setTextColor(BusinessUtil.getSelectedColor());
        mButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 8 is the fallback if nothing is selected. tv8 starts selected, and each click
                // handler keeps exactly one option selected.
                int discount = 8;
                if(mTv8.isSelected()){
                    discount = 8;
                }else if(mTv7.isSelected()){
                    discount = 7;
                }else if(mTv6.isSelected()){
                    discount = 6;
                }

                // DatePicker months are 0-based, hence +1. Fields are zero-padded to 4-2-2 digits,
                // so a month index of 0 gives "01".
                String time = String.format("%04d-%02d-%02d", datePic.getYear(), (datePic.getMonth() + 1), datePic.getDayOfMonth());
                startApplyVipDiscountRequest(time, discount, d);
            }
        });
        final Button mButtonOne = v.findViewById(R.id.buttonOne);
        mButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    private void showSelectChapterTypeDialog() {
        final Dialog d = new Dialog(mActivityFrame, R.style.dialog_1);
        final View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_select_chapter_type, null);
        int width = MethodsUtil.getScreenWidth() - ((int)(40 * MethodsUtil.getScreenDensity()));
        d.addContentView(v, new android.view.ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCanceledOnTouchOutside(true);
        final TextView mTvTitle = v.findViewById(R.id.tvTitle);
        mTvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        View mFlMain = v.findViewById(R.id.flMainChapter);
        View mFlNotice = v.findViewById(R.id.flNoticeChapter);
        mFlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityEditChapterDetail.class);
                intent.putExtra("novel", mNovel);
                // Type 0 is a regular chapter and type 1 a notice chapter;
                // ActivityEditChapterDetail receives the novel together with this type.
                intent.putExtra("type", 0);
                startActivity(intent);
                d.dismiss();
                // The drawer is closed 100 ms later through the handler rather than inline, after
                // the editor activity has been started and this dialog dismissed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawers();
                    }
                }, 100);
            }
        });
        mFlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice type goes through a confirmation first because, as the prompt states,
                // a chapter's type cannot be changed after creation and notices are not counted in
                // chapter or word totals.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "请仔细阅读后确定，切记！", "类型为公告的章节(一般为作者的话，请假，和正文无关的内容)不计入本书章节数和总字数，并且章节创建后类型不可修改，你确定此章节的类型为公告吗？"
                        , "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(mActivityFrame, ActivityEditChapterDetail.class);
                        intent.putExtra("novel", mNovel);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        d.dismiss();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawerLayout.closeDrawers();
                            }
                        }, 100);
                    }
                }
                        , "取消", null, true);
            }
        });
        d.show();
    }

    private void showSelectNovelInStoreDialog() {
        final Dialog d = new Dialog(mActivityFrame, R.style.dialog_1);
        final View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_select_novel_in_store, null);
        int width = MethodsUtil.getScreenWidth() - ((int)(40 * MethodsUtil.getScreenDensity()));
        d.addContentView(v, new android.view.ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCanceledOnTouchOutside(true);
        final TextView mTvTitle = v.findViewById(R.id.tvTitle);
        mTvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        View mFlMain = v.findViewById(R.id.fl1);
        View mFlNotice = v.findViewById(R.id.fl2);
        mFlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fl1 opens the book in the store and fl2 opens ActivityNovelApp. The dialog is
                // dismissed before either action.
                d.dismiss();
                openBookInStore();
            }
        });
        mFlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                Intent intent = new Intent(mActivityFrame, ActivityNovelApp.class);
                startActivity(intent);
            }
        });
        d.show();
    }

    private List<ModelNovelIdea> ideas = null;
    /**
     * True if the novel, any chapter or any idea was updated after its last upload. Checks run in
     * that order and stop at the first hit. An empty chapter list passes, but chapters must not be
     * null.
     */
    private boolean checkNeedPromptBackUp(){
        if(mNovel.getLastUpdateTime() > mNovel.getLastUploadTime())
            return true;
        for(ModelNovelChapter item: chapters)
            if(item.getLastUpdateTime() > item.getLastUploadTime())
                return true;
        // The ideas field is reloaded only when the novel and every chapter are already uploaded.
        // After an early return it keeps whatever it held before, possibly null.
        ideas = NovelIdeaDao.getInstance().loadNovelIdeas(mNovel.getLocalId());
        for(ModelNovelIdea item: ideas)
            if(item.getLastUpdateTime() > item.getLastUploadTime())
                return true;

        return false;
    }

    private void setDrawerLeftEdgeSize(){
        //获取左侧菜单的dragger，并将其拖动区域的边界 mEdgeSize 至少设为屏幕宽度的10%
        try {
            // The edge size is read and changed through private fields, looked up with
            // getDeclaredField on the runtime class. If either name is absent, such as on a
            // DrawerLayout subclass or another library layout, NoSuchFieldException is caught and
            // the default edge stays.
            Field mLeftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            mLeftDraggerField.setAccessible(true);
            ViewDragHelper mLeftDragger = (ViewDragHelper) mLeftDraggerField.get(drawerLayout);
            Field mEdgeSizeField = mLeftDragger.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField.setAccessible(true);

            int oldEdgeSize = mEdgeSizeField.getInt(mLeftDragger);
            Point p = new Point();
            mActivityFrame.getWindowManager().getDefaultDisplay().getSize(p);
            // Math.max never shrinks the edge. On a 1080 px wide display the target is 108 px, and
            // a larger existing value is kept.
            mEdgeSizeField.setInt(mLeftDragger, Math.max(oldEdgeSize, (int)(p.x * 0.10)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sort prompts form a chain. Each one's button opens the next, so the whole sequence is
     * seen only if every dialog is acknowledged.
     */
    private void showChapterSortPrompt1(){
        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请务必看一下接下来的提示!", "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showChapterSortPrompt2();
            }
        }, true);
    }
    private void showChapterSortPrompt2(){
        // Chapters are listed newest first while writing. Flipping that order makes the table of
        // contents in the store come out reversed.
        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "为了章节过多的时候方便写作，本软件写作的时候章节采用倒序排列，如下列顺序是正确的：\n\n第3章 xxx\n第2章 xxx\n第1章 xxx", "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showChapterSortPrompt3();
            }
        }, true);
    }
    private void showChapterSortPrompt3(){
        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "如果写作的时候将章节顺序由倒序改成正序，会导致发布到书城以后的目录是反的", "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showChapterSortPrompt4();
            }
        }, true);
    }
}
