/*
 * Lists files and folders for picking local books, and tracks the plain files the user has ticked
 * in a set that callers can read or replace. Each bound row shows either a storage label for a
 * storage root or the file's own name. It then shows either a checkbox or an "already added" mark,
 * depending on whether BookDao already holds the file's absolute path. Selection lives in
 * mSelectedFiles rather than in the views, so recycled rows redraw the right tick state from the
 * set on every bind.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * 本地文件列表
 */
public class AdapterLocalFileList extends AdapterBaseList<File> {

    /**
     * Keyed by File, so membership follows File equality on paths. The click listeners read this
     * field at click time, so a set passed to setSelectedFiles receives all later ticks.
     */
    private HashSet<File> mSelectedFiles = new HashSet<>();
    /**
     * When true, every row hides both the checkbox and the added mark, whatever the file type.
     */
    private boolean hideCheckBox;

    public AdapterLocalFileList(List<File> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<File>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
        holder.ivCheckBox = (ImageView) convertView.findViewById(R.id.ivCheckBox);
        holder.tvAdded = (TextView) convertView.findViewById(R.id.tvAdded); // 已经添加
        // The icon and colour are applied once per inflated row because they don't depend on the
        // item.
        holder.ivCheckBox.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
        holder.tvAdded.setTextColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setValuesForViews(View convertView, final int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        final File file = mItems.get(position);

        // Storage roots get a storage label instead of their file name
        boolean isRoot = false;

        for (String path : MethodsUtil.getExternalRoots()) {

            // This is a substring test on the root path: a file counts as a root when its absolute
            // path appears inside a root path, e.g. file "/storage/emulated/0" against root
            // "/storage/emulated/0".
            if (path.contains(file.getAbsolutePath())) {

                // A root containing the primary external storage path gets the internal-storage
                // label, and any other root gets the SD-card label.
                if (path.contains(Environment.getExternalStorageDirectory().toString())) {
                    holder.tvName.setText("内部存储" );
                } else {
                    holder.tvName.setText("SD卡" );
                }

                isRoot = true;
                break;
            }
        }

        if (!isRoot) {
            holder.tvName.setText(file.getName());
        }

        // Directories never get a checkbox, so only plain files can enter the selection through a
        // row.
        if (file.isDirectory() || hideCheckBox) {
            holder.ivCheckBox.setVisibility(View.GONE);
            holder.tvAdded.setVisibility(View.GONE);
        } else {

            // Files already recorded by BookDao show the added mark instead of the checkbox, so
            // they can't be ticked again.
            if (BookDao.getInstance().isExist(file.getAbsolutePath())) {
                holder.ivCheckBox.setVisibility(View.GONE);
                holder.tvAdded.setVisibility(View.VISIBLE);
            } else {
                holder.ivCheckBox.setVisibility(View.VISIBLE);
                holder.tvAdded.setVisibility(View.GONE);
            }
        }

        // Selection is set from the set in both cases because a recycled view may still carry
        // another file's selected state.
        if (mSelectedFiles.contains(file)) {
            holder.ivCheckBox.setSelected(true);
        } else {
            holder.ivCheckBox.setSelected(false);
        }

        holder.ivCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the checkbox's selected state at click time. The set follows whatever
                // state the view holds then.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mSelectedFiles.add(file);
                } else {
                    mSelectedFiles.remove(file);
                }
            }
        });
    }

    public HashSet<File> getSelectedFiles() {
        return mSelectedFiles;
    }

    public void setSelectedFiles(HashSet<File> mSelectedFiles) {
        this.mSelectedFiles = mSelectedFiles;
    }

    public boolean isHideCheckBox() {
        return hideCheckBox;
    }

    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_local_file_list;
    }

    class MyViewHolder extends AdapterBaseList<File>.ViewHolder {

        private TextView tvName;
        private ImageView ivCheckBox;
        private TextView tvAdded;
    }
}
