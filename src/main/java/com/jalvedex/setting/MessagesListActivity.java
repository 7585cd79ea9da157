/*
 * Shows the locally stored messages, fetches newer ones from the server and keeps the database and
 * the list in step. onCreate reads the "key" extra, works out the highest stored max id, then
 * posts an initial refresh that sends key and max id to the messages URL. Both request outcomes go
 * through setRequestData, which stores any returned messages, recomputes the max id, and on the
 * handler thread settles the spinner or the adapter's loading flag before reloading the whole list
 * from the database. Pull-to-refresh and scroll-state changes while the adapter reports loading
 * fire the same request, and item clicks mark messages read or delete them in both adapter and
 * database.
 */
package com.jalvedex.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseActivity;
import com.jalvedex.manager.DataManager;
import com.jalvedex.setting.adapter.MessagesListRecyclerAdapter;
import com.jalvedex.setting.model.MessagesResponse;
import com.jalvedex.utils.JsonParseUtil;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.ApiUrl;
import com.jalvedex.web.URLRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListActivity extends BaseActivity {

	@BindView(R.id.recycler_view)
	private RecyclerView recyclerView;

	@BindView(R.id.linear_no_messages)
	private LinearLayout linearNoMessages;

	@BindView(R.id.swipe_refresh)
	private SwipeRefreshLayout swipeRefresh;

	private MessagesListRecyclerAdapter reyclerAdapter;

	private DataManager dataManager;

	/**
	 * Sent as "key"; stays "setting" unless the starting intent carries a "key" extra.
	 */
	private String key = "setting";

	/**
	 * Sent as "max_message_id": "1" while the database holds no messages, otherwise the highest
	 * max id stored.
	 */
	private String max_id = "1";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages_list);

		dataManager = DataManager.getDatabaseManager();

		initData();
		requestInitMaxId();
		// Must run before initRecyclerView, because it creates the adapter that initRecyclerView
		// attaches listeners to.
		initSwipeRefresh();

		initRecyclerView();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Keeps the current default when the extras have no "key" entry.
		key = bundle.getString("key", key);
	}

	private void requestInitMaxId(){
		List<MessagesResponse> data_list = dataManager.getQueryAll(MessagesResponse.class);
		if(!Utils.isEmpty(data_list)) {
			List<Integer> list = new ArrayList<Integer>(data_list.size());
			for (MessagesResponse response : data_list){
				list.add(response.getMax_id());
			}
			// A descending sort puts the largest value first, e.g. stored ids 3, 9, 5 give max_id
			// "9".
			Collections.sort(list, Collections.reverseOrder());
			max_id = list.get(0).toString();
		}
	}

	private void requestNetWork() {
		URLRequest urlRequest = new URLRequest(ApiUrl.requestMessagesListUrl());
		urlRequest.addPostParam("key", key);
		urlRequest.addPostParam("max_message_id", max_id);
		(urlRequest.setDelegate(new URLRequest.RequestDelegate() {
			@Override
			public void requestFailed(URLRequest request, int statusCode) {
				setRequestData(null);
			}

			@Override
			public void requestFinished(URLRequest request) {
				final List<MessagesResponse> data_list = JsonParseUtil.newJsonUtil().parseArrayJsonObject(request.getString());
				setRequestData(data_list);
			}
		})).start();
	}

	private void initSwipeRefresh(){
		swipeRefresh.setColorSchemeResources(R.color.colorText6C);
		// Posting defers the start until the layout is attached, so the spinner shows during the
		// first load.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
				requestNetWork();
			}
		});
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestNetWork();
			}
		});

		reyclerAdapter = new MessagesListRecyclerAdapter(this);

		RecyclerView.LayoutManager layout_manager = new LinearLayoutManager(this);
		recyclerView.setAdapter(reyclerAdapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		recyclerView.setLayoutManager(layout_manager);
	}

	private void initRecyclerView(){
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				boolean refreshing = swipeRefresh.isRefreshing();

				// Only loads more when no refresh is running and the adapter's loading flag is
				// set, which setRequestData controls.
				if(!refreshing && reyclerAdapter.isLoading()){
					requestNetWork();
				}
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		reyclerAdapter.setOnItemClickListener(new MessagesListRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View linearLayout, int position) {
				// Opens the message link, then marks it read and persists that; the list redraw is
				// delayed 300 ms.
				JumpUtils.jumpToMessage(MessagesListActivity.this, "Message", reyclerAdapter.getItem(position).getLink());
				MessagesResponse response = reyclerAdapter.getItem(position);
				response.set_form(true);
				dataManager.update(response);
				UIUtils.postInHandlerThread(new Runnable() {
					@Override
					public void run() {
						reyclerAdapter.notifyDataSetChanged();
					}
				}, 300);
			}

			@Override
			public void onItemLongClick(View linearLayout, int position) {
			}

			@Override
			public void onItemDeleteClick(View linearLayout, int position) {
				// Removes the message from the adapter first, then from the database, so a later
				// reload does not bring it back.
				MessagesResponse response = reyclerAdapter.getItem(position);
				reyclerAdapter.removeItem(response);
				reyclerAdapter.closeOpenedSwipeItemLayoutWithAnim();
				dataManager.delete(response);
			}
		});
	}

	private void setRequestData(final List<MessagesResponse> data_list){
		if(!Utils.isEmpty(data_list)) {
			dataManager.insertAll(data_list);
		}
		// Recomputed after the insert so the next request starts from the newest stored message.
		requestInitMaxId();
		UIUtils.runInHandlerThread(new Runnable() {
			@Override
			public void run() {
				boolean refreshing = swipeRefresh.isRefreshing();
				// A showing spinner means an initial or pull refresh, so it is only stopped and
				// the flag is left alone. Otherwise, fewer than 20 returned messages clear the
				// flag, e.g. 12 stops further scroll loads; 20 or more, or null on failure, set
				// it.
				if(refreshing){
					swipeRefresh.setRefreshing(false);
				}else {
					if(data_list != null && data_list.size() < 20){
						reyclerAdapter.setLoading(false);
					}else {
						reyclerAdapter.setLoading(true);
					}
				}
				setViewData();
			}
		});
	}

	@Override
	protected boolean isNoTitle() {
		return true;
	}

	@OnClick(R.id.left_view)
	private void leftClick(View view){
		onBackPressed();
	}

	@OnClick(R.id.read_all_view)
	private void readAllClick(View view){
		// Marks every stored message read in one update, then redraws from the database.
		List<MessagesResponse> data_list = dataManager.getQueryAll(MessagesResponse.class);
		for(MessagesResponse response : data_list){
			response.set_form(true);
		}
		dataManager.updateALL(data_list);
		setViewData();
	}

	private void setViewData(){
		List<MessagesResponse> data_list = dataManager.getQueryAll(MessagesResponse.class);
		// When the database is empty only the empty view is shown; the adapter keeps what it
		// already held.
		if(Utils.isEmpty(data_list)){
			linearNoMessages.setVisibility(View.VISIBLE);
		} else {
			reyclerAdapter.clearDataList();
			reyclerAdapter.setDataList(data_list);
			linearNoMessages.setVisibility(View.GONE);
			reyclerAdapter.notifyItemRemoved(reyclerAdapter.getItemCount());
		}
	}
}
