/*
 * Keeps a list of OrderResponseItem objects as a run of Java-serialized objects in one file on
 * external storage. The number of objects in that file is stored separately in preferences under
 * "lazyboss_order_count". Reading uses that count as the number of objects to pull from the
 * stream, and writing rewrites the whole file and then stores the new count. saveOrder and
 * thisProductHasBeFavorite both load the full list first and match entries by orderSerialNumber,
 * and saveOrder writes the list back and reports through the optional listener.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Environment;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LazyBossSaveOrderTools {
	private File sdCardDir;
	private File sdFile;
	private Context context;

	private SaveOrderListener saveOrderListener;

	public LazyBossSaveOrderTools(Context context) {
		super();
		this.context = context;
		sdCardDir = Environment.getExternalStorageDirectory();
		// The file is resolved once here, at the external storage root, and every read and write
		// in this class uses it.
		sdFile = new File(sdCardDir, "lazyboss_order.out");
	}

	/**
	 * The preference count is the only record of how many objects the file holds, and it defaults
	 * to 0 if it was never written.
	 */
	private int getProductCount() {
		PreferenceUtil.init(context);
		return PreferenceUtil.getInt("lazyboss_order_count", 0);
	}

	private void readyToWriter(List<OrderResponseItem> products) {
		int size = products.size();
		// An empty list returns before the file or the count is touched, so the earlier contents
		// stay as they were.
		if (size == 0) {
			return;
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				// FileOutputStream truncates the file, so each call replaces it with exactly the
				// given list, in list order.
				FileOutputStream fos = new FileOutputStream(sdFile);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				for (int i = 0; i < size; i++) {
					oos.writeObject(products.get(i));
				}
				oos.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				AyLog.d("收藏商品", "readyToWriter e => " + e.getMessage());
			}
		}
		// This size becomes the loop bound for the next readyToReader call.
		writeProductCount(size);

	}

	private void writeProductCount(int count) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitInt("lazyboss_order_count", count);
	}

	/**
	 * Always returns a new list and never null. It is empty when storage is not mounted or the
	 * file cannot be opened, and if an exception is thrown partway, the items read before it are
	 * kept.
	 */
	public List<OrderResponseItem> readyToReader() {
		int count = getProductCount();
		List<OrderResponseItem> products = new ArrayList<OrderResponseItem>();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				FileInputStream fis = new FileInputStream(sdFile);
				ObjectInputStream ois = new ObjectInputStream(fis);
				// The loop bound is the stored count, not the end of the stream; with a count of 3
				// the loop asks for exactly 3 objects.
				for (int i = 0; i < count; i++) {
					OrderResponseItem product = (OrderResponseItem) ois
							.readObject();
					if (product != null) {
						products.add(product);
					}
				}
				fis.close();
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
				AyLog.d("收藏商品", "readyToReader e => " + e.getMessage());
			}
		}
		return products;
	}

	/**
	 * The order is matched by orderSerialNumber. On a match, the stored entry is replaced by the
	 * new object and onCancleFavorite fires; otherwise the order is appended and onFavorite fires.
	 * Either way the whole list is written back, so [A, B] saved with B' (same serial as B)
	 * becomes [A, B'] with a count of 2.
	 */
	public void saveOrder(OrderResponseItem orderInFO) {
		if (orderInFO == null) {
			return;
		}
		List<OrderResponseItem> products = readyToReader();
		if (products == null) {
			return;
		}
		AyLog.d("收藏商品", "products size => " + products.size());
		boolean exits = false;
		int size = products.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (products.get(i).orderSerialNumber
						.equals(orderInFO.orderSerialNumber)) {
					products.set(i, orderInFO);
					exits = true;
					// 已收藏
					if (saveOrderListener != null) {
						saveOrderListener.onCancleFavorite();
					}
					// Only the first entry with an equal serial number is replaced.
					break;
				}
			}
		}
		if (!exits) {
			// 未收藏
			products.add(orderInFO);
			if (saveOrderListener != null) {
				saveOrderListener.onFavorite();
			}
		}

		readyToWriter(products);
	}

	/**
	 * The listener may be null, and the callbacks are skipped in that case.
	 */
	public void setSaveOrderListener(SaveOrderListener saveOrderListener) {
		this.saveOrderListener = saveOrderListener;
	}

	public interface SaveOrderListener {
		public void onFavorite();

		public void onCancleFavorite();
	}

	/**
	 * Reads the file on every call and returns true when any stored item has an orderSerialNumber
	 * equal to the given order's.
	 */
	public boolean thisProductHasBeFavorite(OrderResponseItem orderInFO) {
		if (orderInFO == null) {
			return false;
		}
		List<OrderResponseItem> products = readyToReader();
		if (products == null) {
			return false;
		}
		int size = products.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (products.get(i).orderSerialNumber
						.equals(orderInFO.orderSerialNumber)) {
					return true;
				}
			}
		}
		return false;
	}
}
