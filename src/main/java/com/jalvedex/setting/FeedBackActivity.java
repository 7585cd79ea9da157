/*
 * Runs a feedback chat screen. The user types a message and an e-mail address, and may pick up to
 * three gallery images, which are kept both as file paths and as base64 text. Sending checks the
 * two fields, adds POST parameters to one shared URLRequest, and starts it. On success the message
 * is saved through DataManager, added to the RecyclerView and cleared from the inputs. After the
 * first success, a thank-you entry follows 3000 ms later. Saved entries are loaded when the screen
 * opens, and a help entry is inserted if there are none.
 */
package com.jalvedex.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseActivity;
import com.jalvedex.manager.DataManager;
import com.jalvedex.setting.adapter.FeedBackRecyclerAdapter;
import com.jalvedex.setting.model.FeedBackBean;
import com.jalvedex.utils.BitmapUtils;
import com.jalvedex.utils.DeviceUtil;
import com.jalvedex.utils.ToastUtil;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.ApiUrl;
import com.jalvedex.web.URLRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * FeedBack
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    public static final int REQUEST_PICTURE = 0;

    @BindView(R.id.et_feed)
    private EditText etFeed;
    @BindView(R.id.et_email)
    private EditText etEmail;
    @BindView(R.id.recycler_view)
    private RecyclerView recyclerView;
    @BindView(R.id.tv_send_feed)
    private TextView tvSendFeed;

    private DataManager dataManager;
    private FeedBackRecyclerAdapter reyclerAdapter;

    /**
     * Base64 text of each picked image, at the same index as its path in uriList. onActivityResult
     * trims both lists to the newest three.
     */
    private LinkedList<String> imgStrBase64Data = new LinkedList<>();

    /**
     * One request object for the activity's lifetime. Every send adds its parameters to it again.
     */
    private URLRequest request = new URLRequest(ApiUrl.requestFeedBackUrl());
    private List<String> uriList = new ArrayList<>(); // show img list
    /**
     * True until the first successful send schedules the thank-you entry. Later successes add no
     * reply.
     */
    private boolean isReply = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        dataManager = DataManager.getDatabaseManager();
        setTitle(getResources().getString(R.string.feed_back));
        setDefaultLeftImageRes();
        initRecyclerView();
        initAdapterData();
    }

    private void initRecyclerView() {
        // prefill the e-mail field with the device's Gmail account
        if (!TextUtils.isEmpty(DeviceUtil.getGmail())) {
            String gmail = DeviceUtil.getGmail();
            etEmail.setText(gmail);
            // Puts the cursor after the prefilled address.
            etEmail.setSelection(gmail.length());
        }
        reyclerAdapter = new FeedBackRecyclerAdapter(FeedBackActivity.this);
        RecyclerView.LayoutManager layout_manager = new LinearLayoutManager(this);
        recyclerView.setAdapter(reyclerAdapter);
        recyclerView.setLayoutManager(layout_manager);

        reyclerAdapter.setOnItemClickListener(new FeedBackRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Keeps the send button disabled while a request runs. getSeviceResult turns it back on.
     */
    private void clickAble(boolean enabled) {
        tvSendFeed.setEnabled(enabled);
    }

    @OnClick(R.id.bt_img_load)
    private void imgFeedClick(View view) {
        // Opens the gallery picker for external images. The chosen image comes back in
        // onActivityResult under REQUEST_PICTURE.
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(openAlbumIntent, REQUEST_PICTURE);
    }

    @OnClick(R.id.tv_send_feed)
    private void sengFeedClick(View view) {
        addRequstParame();
    }

    /**
     * Checks the feedback text first, then the e-mail. Each empty field shows a toast and returns
     * before any parameter is added or the request starts.
     */
    private void addRequstParame() {
        String strEmail = etEmail.getText().toString();
        String strFeed = etFeed.getText().toString();

        if (TextUtils.isEmpty(strFeed)) {
            ToastUtil.showShort(getResources().getString(R.string.feed_back_hint));
            return;
        }
        if (TextUtils.isEmpty(strEmail)) {
            ToastUtil.showShort(getResources().getString(R.string.email_hint));
            return;
        }

        request.addPostParam("title", "Feedback");
        request.addPostParam("contact_email", strEmail);
        request.addPostParam("content", strFeed);

        // Always sends the three keys image, image1 and image2, filled in pick order, with an
        // empty string for each missing one. Example: two picks give image=first, image1=second,
        // image2="".
        int imgSize = imgStrBase64Data.size();
        if (imgSize == 0) {
            // With no images, i runs 0 to 2. Index 0 maps to "image" and the others to "image1"
            // and "image2".
            for (int i = imgSize; i < 3; i++) {
                if (i == 0) {
                    request.addPostParam("image", "");
                } else {
                    request.addPostParam("image" + i, "");
                }
            }
        } else if (imgSize == 1) {
            request.addPostParam("image", imgStrBase64Data.get(0));
            request.addPostParam("image1", "");
            request.addPostParam("image2", "");
        } else if (imgSize == 2) {
            request.addPostParam("image", imgStrBase64Data.get(0));
            request.addPostParam("image1", imgStrBase64Data.get(1));
            request.addPostParam("image2", "");
        } else if (imgSize == 3) {
            for (int i = 0; i < imgSize; i++) {
                if (i == 0) {
                    request.addPostParam("image", imgStrBase64Data.get(i));
                } else {
                    request.addPostParam("image" + i, imgStrBase64Data.get(i));
                }
            }
        }
        requestFeedBack();
    }

    private void initAdapterData() {

        // If nothing is stored yet, a help message is saved as not coming from the user (set_form
        // false) and shown as the first entry.
        List<FeedBackBean> feedBackBeanList = dataManager.getQueryAll(FeedBackBean.class);
        if (Utils.isEmpty(feedBackBeanList)) {
            FeedBackBean feedBackBean = new FeedBackBean();
            feedBackBean.setFeedBack(getResources().getString(R.string.feed_back_help));
            feedBackBean.set_form(false);
            dataManager.insert(feedBackBean);
            feedBackBeanList.add(feedBackBean);
        }

        reyclerAdapter.setDataList(feedBackBeanList);
        reyclerAdapter.notifyItemRemoved(reyclerAdapter.getItemCount());
        // Scrolls to the newest entry.
        notifyRecycler();
    }

    private void requestFeedBack() {
        clickAble(false);
        // A new delegate is set on each send, replacing the last one.
        request.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFailed(URLRequest request, int endCode) {
                Log.e("HTTP", "Result = " + request.getString());
                // On failure only a network-error toast is shown. The text and images stay in
                // place for another try.
                getSeviceResult(false);
            }

            @Override
            public void requestFinished(URLRequest request) {

                // add info to database
                FeedBackBean feedBackBean = new FeedBackBean();
                // The text is read here before getSeviceResult queues the clear, so the saved
                // entry keeps what was sent.
                feedBackBean.setFeedBack(etFeed.getText().toString());
                feedBackBean.set_form(true);
                // Copies one, two or three picked file paths into the entry's path fields, in pick
                // order.
                if (!Utils.isEmpty(uriList)) {
                    if (uriList.size() == 1) {
                        feedBackBean.setStrPath(uriList.get(0));
                    } else if (uriList.size() == 2) {
                        feedBackBean.setStrPath(uriList.get(0));
                        feedBackBean.setStrPath1(uriList.get(1));
                    } else if (uriList.size() == 3) {
                        feedBackBean.setStrPath(uriList.get(0));
                        feedBackBean.setStrPath1(uriList.get(1));
                        feedBackBean.setStrPath2(uriList.get(2));
                    }
                }

                // The entry is saved to the database, then appended at the end of the list.
                dataManager.insert(feedBackBean);
                reyclerAdapter.addItem(feedBackBean, reyclerAdapter.getItemCount());
                getSeviceResult(true);

                Log.e("HTTP", "Result = " + request.getString());
            }
        }).start();
    }

    /**
     * The UI update is queued through runInHandlerThread. Only a success clears the text and both
     * image lists and scrolls down.
     */
    private void getSeviceResult(final boolean success) {
        // update ui
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                clickAble(true);
                if (success) {
                    etFeed.getText().clear();
                    imgStrBase64Data.clear();
                    uriList.clear();
                    notifyRecycler();
                } else {
                    ToastUtil.showShort(getResources().getString(R.string.network_error));
                }
            }
        });

        // The flag is cleared before the reply is posted, so a second quick success does not
        // schedule another thank-you. The reply is posted 3000 ms later and appended at the end.
        if (success && isReply) {
            isReply = false;
            UIUtils.postInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    isReply = false;
                    FeedBackBean feedBackBean = new FeedBackBean();
                    feedBackBean.setFeedBack(getResources().getString(R.string.feed_back_thanks));
                    dataManager.insert(feedBackBean);
                    reyclerAdapter.addItem(feedBackBean, reyclerAdapter.getItemCount());
                    notifyRecycler();
                }
            }, 3000);
        }
    }

    private void notifyRecycler() {
        // Last index, floored at 0. Example: 5 items scroll to index 4, 0 items to index 0.
        int position = reyclerAdapter.getItemCount() - 1 < 0 ? 0 : reyclerAdapter.getItemCount() - 1;
        recyclerView.smoothScrollToPosition(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other result is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICTURE:
                // The picked image's content URI.
                Uri uri = data.getData();

                // get img_path data
                Context context = getApplicationContext();
                // The file path is kept for the stored chat entry, and the base64 text below is
                // kept for upload.
                String strPath = BitmapUtils.getRealFilePath(context, uri);
                uriList.add(strPath);

                // get base64String data
                String imgBase = withAlbumImage(getBaseContext(), uri);
                imgStrBase64Data.add(imgBase);

                // Keeps at most three picks by dropping the oldest from both lists together, so
                // indexes stay matched. Example: picks A, B, C, D leave B, C, D.
                if (imgStrBase64Data.size() > 3) {
                    imgStrBase64Data.remove(0);
                    uriList.remove(0);
                }
                break;
            default:
        }

    }

    private String withAlbumImage(Context context, Uri imgUrl) {
        return BitmapUtils.getBitmapBase64(context, imgUrl);
    }

}
