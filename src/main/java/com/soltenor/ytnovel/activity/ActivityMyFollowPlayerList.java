/*
 * Lists the players the user follows through ActivityPagedPlayerList, fetching 20 per page.
 * onPageLoaded places the special follows and the mutual follows of the first page ahead of the
 * page's own rows, and gives the adapter the size of each leading group. mSpecials remembers the
 * special follows for the dialog's set or clear choice. reload empties it so the groups are
 * rebuilt without repeats after a change.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.soltenor.ytnovel.adapter.AdapterMyFollowPlayerList;
import com.soltenor.ytnovel.asynctask.HttpGetMyFollowPlayerListV1;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.asynctask.HttpSetSpecialFollow;
import com.soltenor.ytnovel.model.ModelPlayerShip;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注: the players the user follows, 20 per request. The first page is grouped as special
 * follows, then mutual follows, then all follows. Each row offers special follow and unfollow.
 */
public class ActivityMyFollowPlayerList extends ActivityPagedPlayerList<ModelPlayerShip> {

    /**
     * Kept with its concrete type so onPageLoaded can set the group counts, which the base
     * BaseAdapter type does not expose.
     */
    private AdapterMyFollowPlayerList followAdapter;
    /**
     * Special follows taken from the first page's response; used both for the leading group and by
     * isSpecial.
     */
    private List<ModelPlayerShip> mSpecials = new ArrayList<>();

    @Override
    protected BaseAdapter createAdapter() {
        followAdapter = new AdapterMyFollowPlayerList(mItems, mActivityFrame);
        return followAdapter;
    }

    @Override
    protected String getScreenTitle() {
        return "我的关注";
    }

    @Override
    protected String getEmptyText() {
        return "您还没有关注任何人";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayerShip>> listener) {
        HttpGetMyFollowPlayerListV1.runTask(pageIndex, 20, listener);
    }

    @Override
    protected void onPageLoaded(List<ModelPlayerShip> result, HttpRequestBaseTask<List<ModelPlayerShip>> task) {
        // The special and mutual groups lead the list; they come with the first page.
        if (pageIndex == 0) {
            // Only the V1 task provides getSpecialArray, so this cast relies on runRequest always
            // using HttpGetMyFollowPlayerListV1.
            List<ModelPlayerShip> specials = ((HttpGetMyFollowPlayerListV1) task).getSpecialArray();
            if (specials != null) {
                mSpecials.addAll(specials);
            }
            mItems.addAll(mSpecials);
            int commonCount = 0;
            // The mutual group is taken only from page 0's rows. Mutual follows on later pages
            // appear only in the plain list.
            for (ModelPlayerShip ship : result) {
                if (ship.getShip() == 2) {
                    mItems.add(ship);
                    commonCount++;
                }
            }
            followAdapter.setSpecialCount(mSpecials.size());
            followAdapter.setCommonCount(commonCount);
        }
        // Every page's rows are appended after the groups, so a mutual follow from page 0 is
        // listed twice. Example: specials [A] and page [B ship 2, C ship 1] give A, B, B, C, with
        // special count 1 and mutual count 1.
        mItems.addAll(result);
    }

    /**
     * Offers to add or remove the special follow, then to unfollow.
     */
    public void showFollowMoreOpDialog(final ModelPlayerShip follow) {
        final boolean special = isSpecial(follow);
        // The first button toggles the special follow and the second unfollows. Each button does
        // its action directly, with no further confirmation.
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "" + follow.getPlayer().getNickName(),
                special ? "取消特别关注" : "设为特别关注", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSetSpecialRequest(follow, special ? 0 : 1);
                    }
                }, "取消关注", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCancelFollowRequest(follow.getPlayer());
                    }
                }, true);
    }

    private boolean isSpecial(ModelPlayerShip follow) {
        for (ModelPlayerShip ship : mSpecials) {
            // Matches by player id, so the check is not fooled by separate ship objects for the
            // same player.
            if (ship.getPlayer().getId() == follow.getPlayer().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The groups are rebuilt from the server after a change.
     */
    @Override
    protected void reload() {
        // Without this, the special follows of the next first page would be added to the old ones
        // and shown twice.
        mSpecials.clear();
        super.reload();
    }

    private void startSetSpecialRequest(ModelPlayerShip follow, int special) {
        showProgressDialog("正在发送请求...", null);
        // special is 1 to set the special follow and 0 to clear it.
        HttpSetSpecialFollow.runTask(follow.getPlayer().getId(), special, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result) {
            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                dismissProgressDialog();
                // Shows the server's reply text, then reloads so the special group and counts
                // reflect the change.
                MethodsUtil.showToast("" + result);
                reload();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }
}
