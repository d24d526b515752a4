/*
 * Shows a bottom share sheet whose overlay goes onto the activity window's decor view rather than
 * being returned as the fragment's view. The Builder packs options into an arguments Bundle,
 * instantiates the fragment, hands it the listener and commits it onto the back stack.
 * onCreateView then builds a dimmed backdrop and a bottom panel holding a grid of share items and
 * a cancel button, and slides them in. Tapping an item opens its send UI with the static ids
 * stored by createBuilder. dismiss pops the fragment, and onDestroyView animates the overlay out,
 * removes it and notifies the listener, with mDismissed guarding show and dismiss.
 */
package com.dalrator.sdk.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.Items.AyEmail;
import com.dalrator.sdk.tools.ayshare.Items.AySMS;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

public class ShareSheet extends Fragment implements View.OnClickListener {

	/**
	 * Only show() moves these settings into the fragment: titles and the cancel flag travel in the
	 * arguments Bundle, while the listener is passed by a setter and is not saved with the
	 * fragment's state.
	 */
	public static class Builder {

		private Context mContext;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private ActionSheetListener mListener;
		private boolean mCancelableOnTouchOutside;
		private FragmentManager mFragmentManager;
		/**
		 * Used as the transaction tag in show() when setTag is never called.
		 */
		private String mTag = "actionSheet";

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;

		}

		/**
		 * The keys are the ARG_ constants that the fragment's private getters read back through
		 * getArguments().
		 */
		public Bundle prepareArguments() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE,
					mCancelableOnTouchOutside);
			return bundle;
		}

		/**
		 * Resolves the resource id to text and delegates, so the same replacement applies to this
		 * overload.
		 */
		public Builder setCancelButtonTitle(int titleId) {
			return setCancelButtonTitle(mContext.getString(titleId));
		}

		// the given title is replaced by the localized cancel text
		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			mCancelButtonTitle = MousekeTools.getTextFromResId(mContext,
					A.Y("R.string.cancle"));
			return this;
		}

		/**
		 * The field defaults to false, so taps on the dimmed backdrop are ignored unless this is
		 * set to true; onClick reads it back from the arguments.
		 */
		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setTag(String tag) {
			mTag = tag;
			return this;
		}

		/**
		 * The listener is set before the transaction is committed, so onDestroyView can report the
		 * dismissal; the returned sheet lets callers dismiss it themselves.
		 */
		public ShareSheet show() {
			ShareSheet actionSheet = (ShareSheet) Fragment.instantiate(
					mContext, ShareSheet.class.getName(), prepareArguments());
			actionSheet.setActionSheetListener(mListener);
			actionSheet.show(mFragmentManager, mTag);
			return actionSheet;
		}
	}

	public interface ActionSheetListener {

		void onDismiss(ShareSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ShareSheet actionSheet, int index);
	}

	/**
	 * Built fresh by readAttribute on each onCreateView; the drawables come from app resources and
	 * the colors from Palette.
	 */
	private static class Attributes {

		// the action sheet's background drawable
		Drawable background;

		// cancel button's background drawable
		Drawable cancelButtonBackground;

		// other button background drawable
		Drawable otherButtonTopBackground;
		Drawable otherButtonMiddleBackground;
		Drawable otherButtonBottomBackground;
		Drawable otherButtonSingleBackground;

		int cancelButtonTextColor;
		int otherButtonTextColor;
		int otherButtonSpacing;

		int cancelButtonMarginTop;

		// the padding that panel holding buttons
		int padding;

		float actionSheetTextSize;

		private Context mContext;

		public Attributes(Context context) {

			mContext = context;

			// set default properties
			background = new ColorDrawable(Color.TRANSPARENT);
			context.getResources()
					.getDrawable(A.Y("R.drawable.lable_unseclect"));
			
			Drawable top = context.getResources().getDrawable(
					A.Y("R.drawable.action_sheet_top_btn_bg"));
			Drawable bottom = context.getResources().getDrawable(
					A.Y("R.drawable.action_sheet_bottom_btn_bg"));
			Drawable middle = context.getResources().getDrawable(
					A.Y("R.drawable.action_sheet_middle_btn_bg"));

			// Top and single buttons share the top drawable, middle and bottom share the middle
			// drawable, and cancel uses the bottom one.
			cancelButtonBackground = bottom;
			otherButtonBottomBackground = middle;
			otherButtonMiddleBackground = middle;
			otherButtonTopBackground = top;
			otherButtonSingleBackground = top;

			cancelButtonTextColor = Palette.link;
			otherButtonTextColor = Palette.link;

			// All spacing values are zero dp, so the panel has no padding and the share layout
			// gets no top margin.
			padding = dp2px(0);
			otherButtonSpacing = dp2px(0);

			cancelButtonMarginTop = dp2px(0);
			actionSheetTextSize = dp2px(17);
		}

		/**
		 * applyDimension multiplies by the display density and the cast truncates: 17 dp at
		 * density 1.5 gives 25.5, stored as 25.
		 */
		private int dp2px(int dp) {
			Resources res = mContext.getResources();
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dp, res.getDisplayMetrics());

		}

		/**
		 * Lazily swaps a state-list drawable for the plain lable_unseclect drawable and keeps it
		 * in the field, so later calls return the swapped drawable.
		 */
		public Drawable getOtherButtonMiddleBackground() {
			if (otherButtonMiddleBackground instanceof StateListDrawable) {
				otherButtonMiddleBackground = mContext.getResources()
						.getDrawable(A.Y("R.drawable.lable_unseclect"));
			}
			return otherButtonMiddleBackground;
		}
	}

	/**
	 * ALPHA_DURATION also delays removal of the overlay in onDestroyView; it is longer than the
	 * 200 ms slide, so both animations end before removal.
	 */
	private static final int ALPHA_DURATION = 300;
	private static final int TRANSLATE_DURATION = 200;

	/**
	 * the bg view id
	 */
	private static final int BG_VIEW_ID = 10;
	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final String EXTRA_DISMISSED = "extra_dismissed";

	private ActionSheetListener mListener;
	/**
	 * Starts true so the first show() proceeds; show sets it false and dismiss sets it back, so
	 * repeated calls of either are no-ops. It is saved and restored across recreation.
	 */
	private boolean mDismissed = true;

	private View mBg;
	private LinearLayout mPanel;

	private Attributes mAttrs;

	/**
	 * Root of the overlay; it stays attached to mGroup, the window's decor view, until
	 * onDestroyView posts its removal.
	 */
	View mView;

	ViewGroup mGroup;

	private boolean isCancel = true;

	private Tencent mTencent;

	/**
	 * The fade-in needs no fill-after, but the fade-out sets it so the backdrop stays transparent
	 * during the delay before removal instead of snapping back.
	 */
	private Animation createAlphaInAnimation() {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(ALPHA_DURATION);
		return animation;
	}

	private Animation createAlphaOutAnimation() {
		Animation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(ALPHA_DURATION);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * The ids go into static fields shared by every ShareSheet and are read only when a share item
	 * is tapped, so a later call overwrites them for any sheet still showing.
	 */
	public static Builder createBuilder(Context context, long parentId_,
			long itemId_, FragmentManager fragmentManager) {
		parentId = parentId_;
		itemId = itemId_;
		return new Builder(context, fragmentManager);
	}

	/**
	 * Needs mAttrs and mPanel, so onCreateView must call readAttribute and createView first.
	 * Column width is a fifth of the screen width across four columns: on a 1080 px screen that is
	 * 216 px columns, 864 px in all, centered.
	 */
	private void createItems() {

		initShareItems();

		RelativeLayout lay = (RelativeLayout) View.inflate(getActivity(),
				A.Y("R.layout.ayshare_layout"), null);
		final int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		int itemWidth = screenWidth / 5;
		shareLayout = (LinearLayout) lay.findViewById(A
				.Y("R.id.ay_share_layout"));
		share_to = (TextView) lay.findViewById(A.Y("R.id.ay_share_to"));
		share_to.setText(MousekeTools.getTextFromResId(getActivity(),
				A.Y("R.string._share_the_")));
		share_to.setEnabled(false);
		share_to.setTextColor(Palette.mainText);
		share_to.setTextSize(currentTxtSize);

		gridView = (GridView) lay.findViewById(A.Y("R.id.ay_share_gridview"));
		gridView.setColumnWidth(itemWidth);
		gridView.setNumColumns(4);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setGravity(Gravity.CENTER_HORIZONTAL);
		adapter = new AyShareAdapter(getActivity());
		gridView.setAdapter(adapter);

		// The position indexes shareItems in the adapter's order, 0 for AyEmail and 1 for AySMS;
		// the send UI opens first and then the sheet dismisses itself, and
		// AvoidDoubleClick.clickAble() must allow the tap.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					AyShareItemFunctionInterface ayshareItem = (AyShareItemFunctionInterface) shareItems
							.get(position);
					ayshareItem.showSendUi(getActivity(), itemId, parentId);
					dismiss();
				}
			}
		});

		cancel = (AyButton) lay.findViewById(A.Y("R.id.ay_share_cancel"));
		cancel.setSpecialBtnByTitleLayoutColor(getActivity(),
				Palette.themeColor(), Palette.chosenRowFill, Palette.white);
		cancel.setText("取消");
		cancel.setTextSize(currentTxtSize);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AvoidDoubleClick.clickAble())
					dismiss();
			}
		});
		// The inflated layout fills the panel width, with its margin and padding taken from
		// Attributes, all zero here.
		LinearLayout.LayoutParams lp = createButtonLayoutParams();
		lp.topMargin = mAttrs.cancelButtonMarginTop;
		mPanel.addView(lay, lp);
		mPanel.setBackgroundDrawable(mAttrs.background);
		mPanel.setPadding(mAttrs.padding, mAttrs.padding, mAttrs.padding,
				mAttrs.padding);
	}

	/**
	 * The Y offset is relative to the panel's own height: from 1 (one full height below, off the
	 * bottom edge) to 0. The out animation reverses this and keeps its end state.
	 */
	private Animation createTranslationInAnimation() {
		int type = TranslateAnimation.RELATIVE_TO_SELF;
		Animation animation = new TranslateAnimation(type, 0, type, 0, type, 1,
				type, 0);
		animation.setDuration(TRANSLATE_DURATION);
		return animation;
	}

	private Animation createTranslationOutAnimation() {
		int type = TranslateAnimation.RELATIVE_TO_SELF;
		Animation animation = new TranslateAnimation(type, 0, type, 0, type, 0,
				type, 1);
		animation.setDuration(TRANSLATE_DURATION);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Both children fill the frame in the order added, so the panel draws above the backdrop and
	 * takes touches over it. The backdrop is black at alpha 0x88, 136 of 255. The panel wraps its
	 * content and sits at the bottom.
	 */
	private View createView() {

		// create content
		FrameLayout frameLayout = new FrameLayout(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(params);

		// create bg view
		mBg = new View(getActivity());
		ViewGroup.LayoutParams bgParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mBg.setLayoutParams(bgParams);
		mBg.setBackgroundColor(Color.argb(0x88, 0x00, 0x00, 0x00));
		mBg.setTag(BG_VIEW_ID);
		mBg.setOnClickListener(this);

		// create panel
		mPanel = new LinearLayout(getActivity());
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		panelParams.gravity = Gravity.BOTTOM;
		mPanel.setLayoutParams(panelParams);

		frameLayout.addView(mBg);
		frameLayout.addView(mPanel);
		return frameLayout;
	}

	private String getCancelButtonTitle() {
		return getArguments().getString(ARG_CANCEL_BUTTON_TITLE);
	}

	private boolean getCancelableOnTouchOutside() {
		return getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);
	}

	private String[] getOtherButtonTitles() {
		return getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
	}

	private void initShareItems() {
		if (shareItems == null) {
			shareItems = new ArrayList<>();
		}
		shareItems.clear();
		AyShareItemFunctionInterface send1 = new AyEmail(getActivity());
		AyShareItemFunctionInterface send2 = new AySMS(getActivity());
		shareItems.add(send1);
		shareItems.add(send2);
	}

	private Attributes readAttribute() {
		return new Attributes(getActivity());
	}

	public LinearLayout.LayoutParams createButtonLayoutParams() {
		return new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * popBackStack undoes the entry that show() added, and the explicit remove covers the case
	 * where that entry is not on top; either way the fragment's teardown reaches onDestroyView.
	 */
	public void dismiss() {
		if (!mDismissed) {
			mDismissed = true;
			getFragmentManager().popBackStack();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		}
	}

	/**
	 * In the shown code only the backdrop registers this listener; its Integer tag is unboxed and
	 * compared with BG_VIEW_ID, so a backdrop tap dismisses only when the cancelable flag was set.
	 */
	@Override
	public void onClick(View v) {
		if ((Integer) v.getTag() == BG_VIEW_ID
				&& !getCancelableOnTouchOutside()) {
			return;
		}
		dismiss();
	}

	/**
	 * Restores mDismissed, hides the soft keyboard of the focused view, builds the overlay on the
	 * decor view and starts both in-animations. It returns the superclass result, so the overlay
	 * is not the fragment's own view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			mDismissed = savedInstanceState.getBoolean(EXTRA_DISMISSED);
		}

		// hide soft input first.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			View v = getActivity().getCurrentFocus();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}

		mAttrs = readAttribute();

		mView = createView();
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();

		createItems();

		// Add view to the window's decor view
		mGroup.addView(mView);
		mBg.startAnimation(createAlphaInAnimation());
		mPanel.startAnimation(createTranslationInAnimation());

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The removal is posted 300 ms later so both out-animations can play; the listener is notified
	 * at once, before the overlay leaves the window.
	 */
	@Override
	public void onDestroyView() {
		mPanel.startAnimation(createTranslationOutAnimation());
		mBg.startAnimation(createAlphaOutAnimation());
		mView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mGroup.removeView(mView);
			}
		}, ALPHA_DURATION);

		if (mListener != null) {
			mListener.onDismiss(ShareSheet.this, isCancel);
		}
		super.onDestroyView();
	}

	/**
	 * Keeps the show and dismiss guard consistent when the fragment is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_DISMISSED, mDismissed);
	}

	public void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	/**
	 * The fragment is added without a container id and onto the back stack, so the Back key pops
	 * it and runs the same teardown as dismiss.
	 */
	public void show(FragmentManager manager, String tag) {
		if (mDismissed) {
			mDismissed = false;
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.addToBackStack((String) null);
			ft.commit();
		}

	}

	/**
	 * These are filled in by createItems; currentTxtSize is the window title size minus 3 and
	 * sizes the header, the cancel button and the grid labels.
	 */
	LinearLayout shareLayout;
	AyButton cancel;
	TextView share_to;
	GridView gridView;
	List shareItems;
	AyShareAdapter adapter;
	static long parentId;
	static long itemId;
	private int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;

	/**
	 * The count follows shareItems. getItem returns the position and getItemId returns 0, so the
	 * click listener reads shareItems directly. Icons are square at a seventh of the screen width,
	 * about 154 px on a 1080 px screen.
	 */
	class AyShareAdapter extends BaseAdapter {
		Context context;
		int img_w;
		LinearLayout.LayoutParams params_img;

		public AyShareAdapter(Context context) {
			this.context = context;
			img_w = SpotliveTabBarRootActivity.getScreenWidth() / 7;
			params_img = new LinearLayout.LayoutParams(img_w, img_w);
		}

		@Override
		public int getCount() {
			return shareItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SingleItemModuleViewHolder holder = null;
			// Lookup and styling run only when a row is inflated; recycled rows reuse the holder
			// from the tag, and the bitmap and title are rebound on every call.
			if (convertView == null) {

				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context,
						A.Y("R.layout.ayshare_gridview_item"), null);

				holder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(A.Y("R.id.ayshare_gridview_item_img"));
				holder.spotliveImageView.setLayoutParams(params_img);

				holder.txt_title = (TextView) convertView
						.findViewById(A.Y("R.id.ayshare_gridview_item_txt"));
				holder.txt_title.setTextColor(Palette.mainText);
				holder.txt_title.setTextSize(currentTxtSize);
				holder.txt_title.setSingleLine();
				holder.txt_title.setGravity(Gravity.CENTER_HORIZONTAL);
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			holder.spotliveImageView.setImageBitmap(((AyShareItemFunctionInterface) shareItems
					.get(position)).getBitmap());
			holder.txt_title
					.setText(((AyShareItemFunctionInterface) shareItems
							.get(position)).getAyTitle());
			return convertView;
		}

	}

}
