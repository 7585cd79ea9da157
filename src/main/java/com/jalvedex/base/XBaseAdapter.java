/*
 * Base list adapter that keeps its own copy of the rows passed to setDataList. It stores null
 * instead of an empty list, and reports zero rows and null items while that copy is empty.
 * Subclasses supply the row views, and each replacement triggers a refresh through
 * UIUtils.runInHandlerThread.
 */
package com.jalvedex.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class XBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDataList;

    public XBaseAdapter(Context context) {
        mContext = context;
    }

    public void setDataList(List<T> dataList) {
        if (Utils.isEmpty(dataList)) {
            mDataList = null;
        } else {
            mDataList = new ArrayList<>(dataList);
        }
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return Utils.isEmpty(mDataList) ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return Utils.isEmpty(mDataList) ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

}
