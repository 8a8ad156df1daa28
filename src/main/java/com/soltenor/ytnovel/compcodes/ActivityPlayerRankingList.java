/*
 * Shows a room's players as a ranking, using a room and a player list passed in as intent extras,
 * with the list sorted by state and then by speed. The share button hides itself and then captures
 * the window in a posted task. The capture overlays an icon near the bottom, saves a JPEG in the
 * image cache directory and offers it through a share chooser. The saved file's path is kept in
 * mShareImagePath, and the file is deleted before the next capture and on back press.
 */
package com.soltenor.ytnovel.compcodes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.compcodes.model.ModelRoomPlayer;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//玩家排行榜
public class ActivityPlayerRankingList extends ActivityFrame {
    /**
     * The room extra is required, because setValuesForViews reads its room number without a null
     * check.
     */
    public static final String ROOM = "room";
    public static final String PLAYERS = "players";

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_compcode_activity_player_list);
    }

    private LoadMoreListView listView;
    private ImageView ivShare;

    private AdapterPlayerRankingList adapter;

    private List<ModelRoomPlayer> mPlayers;

    @Override
    protected void initValues() {
        mRoom = (ModelRoom) getIntent().getSerializableExtra(ROOM);
        // The player list is optional; when the extra is missing, an empty list is used.
        mPlayers = (List<ModelRoomPlayer>) getIntent().getSerializableExtra(PLAYERS);
        if (mPlayers == null) {
            mPlayers = new ArrayList<>();
        }
        adapter = new AdapterPlayerRankingList(mPlayers, mActivityFrame);

    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        ivShare = (ImageView) findViewById(R.id.ivShare);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("拼字排行榜，房间号:" + mRoom.getRoomNumber());
    }

    @Override
    protected void setListeners() {

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is hidden so it does not appear in the capture; the capture runs in a
                // later handler message so this change can take effect first.
                ivShare.setVisibility(View.GONE);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //避免保留上一次的临时图片
                        if (mShareImagePath != null) {
                            FileUtil.deleteFile(mShareImagePath);
                            mShareImagePath = null;
                        }
                        mShareImagePath = getScreenImage();
                        if (mShareImagePath != null) {
                            shareImage(mShareImagePath);
                        } else {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "截屏失败，请手动截屏分享",
                                    "知道了", null, true);
                        }
                        ivShare.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // The adapter holds this same list reference, so sorting it in place and then notifying
        // updates the rows.
        sortPlayer(mPlayers);
        adapter.notifyDataSetChanged();
    }

    private String mShareImagePath;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //当退出时如果已经保存了图片，就删除它
        if (mShareImagePath != null) {
            FileUtil.deleteFile(mShareImagePath);
            mShareImagePath = null;
        }
    }

    private ModelRoom mRoom;

    //排序，传进来的是引用，会直接修改原数据
    public static void sortPlayer(List<ModelRoomPlayer> players) {
        // 根据状态和速度排序
        Collections.sort(players, new Comparator<ModelRoomPlayer>() {
            @Override
            public int compare(ModelRoomPlayer o1, ModelRoomPlayer o2) {
                // Higher state ranks first: states 1 and 2 give -1, which returns 1, so the
                // state-2 player is placed first. Within the same state, higher speed ranks first:
                // 120 and 95 give 25, which returns -1.
                int ret = o1.getState() - o2.getState();
                if (ret < 0) {
                    return 1;
                } else if (ret > 0) {
                    return -1;
                } else {
                    ret = Integer.valueOf(o1.getSpeed()) - Integer.valueOf(o2.getSpeed());
                    if (ret < 0) {
                        return 1;
                    } else {
                        if (ret == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                }
            }
        });
    }

    private String getScreenImage() {
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        // The cache bitmap is copied before drawing. When no cache could be built, the method
        // returns null and the caller shows the manual-screenshot dialog.
        Bitmap source = cache != null ? Bitmap.createBitmap(cache) : null;
        if (source != null) {
            Bitmap add = BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading_1);
            Bitmap result = combineBitmap(source, add);
            try {
                // A timestamped name gives each capture a new file, and the caller deletes the
                // previous one.
                String imgPath = ConstantsUtil.IMAGE_CACHE_DIR + File.separator + "sss" + System.currentTimeMillis() + ".jpg";
                File file = new File(imgPath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    result.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // The path is returned only after the stream is closed; any exception falls
                // through to null.
                return imgPath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
        final int width = background.getWidth();
        final int height = background.getHeight();
        final int width2 = foreground.getWidth();
        final int height2 = foreground.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(background, 0, 0, null);
        // The icon is centred horizontally at its own pixel size, with its bottom 50
        // density-scaled pixels above the image bottom. For example, a 1080×1920 capture with a
        // 200×200 icon at density 3 places it at x=440, y=1570.
        canvas.drawBitmap(foreground, (width - width2) / 2, height - height2 - 50 * MethodsUtil.getScreenDensity(), null);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    //分享
    private void shareImage(String imagePath) {
        if (imagePath != null) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            Uri mUri;
            // On API 24 and above, a FileProvider content URI with the package name plus
            // ".fileprovider" authority and a read grant is used; older versions share a plain
            // file URI.
            if (BusinessUtil.getSdkInt() >= 24) {// android7
                mUri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", new File(imagePath));
                // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                mUri = Uri.fromFile(new File(imagePath));
            }
            share_intent.putExtra(Intent.EXTRA_STREAM, mUri);
            share_intent.setType("image/*");  //设置分享内容的类型
            Intent mIntent = Intent.createChooser(share_intent, "分享成绩到");
            // 验证是否有接收
            if (share_intent.resolveActivity(getPackageManager()) != null) {
                startActivity(mIntent);
            } else {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "截屏失败，请手动截屏分享",
                        "知道了", null, true);
            }
        }
    }
}
