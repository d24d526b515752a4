/*
 * Builds a booth page in code on top of BaseMerchantFavoriteModule: a head with the picture, texts
 * and a favourite toggle, a horizontal strip of category names, and a product list that fills the
 * rest of the page. The booth arrives through the static merchantsFromTop, which setAndStart takes
 * and then clears, so whoever opens the page must set it first. Tapping a category highlights it
 * and requests its products, and the answer either fills the list or shows the no-data layout. The
 * favourite state belongs to the base class, and the two view hooks only redraw the toggle.
 */
package com.dalrator.sdk.ui.module.qipeibaishitong;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.base.merchants.BaseMerchantFavoriteModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.json.JSONObject;

import java.util.List;

/**
 * The booth page (code 10126) of the booth handed over in merchantsFromTop: its picture, name,
 * address and distance, the favourite button, its categories and the products of the chosen one.
 */
public class QiPeiMerchantModule extends BaseMerchantFavoriteModule {

	/**
	 * Static hand-off slot: set it before the module starts; setAndStart reads it and nulls it, so
	 * each value is used only once.
	 */
	public static Merchants merchantsFromTop;

	private TextView favoriteView;
	private LinearLayout categoriesLayout;
	private ProductAdapter productAdapter;

	public QiPeiMerchantModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		currentBooth = merchantsFromTop;
		merchantsFromTop = null;
		// Without a booth nothing is built, and the page stays blank.
		if (currentBooth == null)
			return;
		// Must run before getCollections and chooseCategory: it creates favoriteView and
		// categoriesLayout, which the favourite hooks and chooseCategory dereference.
		initMainLayout();
		getCollections();
		List<MerchantsCategory> categories = currentBooth.getCategories();
		if (categories.isEmpty()) {
			showNodataLayout();
			setNodataDesc("暂无数据");
		} else {
			// The first category is loaded at start, which also highlights it in the strip.
			chooseCategory(categories.get(0));
		}
	}

	private void initMainLayout() {
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		// pad is 1/40 of the screen width, for example 18 px on a 720 px screen; category names
		// get twice that on each side.
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 40;
		main.addView(initHeadView(pad));

		categoriesLayout = new LinearLayout(context);
		HorizontalScrollView categoriesScroll = new HorizontalScrollView(context);
		categoriesScroll.setBackgroundColor(Palette.pageBackground);
		categoriesScroll.addView(categoriesLayout);
		for (final MerchantsCategory category : currentBooth.getCategories()) {
			TextView name = new TextView(context);
			name.setText(category.getName());
			// The tag holds the category id, so chooseCategory can find the name to highlight by
			// comparing ids.
			name.setTag(category.getId());
			name.setPadding(pad * 2, pad, pad * 2, pad);
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble())
						chooseCategory(category);
				}
			});
			categoriesLayout.addView(name);
		}
		main.addView(categoriesScroll);

		ListView productsView = new ListView(context);
		productAdapter = new ProductAdapter();
		productsView.setAdapter(productAdapter);
		productsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is cast to MerchantsProduct, which is what getMerchantsProductsFromStr
				// put in the adapter.
				if (AvoidDoubleClick.clickAble())
					MerchantsProduct.showProductDetails(context, (MerchantsProduct) productAdapter.getItem(position));
			}
		});
		// A height of 0 with weight 1 makes the list take all the height left under the head and
		// the category strip.
		main.addView(productsView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		currentLayout.addView(main, params);
	}

	private View initHeadView(int pad) {
		LinearLayout head = new LinearLayout(context);
		head.setPadding(pad, pad, pad, pad);
		head.setGravity(Gravity.CENTER_VERTICAL);
		SpotliveImageView image = new SpotliveImageView(context);
		// The picture is a quarter of the screen wide with a 5:4 width to height ratio, for
		// example 180 by 144 on a 720 px screen.
		int imageSize = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		head.addView(image, new LinearLayout.LayoutParams(imageSize, imageSize * 4 / 5));
		MerchantsImage.showPimgthumb(currentBooth.getFirstImg(), image);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		addText(texts, currentBooth.getName(), Palette.mainText, DalratorConfSetting.window_title_txtsize);
		MerchantsAddress address = currentBooth.getFirstAddress();
		// The address, phone and distance lines appear only when the booth has a first address.
		if (address != null) {
			// Province, city and street are joined with no separator; the secondary lines use the
			// title size minus 4.
			addText(texts, address.province + address.city + address.streetAddress, Palette.secondText, DalratorConfSetting.window_title_txtsize - 4);
			addText(texts, address.contactTelephone, Palette.secondText, DalratorConfSetting.window_title_txtsize - 4);
			addText(texts, MerchantsTool.getDistanceToSaleAddress(address), Palette.themeColor(), DalratorConfSetting.window_title_txtsize - 4);
		}
		// Width 0 with weight 1 gives the texts all the room between the picture and the toggle.
		head.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		favoriteView = new TextView(context);
		favoriteView.setGravity(Gravity.CENTER);
		favoriteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// A guest gets the login screen, and loginSuccess fetches the favourites
				// afterwards; a logged-in tap toggles the favourite only while the base class's
				// favoriteRequestComeBack is true.
				if (!DalratorLoginAdapter.hasLogin())
					showLoginUi();
				else if (favoriteRequestComeBack)
					favoriteProduct();
			}
		});
		head.addView(favoriteView);
		favoriteViewResetView();
		return head;
	}

	private void addText(LinearLayout layout, String text, int color, int size) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(size);
		layout.addView(view);
	}

	/**
	 * Recolours every name in the strip, then requests the chosen category's products without
	 * waiting for earlier requests.
	 */
	final void chooseCategory(MerchantsCategory category) {
		for (int i = 0; i < categoriesLayout.getChildCount(); i++) {
			TextView name = (TextView) categoriesLayout.getChildAt(i);
			// Only the name whose tag equals the chosen id gets the theme colour; the others go
			// back to the main text colour.
			name.setTextColor(category.getId().equals(name.getTag()) ? Palette.themeColor() : Palette.mainText);
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The filter is sent as text, so id 7 gives "categoryIds=[7]".
		task.setRequestUrl(DalratorConfSetting.serverUrl_isupdate,
				TaskJsonBody.json_GetProductWithCategoryIds("categoryIds=[" + category.getId() + "]", null, 1));
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				List products = null;
				// Products are read from the answer's options field; any parse error leaves
				// products null, which showProducts treats as an empty list.
				try {
					products = MerchantsProduct.getMerchantsProductsFromStr(new JSONObject(result).optString("options"));
				} catch (Exception e) {
				}
				showProducts(products);
			}

			@Override
			public void onFailed(String result) {
				showProducts(null);
			}
		});
		task.executeFirst(taskTag);
	}

	final void showProducts(List products) {
		// null becomes an empty list, so getCount is 0 and the no-data layout shows, just as on a
		// failed request.
		productAdapter.setProducts(products == null ? new java.util.ArrayList() : products);
		productAdapter.notifyDataSetChanged();
		if (productAdapter.getCount() == 0) {
			showNodataLayout();
			setNodataDesc("暂无数据");
		} else {
			hideNodataLayout();
		}
	}

	@Override
	protected void favoriteViewResetView() {
		// The icon sits above the text in the top drawable slot; unselectIcon and selectIcon come
		// from the base class.
		favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, A.Y(unselectIcon), 0, 0);
		favoriteView.setText(A.Y("R.string.favorite_add"));
	}

	@Override
	protected void favoriteViewSetSuccessView() {
		favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, A.Y(selectIcon), 0, 0);
		favoriteView.setText(A.Y("R.string.favorite_done"));
	}

	@Override
	public void loginSuccess() {
		// After a login the favourites are fetched again for the user now logged in.
		super.loginSuccess();
		getCollections();
	}

	/**
	 * A product row: picture, name and price.
	 */
	private class ProductAdapter extends BaseProductAdapter {

		ProductAdapter() {
			super(null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is built anew for every position, and convertView is not used.
			LinearLayout row = new LinearLayout(context);
			int pad = SpotliveTabBarRootActivity.getScreenWidth() / 40;
			row.setPadding(pad, pad, pad, pad);
			row.setGravity(Gravity.CENTER_VERTICAL);
			MerchantsProduct product = (MerchantsProduct) getItem(position);
			SpotliveImageView image = new SpotliveImageView(context);
			// The picture is square, one sixth of the screen wide, for example 120 px on a 720 px
			// screen.
			int imageSize = SpotliveTabBarRootActivity.getScreenWidth() / 6;
			row.addView(image, new LinearLayout.LayoutParams(imageSize, imageSize));
			MerchantsImage.showPimgthumb(product.getFirstImg(), image);
			TextView name = new TextView(context);
			name.setText(product.getName());
			name.setTextColor(Palette.mainText);
			name.setTextSize(txtSize);
			name.setPadding(pad, 0, pad, 0);
			row.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			TextView price = new TextView(context);
			// The price is formatted by MousekeTools.getShowDouble and prefixed with
			// ShoppingPeople.RMB; txtSize comes from the base adapter.
			price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(product.getSellPrice()));
			price.setTextColor(Palette.price);
			price.setTextSize(txtSize);
			row.addView(price);
			return row;
		}
	}
}
