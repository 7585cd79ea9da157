/*
 * Base screen that wraps every content view in a root RelativeLayout under a shared title bar. The
 * bar has a left icon, a right icon or right text, and an optional row of middle menu icons.
 * onCreate builds the bar and reads the overridable hooks. The setContentView overrides then put
 * content below the bar, under it, or in place of it, and run annotation view binding. One shared
 * click listener routes taps on the bar to onLeftButtonClick, onRightButtonClick and
 * onMiddleMenusClick. A lazily created progress dialog is shown and dismissed through helper
 * methods and is closed in onDestroy.
 */
package com.jalvedex.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.ViewInjectorImpl;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.CustomProgressDialog;
import com.jalvedex.view.TitleDotsView;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    private TextView tvTitle;

    private RelativeLayout mRootLayout;

    private RelativeLayout mTitleLayout;

    private ImageView mLeftImageView;

    private RelativeLayout mTitleRight;

    private TextView tvTitleRight;

    private ImageView mRightImageView;

    /**
     * Holds the menu icons in the order layoutTitleMiddleMenus created them, not in resIds order;
     * it stays null unless titleMiddleMenus returns a non-empty array.
     */
    private List<ImageView> mMiddleMenuImageViews;

    /**
     * Dots view centered in the title bar; tapping it reveals the menu icons and hides the dots.
     */
    private TitleDotsView mMiddleMoreView;

    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private CustomProgressDialog mProgressDialog;

    /**
     * The needBackground and titleMiddleMenus hooks are called here, so a subclass's overrides run
     * inside its super.onCreate call and cannot rely on fields its own onCreate sets afterwards.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mRootLayout = new RelativeLayout(getApplicationContext());
        if (needBackground()) {
            mRootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackgroundF8));
        }

        // The bar is inflated without a parent, so the size comes from the explicit params given
        // to addView below, a height of UIUtils.rp(50).
        mTitleLayout = (RelativeLayout) View.inflate(this, R.layout.title_base, null);
        tvTitle = mTitleLayout.findViewById(R.id.tv_title);
        mLeftImageView = mTitleLayout.findViewById(R.id.title_left_image);
        mLeftImageView.setOnClickListener(onClickListener);
        mTitleRight = mTitleLayout.findViewById(R.id.relative_title_right);
        tvTitleRight = mTitleLayout.findViewById(R.id.tv_title_right);
        tvTitleRight.setOnClickListener(onClickListener);
        // The right text turns colorPrimary while pressed; the second state entry supplies
        // colorText1E for every other state.
        ColorStateList cls = new ColorStateList(new int[][]{
                {android.R.attr.state_pressed}, {0}}, new int[]{
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorText1E)});
        tvTitleRight.setTextColor(cls);
        tvTitleRight.setOnClickListener(onClickListener);
        mRightImageView = mTitleLayout.findViewById(R.id.title_right_image);
        mRightImageView.setOnClickListener(onClickListener);
        mRootLayout.addView(mTitleLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                UIUtils.rp(50)));

        // A null or empty array leaves the title without middle menus and leaves
        // mMiddleMenuImageViews null.
        int[] titleMenus = titleMiddleMenus();
        if (titleMenus != null && titleMenus.length > 0) {
            layoutTitleMiddleMenus(getApplicationContext(), titleMenus);
        }
        // Calls the superclass directly, because this class's setContentView(View) override would
        // try to add mRootLayout into itself.
        super.setContentView(mRootLayout);
    }

    /**
     * Updates both the activity title and the bar's text view; tvTitle exists only after onCreate,
     * so this must not be called earlier.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        tvTitle.setText(title);
    }

    protected void setTitleTextColor(int res) {
        tvTitle.setTextColor(getResources().getColor(res));
    }

    protected void setTitleBackground(int res) {
        mTitleLayout.setBackgroundColor(getResources().getColor(res));
    }

    /**
     * 给左边图标设值
     */
    protected void setLeftImageRes(int rid) {
        mLeftImageView.setImageResource(rid);
        mLeftImageView.setVisibility(View.VISIBLE);
    }

    /**
     * targetPosition indexes views in creation order, not tag order. For four icons the list holds
     * tags 1, 2, 0, 3, so position 2 changes resIds[0]'s icon. With no menus or a position past
     * the end, nothing happens.
     */
    protected void updateMiddleImage(int targetPosition, int rid) {
        if (mMiddleMenuImageViews != null && mMiddleMenuImageViews.size() > targetPosition) {
            mMiddleMenuImageViews.get(targetPosition).setImageResource(rid);
        }
    }

    /**
     * 是否需要设置背景
     */
    protected boolean needBackground() {
        return true;
    }

    protected void setDefaultLeftImageRes() {
        setLeftImageRes(R.mipmap.title_left_default);
    }

    /**
     * 给右边图标设值
     */
    protected void setRightImageRes(int rid) {
        mRightImageView.setImageResource(rid);
        mRightImageView.setVisibility(View.VISIBLE);
        tvTitleRight.setVisibility(View.GONE);
    }

    /**
     * The converse of setRightImageRes: it hides the right image and shows the text.
     */
    protected void setRightTitle(CharSequence title) {
        mRightImageView.setVisibility(View.GONE);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(title);
    }

    /**
     * Inflates without a parent and hands the view to setContentView(View) for placement. It then
     * runs annotation binding on this activity, after the content is attached to the root.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View view = View.inflate(this, layoutResID, null);
        setContentView(view);
        ViewInjectorImpl.registerInstance().inject(this);
    }

    /**
     * Placement follows the hooks. No title removes every child of the root, including the title
     * bar and its menus, and lets the content fill the root. Overlay adds the content full-size
     * and raises the bar above it. Otherwise the content sits below the bar.
     */
    @Override
    public void setContentView(View view) {
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (isNoTitle()) {
            mRootLayout.removeAllViews();
        } else {
            if (isTitleOverlay()) {
                mRootLayout.addView(view, contentParams);
                mRootLayout.bringChildToFront(mTitleLayout);
                // Returns early so the content is not added a second time by the shared addView
                // below.
                return;
            } else {
                contentParams.addRule(RelativeLayout.BELOW, mTitleLayout.getId());
            }
        }
        mRootLayout.addView(view, contentParams);
    }

    /**
     * Adds the view with the caller's params, bypassing the title placement rules and annotation
     * binding.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mRootLayout.addView(view, params);
    }

    /**
     * Appends to the root as-is; no title rule or binding is applied.
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        mRootLayout.addView(view, params);
    }

    /**
     * The isFinishing check keeps the dialog from showing on a closing activity, and a dialog
     * already showing is left alone, so repeated calls show it only once.
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Dismisses any dialog before the activity is destroyed so it does not outlive its window.
     */
    @Override
    protected void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs the dismissal through UIUtils.runInHandlerThread; the null and isShowing checks make it
     * do nothing when no dialog is up.
     */
    protected void dismissLoadingDialog() {
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Hook read by setContentView(View): returning true layers content under the title bar instead
     * of below it. It is ignored when isNoTitle returns true, because that check comes first.
     */
    protected boolean isTitleOverlay() {
        return false;
    }

    /**
     * Hook read by setContentView(View): returning true drops the title bar from the root
     * entirely.
     */
    protected boolean isNoTitle() {
        return false;
    }

    /**
     * Hook read once in onCreate that returns the drawable ids for the middle menu icons; each
     * icon reports its index in this array to onMiddleMenusClick.
     */
    protected int[] titleMiddleMenus() {
        return null;
    }

    /**
     * By default the left icon acts as the back button.
     */
    protected void onLeftButtonClick(View v) {
        onBackPressed();
    }

    protected void onRightButtonClick(View v) {

    }

    /**
     * id is the tapped icon's index in the titleMiddleMenus array, limited to 0 through 9.
     */
    protected void onMiddleMenusClick(View v, int id) {

    }

    /**
     * One listener serves every title control. The identity checks come first, so the left and
     * right image views never reach the tag branch for ImageViews.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mLeftImageView) {
                onLeftButtonClick(v);
            } else if (v == tvTitleRight) {
                onRightButtonClick(v);
            } else if (v == mRightImageView) {
                onRightButtonClick(v);
            } else if (v == mMiddleMoreView) {
                // A tap on the dots reveals all icons at once and makes the dots INVISIBLE, which
                // keeps their space in the layout.
                for (ImageView imageView : mMiddleMenuImageViews) {
                    imageView.setVisibility(View.VISIBLE);
                }
                mMiddleMoreView.setVisibility(View.INVISIBLE);
            } else if (v instanceof ImageView) {
                int tag = (Integer) v.getTag();
                // Indices of 10 and above are not passed on to onMiddleMenusClick.
                if (tag < 10) {
                    onMiddleMenusClick(v, tag);
                }
            }
        }
    };

    /**
     * Lays the icons out symmetrically around the title's center, all hidden until the dots are
     * tapped. Each tag holds the icon's index in resIds. Left icons take ids counting down from
     * initialId and right icons counting up from above it, so no two share one; each LEFT_OF or
     * RIGHT_OF rule anchors to the previously placed icon on that side.
     */
    private void layoutTitleMiddleMenus(Context context, int[] resIds) {
        // Padding and margin are in UIUtils.rp units; the margin is the gap between neighboring
        // icons.
        int titleMiddleMenuPadding = UIUtils.rp(3);
        int titleMiddleMenuMargin = UIUtils.rp(35);
        int currentLeftId = 0;
        int currentRightId = 0;
        int initialId = 8755;
        // The dots view is added first and centered, so it sits where the icons gather around.
        mMiddleMoreView = new TitleDotsView(context);
        mMiddleMoreView.setOnClickListener(onClickListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIUtils.rp(50),
                UIUtils.rp(40));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTitleLayout.addView(mMiddleMoreView, params);
        mMiddleMenuImageViews = new ArrayList<>(resIds.length);
        // With an even count, each pass places one icon left of center and one right of it. For
        // four ids, pass 0 puts tag 1 (id 8755) and tag 2 (id 8756) on either side of center. Pass
        // 1 puts tag 0 (id 8754) left of 8755 and tag 3 (id 8757) right of 8756.
        if (resIds.length % 2 == 0) {
            for (int i = 0; i < resIds.length / 2; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setPadding(titleMiddleMenuPadding, titleMiddleMenuPadding,
                        titleMiddleMenuPadding, titleMiddleMenuPadding);
                mMiddleMenuImageViews.add(imageView);
                imageView.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener(onClickListener);
                imageView.setTag(resIds.length / 2 - i - 1);
                imageView.setId(initialId - i);
                imageView.setImageResource(resIds[resIds.length / 2 - i - 1]);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                if (i == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Pins the first left icon's right edge (WIDTH + margin) / 2 in from the
                    // parent's right. If the bar spans a SysUtils.WIDTH of 1080 with a margin of
                    // 100, its right edge lands at 1080 - 590 = 490, half a margin left of the
                    // center at 540.
                    params.rightMargin = (SysUtils.WIDTH + titleMiddleMenuMargin) / 2;
                } else {
                    params.addRule(RelativeLayout.LEFT_OF, currentLeftId);
                    params.rightMargin = titleMiddleMenuMargin;
                }
                mTitleLayout.addView(imageView, params);
                currentLeftId = imageView.getId();

                imageView = new ImageView(context);
                mMiddleMenuImageViews.add(imageView);
                imageView.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener(onClickListener);
                imageView.setTag(resIds.length / 2 + i);
                imageView.setId(initialId + i + 1);
                imageView.setImageResource(resIds[resIds.length / 2 + i]);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                if (i == 0) {
                    // With no alignment rule the icon starts at the left edge, so this margin puts
                    // its left edge at 590 in the same example. That leaves one full margin
                    // between the two innermost icons.
                    params.leftMargin = (SysUtils.WIDTH + titleMiddleMenuMargin) / 2;
                } else {
                    params.addRule(RelativeLayout.RIGHT_OF, currentRightId);
                    params.leftMargin = titleMiddleMenuMargin;
                }
                mTitleLayout.addView(imageView, params);
                currentRightId = imageView.getId();
            }
        } else {
            // With an odd count, pass 0 centers the middle icon and makes it the anchor for both
            // sides. For three ids, tag 1 (id 8755) is centered, then tag 0 (id 8754) goes left of
            // it and tag 2 (id 8756) right of it.
            for (int i = 0; i <= resIds.length / 2; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setPadding(titleMiddleMenuPadding, titleMiddleMenuPadding,
                        titleMiddleMenuPadding, titleMiddleMenuPadding);
                mMiddleMenuImageViews.add(imageView);
                imageView.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener(onClickListener);
                imageView.setTag(resIds.length / 2 - i);
                imageView.setId(initialId - i);
                imageView.setImageResource(resIds[resIds.length / 2 - i]);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.LEFT_OF, currentLeftId);
                    params.rightMargin = titleMiddleMenuMargin;
                }
                mTitleLayout.addView(imageView, params);
                currentLeftId = imageView.getId();

                if (i > 0) {
                    imageView = new ImageView(context);
                    mMiddleMenuImageViews.add(imageView);
                    imageView.setVisibility(View.INVISIBLE);
                    imageView.setOnClickListener(onClickListener);
                    imageView.setTag(resIds.length / 2 + i);
                    imageView.setId(initialId + i);
                    imageView.setImageResource(resIds[resIds.length / 2 + i]);
                    params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.RIGHT_OF, currentRightId);
                    params.leftMargin = titleMiddleMenuMargin;
                    mTitleLayout.addView(imageView, params);
                    currentRightId = imageView.getId();
                } else {
                    // The centered icon also anchors the first right-side icon.
                    currentRightId = imageView.getId();
                }
            }
        }
    }
}
