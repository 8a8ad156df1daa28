/*
 * Shows a paged list of the players who sent flowers to one book, which is passed in through the
 * intent, and lets the current user send a flower from a dialog. The frame's hooks build the
 * adapter over a shared list and wire the pull-down refresh and the load-more footer. They then
 * simulate a pull-down and open the send dialog at once. requestPlayers is guarded by isRequesting
 * and advances pageIndex after each success; a pull-down resets pageIndex to 0 so the next success
 * replaces the rows instead of appending. A successful send stores the returned coin balance and
 * simulates another pull-down.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterYmFlowerSendHistory;
import com.soltenor.ytnovel.asynctask.HttpGetSendYmFlowerHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpSendRecommendTicket;
import com.soltenor.ytnovel.asynctask.HttpSendYmFlower;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelYmFlowerPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 送花记录
 */

public class ActivityYmFlowerSendHistory extends ActivityFrame
{
    // 当前作品
    public static final String BOOK = "book";

    
    // 当前作品
    private ModelBook book;
    // pull
    private PullToRefreshView pullToRefreshView;
    // 列表
    private LoadMoreListView listView;
    
    //**************************** 送花 ****************************
    // 送阅梦，弹框，请求体
    private HttpSendYmFlower mHttpSendYmFlower;
    
    //**************************** 列表数据 ****************************
    // 列表
    private List<ModelYmFlowerPlayer> mPlayers;
    // 列表适配器
    private AdapterYmFlowerSendHistory adapter;
    // 列表页码
    private int pageIndex;
    // 正在请求列表
    private boolean isRequesting;
    
    @Override
    protected void setMyContentView()
    {
        setContentView(R.layout.yt_activity_ym_flower_send_history);
    }
    
    @Override
    protected void initValues()
    {
        // The book comes from the intent extra under BOOK and is later dereferenced with no null
        // check in requestPlayers and both dialogs, so the launching intent must supply it.
        book = (ModelBook) getIntent().getSerializableExtra(BOOK);
        
        // The adapter keeps this same list instance; requestPlayers clears and fills it in place
        // and then calls notifyDataSetChanged, so the field must never be reassigned.
        mPlayers = new ArrayList<>();
        adapter = new AdapterYmFlowerSendHistory(mPlayers,mActivityFrame);
    }
    
    @Override
    protected void initViews()
    {
        // 列表
        listView = (LoadMoreListView) findViewById(R.id.listView);
        
        // pull
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        // Only the pull-down header is enabled; further pages come from the list's load-more
        // footer through doLoadData instead.
        pullToRefreshView.setNeedPullDownUpdate(true);
        pullToRefreshView.setNeedPullHighLoadMore(false);
    }

    @Override
    protected void setValuesForViews()
    {
        // 标题
        tvTitle.setText("送花记录");
        // 列表
        listView.getTvEmpty().setText("还没有人送阅梦花");
        // 标题
        btnRight.setVisibility(View.VISIBLE);
        // The right title button opens the same send dialog that initOver shows on entry.
        btnRight.setText("我要送花");
    }
    
    @Override
    protected void setListeners()
    {
        // 列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 数据
                if(position >= mPlayers.size())
                {
                    // Positions at or past mPlayers.size() have no data behind them, such as the
                    // load-more footer row added in requestPlayers, so taps on them are ignored.
                    return;
                }
                
                // 去作家
                BusinessUtil.requestPlayerInfo(mActivityFrame,mPlayers.get(position).getId());
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
        {
        	@Override  
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }

            @Override
            public void doLoadData()
            {
            	// pageIndex is not reset here, so the page requested is the one after the last
            	// successful load, and it is appended.
            	requestPlayers(false);
            }
        });

        // pull
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
        {
            @Override
            public void onHeaderRefresh(PullToRefreshView view)
            {
            	// The page is reset only when nothing is in flight; if a request is running,
            	// requestPlayers returns at once and the header refresh is completed by that
            	// running request's callback.
            	if(!isRequesting)
            	{
            		pageIndex = 0;
            	}
            	requestPlayers(true);
            }
        });
        
        // 右侧
        btnRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showSendFlowerDialog();
            }
        });
    }
    
    @Override
    protected void setAdapters()
    {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver()
    {
        // 模拟下拉刷新
        pullToRefreshView.simulatePullDown();
        
        // 弹框
    	showSendFlowerDialog();
    }

    /*******************************************************************************************************************************************
     * 数据请求
     ******************************************************************************************************************************************/
    // 请求作家
    private void requestPlayers(final boolean isReFresh)
    {
        // A pull-down and a load-more can fire close together; the second call is dropped until a
        // callback clears the flag.
        if(isRequesting)
        {
            return;
        }
        
        isRequesting = true;
        // The empty view is hidden while the request runs, and each callback then sets its final
        // state.
        listView.setEmptyViewNone();
        
        // Requests pageIndex with a page size of 20 for this book.
        HttpGetSendYmFlowerHistory.runTask(book.getBookId(),pageIndex,20,new HttpRequestBaseTask.OnHttpRequestListener<List<ModelYmFlowerPlayer>>()
        {
            @Override
            public void responseSuccess(List<ModelYmFlowerPlayer> data, HttpRequestBaseTask<List<ModelYmFlowerPlayer>> task)
            {
                listView.setVisibility(View.VISIBLE);
                
                // 添加加载更多
                if(data.size() >= 20)
                {
                    // A full page means more may follow. For example, 20 rows returned keeps the
                    // footer, while 7 rows removes it because that was the last page.
                    listView.addFooterLoadMore();
                }
                else
                {
                    listView.removeFooterLoadMore();
                }
                
                // 添加数据
                if(pageIndex == 0)
                {
                	// pageIndex 0 means a first load or a refresh, so old rows are cleared before
                	// adding. For example, after three pages (60 rows) a pull-down resets
                	// pageIndex to 0, the 60 rows are replaced by the first 20, and pageIndex
                	// becomes 1.
                	mPlayers.clear();
                }
                mPlayers.addAll(data);
                adapter.notifyDataSetChanged();
                
                // 列表
                pageIndex++;
                // The empty view switches to its empty state, whose text was set in
                // setValuesForViews.
                listView.setEmptyViewEmpty();
                // Every callback path must clear this flag, or all later loads and refreshes would
                // be dropped by the guard.
                isRequesting = false;
                // 刷新完成
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void responseFailed(ModelHttpFailed response, Object objTag)
            {
                // pageIndex is left unchanged on failure, so a retry asks for the same page again.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
                
                // 刷新完成
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void responseException(Exception exception, Object objTag)
            {
                // An exception is handled exactly like a server failure: a refresh prompt, the
                // flag cleared and the header completed.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
                
                // 刷新完成
                pullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void responseSuccess(List<ModelYmFlowerPlayer> data)
            {
            }
        });
    }
    
    // 投神票
    private void startSendRequest()
    {
        // 弹框
        showProgressDialog("正在发送请求...",null);
        
        // 请求投神票
        HttpSendRecommendTicket.runTask(book.getBookId(), new HttpRequestBaseTask.OnHttpRequestListener<Integer>()
        {
            @Override
            public void responseSuccess(Integer count, HttpRequestBaseTask<Integer> task)
            {
                // 更新神票
                try
                {
                	AccountManager.getInstance().getUserInfo().setRecommendTicket(count);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                // 投票成功
                if(isFinishing())
                {
                    return;
                }
                dismissProgressDialog();
                MethodsUtil.showToast("投票成功");
                
                // 模拟刷新
                pullToRefreshView.simulatePullDown();
            }

            @Override
            public void responseFailed(ModelHttpFailed response, Object objTag)
            {
                // 投票失败
                if(isFinishing())
                {
                    return;
                }
                dismissProgressDialog();
                
                // 弹出提示
                if(response != null && response.getValue() != null && response.getValue().length() > 0)
                {
                    String errMsg = response.getValue();
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",errMsg,"知道了",null,true);
                }
            }

            @Override
            public void responseException(Exception exception, Object objTag)
            {
                // 投票失败
                if(isFinishing())
                {
                    return;
                }
                dismissProgressDialog();

                // 弹出提示
                if(exception != null)
                {
                    String errMsg = exception.getClass() + "";
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",errMsg,"知道了",null,true);
                }
            }

            @Override
            public void responseSuccess(Integer count)
            {
            }
        });
    }

    /*******************************************************************************************************************************************
     * 送阅梦花
     ******************************************************************************************************************************************/
    // 弹框送阅梦花
    private void showSendFlowerDialog()
    {
        // 对话框
        Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View dialogView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_send_ym_flower, null);
        // The width is the screen width minus 80dp in pixels. For example, 1080px at density 3
        // gives 1080 − 240 = 840px.
        int dialogWidth = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 80);
        dialog.addContentView(dialogView,new LinearLayout.LayoutParams(dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // 标题
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        // The title is colored by BusinessUtil and names the book the flower will be sent to.
        tvTitle.setText("送给《" + book.getBookName() + "》");
        
        // 我的阅币
        final TextView tvMyCoin = (TextView) dialogView.findViewById(R.id.tvMyCoin);
        // The balance line is filled only when user info exists, meaning a user is logged in.
        if(AccountManager.getInstance().getUserInfo() != null)
        {
        	tvMyCoin.setText("我的阅币: " + AccountManager.getInstance().getUserInfo().getCoinStr());
        }
        
        // 按钮
        final Button btnBuy = (Button) dialogView.findViewById(R.id.btnBuy);
        Button btnLogin = (Button) dialogView.findViewById(R.id.btnLogin);
        final TextView buttonOne = (TextView) dialogView.findViewById(R.id.buttonOne);
        TextView buttonTwo = (TextView) dialogView.findViewById(R.id.buttonTwo);
        // A logged-out user sees a login button in place of the buy-coins button.
        if(AccountManager.getInstance().getUserInfo() == null)
        {
        	btnBuy.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        }
        else
        {
        	btnBuy.setVisibility(View.VISIBLE);
        	btnLogin.setVisibility(View.GONE);
        }
        
        // 监听
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is closed before moving on to the login prompt, so it does not stay
                // open behind it.
                dialog.dismiss();
                AccountManager.promptLogin(mActivityFrame);
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is closed before the coin purchase dialog is shown.
                dialog.dismiss();
                BusinessUtil.showBuyCoinDialog(mActivityFrame);
            }
        });
        buttonOne.setTextColor(BusinessUtil.getButtonTextColor());
        buttonOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	// 未登录
            	if(AccountManager.getInstance().getUserInfo() == null)
            	{
            		// Login is checked again at click time, and a logged-out user is sent to log
            		// in instead of sending.
            		dialog.dismiss();
                    AccountManager.promptLogin(mActivityFrame);
                    return;
            	}

                // 送阅梦花
                startSendGift(dialog,tvMyCoin);
            }
        });
        buttonTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    
    // 送礼物
    private void startSendGift(final Dialog dialog, final TextView tvMyCoin)
    {
        // 请求送阅梦花
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Cancelling the progress dialog clears the current task, so that task's late
                // callbacks fail the identity check below and are ignored.
                mHttpSendYmFlower = null;
            }
        });
        // The returned task is kept so that each callback can tell whether it belongs to the send
        // that is still current.
        mHttpSendYmFlower = HttpSendYmFlower.runTask(book.getBookId(), new HttpRequestBaseTask.OnHttpRequestListener<Double>()
        {
            @Override
            public void responseSuccess(Double residueCoin, HttpRequestBaseTask<Double> task)
            {
                // Results are ignored when the activity is finishing, or when this task is no
                // longer the stored one because the send was cancelled or replaced by a newer
                // send.
                if (isFinishing() || mHttpSendYmFlower != task)
                {
                    return;
                }

                dismissProgressDialog();

                // 记录阅币
                AccountManager.getInstance().getUserInfo().setCoin(residueCoin);
                tvMyCoin.setText("我的阅币: " + AccountManager.getInstance().getUserInfo().getCoinStr());

                // 送阅梦花成功
                MethodsUtil.showToast("赠送成功");

                // 模拟刷新
                pullToRefreshView.simulatePullDown();
            }

            @Override
            public void responseFailed(ModelHttpFailed response, Object objTag)
            {
                // The failure callbacks run the same staleness check, comparing objTag with the
                // stored task.
                if (isFinishing() || mHttpSendYmFlower != objTag)
                {
                    return;
                }
                dismissProgressDialog();
                
                // 弹出提示
                if(response != null && response.getValue() != null && response.getValue().length() > 0)
                {
                    String errMsg = response.getValue();
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",errMsg,"知道了",null,true);
                }
            }

            @Override
            public void responseException(Exception exception, Object objTag)
            {
                if (isFinishing() || mHttpSendYmFlower != objTag)
                {
                    return;
                }
                dismissProgressDialog();
                
                // 弹出提示
                if(exception != null)
                {
                    // With no server message available, the exception's class name is shown as the
                    // error text.
                    String errMsg = exception.getClass() + "";
                    DialogUtil.showOneButtonDialog(mActivityFrame,"提示",errMsg,"知道了",null,true);
                }
            }

            @Override
            public void responseSuccess(Double residueCoin)
            {
            }
        });
    }
}
