/*
 * Keeps the user's favourite products on the device as serialized objects in one file under the
 * app's files directory, with the number of stored objects held in preferences. favoriteProduct
 * toggles a product: it reads the whole list, removes the first entry with the same id or appends
 * the product, tells the listener which one happened, and writes everything back. readyToReader
 * reads exactly as many objects as the stored count, so the file and the count must stay in step;
 * readyToWriter updates both. The file is fully read or rewritten on each call, and nothing is
 * cached between calls.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MMDJFavoriteLocalTool{

	/**
	 * sdFile is "object.out" inside the directory from getFilesDir, the app's internal storage.
	 */
	private File sdFile, sdCardDir;
	private Context context;
	private FavoriteMerchantsProductListener productListener;

	public MMDJFavoriteLocalTool(Context context) {
		this.context = context;
		sdCardDir = context.getFilesDir();
		sdFile = new File(sdCardDir, "object.out");
	}
	
	public void favoriteProduct(MerchantsProduct product){
		if (product == null){
			return;
		}
		List<MerchantsProduct> products = readyToReader();
		if (products == null){
			return;
		}
		AyLog.d("收藏商品", "products size => "+products.size());
		int size = products.size();
		boolean favoriteed = false;
		if (size > 0){
			for (int i = 0; i < size; i++){
				// Ids match when their difference is zero; only the first match is removed,
				// because the loop breaks right after it.
				if (products.get(i).getId() - product.getId() == 0){
					favoriteed = true;
					products.remove(i);
					if (productListener != null){
						productListener.onCancleFavorite();
					}
					break;
				}
			}
		}
		// No match means the product was not a favourite, so it is appended and each call flips
		// the product's state.
		if (!favoriteed){
			products.add(product);
			if (productListener != null){
				productListener.onFavorite();
			}
		}
		readyToWriter(products);
	}
	
	/**
	 * 获取收藏的个数
	 */
	private int getProductCount(){
		PreferenceUtil.init(context);
		return PreferenceUtil.getInt("productsCount", 0);
	}
	
	/**
	 * 写入手机
	 */
	private void readyToWriter(List<MerchantsProduct> products) {
		// An empty list only resets the count to 0; the file keeps its old contents, but the
		// reader then reads zero objects from it.
		int size = products.size();
		if (size == 0) {
			writeProductCount(0);
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(sdFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			for (int i = 0; i < size; i++) {
				oos.writeObject(products.get(i));
				AyLog.d("收藏商品","写入成功"+products.get(i).getName());
			}
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			AyLog.d("收藏商品", "readyToWriter e => "+e.getMessage());
		}
		// The count is written after the try block, so it becomes size whether or not the object
		// writes succeeded.
		writeProductCount(size);
	}
	
	/**
	 * 写入个数到本地设置
	 */
	private void writeProductCount(int count) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitInt("productsCount", count);
	}

	/**
	 * 读入
	 */
	public List<MerchantsProduct> readyToReader() {
		List<MerchantsProduct> list = new ArrayList<MerchantsProduct>();
		// The stored count sets how many readObject calls are made; with a count of 3, three
		// objects are read and any that are null are skipped.
		int productCount = getProductCount();
		try {
			FileInputStream fos = new FileInputStream(sdFile);
			ObjectInputStream ois = new ObjectInputStream(fos);
			for (int i = 0; i < productCount; i++) {
				MerchantsProduct product = (MerchantsProduct) ois.readObject();
				if (product != null) {
					list.add(product);
				}
			}
			// If the file is missing or a read fails, the exception is caught and the objects read
			// so far are returned, which may be an empty list.
			fos.close();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
			AyLog.d("收藏商品", "readyToReader e => "+e.getMessage());
		}
		return list;
	}
	
	/**
	 * Reads the whole file each time and compares ids by difference, the same way favoriteProduct
	 * does.
	 */
	public boolean thisProductHasBeFavorite(MerchantsProduct product){
		if (product == null){
			return false;
		}
		List<MerchantsProduct> products = readyToReader();
		if (products == null){
			return false;
		}
		int size = products.size();
		if (size > 0){
			for (int i = 0; i < size; i++){
				if (products.get(i).getId() - product.getId() == 0){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The listener is optional; while it is null, toggles happen with no callbacks.
	 */
	public void setFavoriteMerchantsProductListener(FavoriteMerchantsProductListener productListener){
		this.productListener = productListener;
	}
	
	public interface FavoriteMerchantsProductListener{
		public void onFavorite();
		public void onCancleFavorite();
	}
}
