/*
 * Base RecyclerView adapter holding a list of rows and an optional click listener for subclasses
 * to call. setDataList copies the given list, or stores null when Utils.isEmpty reports it empty.
 * addDataList and addItem create the list on demand, so callers may add before any set.
 * setDataList, addDataList, addItem and clearDataList refresh through UIUtils.runInHandlerThread,
 * while both removeItem overloads call notifyDataSetChanged directly on the calling thread.
 */
package com.jalvedex.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class XBaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {

        void onClick(XBaseRecyclerAdapter adapter, int position);

        void onLongClick(XBaseRecyclerAdapter adapter, int position);
    }

    protected Context mContext;
    protected List<T> mDataList;
    protected XBaseRecyclerAdapter.OnItemClickListener mOnItemClickListener;

    public XBaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(XBaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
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
                notifyDataChanged();
            }
        });

    }

    /**
     * Returns null instead of throwing for a null list or any position outside 0..size-1, e.g.
     * position 3 of a two-row list.
     */
    public T getItem(int position) {
        if (mDataList == null || position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    public void addDataList(Collection<T> dataList) {
        if (dataList != null) {
            // setDataList leaves the list null when given an empty list
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            }
            mDataList.addAll(dataList);
            notifyDataChanged();
        }
    }

    public void addItem(T object, int index) {
        if (object != null) {
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            }
            // The index must lie in 0..size or List.add throws, e.g. index 1 into a freshly
            // created empty list.
            mDataList.add(index, object);
            notifyDataChanged();
        }
    }

    public void removeItem(T item) {
        if (item != null) {
            mDataList.remove(item);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int index) {
        // Removes by position; an int argument selects this overload over removeItem(T).
        mDataList.remove(index);
        notifyDataSetChanged();
    }

    public void clearDataList() {
        if (mDataList != null) {
            mDataList.clear();
            notifyDataChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void closeOpenedSwipeItemLayoutWithAnim() {

    }

    public void notifyDataChanged() {
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

}
