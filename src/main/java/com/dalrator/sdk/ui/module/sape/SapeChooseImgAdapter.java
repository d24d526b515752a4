/*
 * Feeds a grid of square image cells in one of two modes. In IndexUrl mode, which the constructor
 * starts with an empty list, each slot shows either a local file with a delete button or, when its
 * url is null, an add placeholder. Tapping a filled slot enlarges it in a dialog, and deleting
 * removes the file and empties the slot. In MerchantsImage mode the cells show remote thumbnails
 * without delete buttons. setImageList and setImageUrls switch modes by nulling the other list,
 * and initSize sizes the cells from the screen width and the column count.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SapeChooseImgAdapter extends BaseAdapter {

    Context context;
    List<MerchantsImage> imgList;
    List<IndexUrl> indexUrls;

    int column = 4;
    int imageW = 0;

    FrameLayout.LayoutParams paramsIMG;
    AbsListView.LayoutParams paramsLayout;
    int gridView_w;
    int photo = A.Y("R.drawable.add_image");

    int space;

    public SapeChooseImgAdapter(Context context, int space) {
        this.context = context;
        this.space = space;
        indexUrls = new ArrayList<IndexUrl>();
        imgList = new ArrayList<MerchantsImage>();
        initSize();
    }

    final void deleteImgCache(String picUrl) {
        MousekeTools.deleteFile(new File(picUrl));
    }

    /**
     * Cell width divides the screen by column + 1 and then subtracts space; 1080 px with 4 columns
     * gives 216, and a space of 10 leaves 206 px squares.
     */
    private void initSize() {
        gridView_w = SpotliveTabBarRootActivity.getScreenWidth()
                / (column + 1);

        imageW = gridView_w - space;
        paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
        paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
    }

    @Override
    public int getCount() {
        // indexUrls wins when both lists are set; the count is zero only when both are null.
        return indexUrls == null ? (imgList == null ? 0
                : imgList.size()) : indexUrls.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than an image.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, and convertView is never reused.
        View view = View.inflate(context,
                A.Y("R.layout.upload_info_item"), null);
        SpotliveImageView img = (SpotliveImageView) view
                .findViewById(A.Y("R.id.upload_info_item_img"));
        img.setLayoutParams(paramsIMG);
        view.setLayoutParams(paramsLayout);

        ImageView delete = (ImageView) view
                .findViewById(A.Y("R.id.upload_info_item_delete"));
        delete.setImageResource(A
                .Y("R.drawable.upload_info_delete"));

        if (indexUrls != null) {
            IndexUrl iu = indexUrls.get(position);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A null url marks an empty slot, drawn as the add placeholder with no delete button.
            if (iu.url == null) {
                delete.setVisibility(View.GONE);
                img.setImageResource(photo);
            } else {
                delete.setVisibility(View.VISIBLE);

                img.setImageBitmap(WebImageCache.readBitMap(indexUrls.get(position).url));

                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final AlertDialog dialog = new AlertDialog.Builder(
                                context).create();
                        ImageView imgInfo = new ImageView(context);
                        imgInfo.setImageBitmap(WebImageCache.readBitMap(indexUrls
                                .get(position).url));
                        dialog.setView(imgInfo, 0, 0, 0, 0);
                        dialog.show();
                        imgInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AvoidDoubleClick.clickAble()) {
                        String oldPicPath = indexUrls.get(position).url;
                        deleteImgCache(oldPicPath);
                        // The slot is kept but emptied, so the count is unchanged and after the
                        // refresh the cell shows the placeholder again.
                        indexUrls.get(position).url = null;
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            delete.setVisibility(View.GONE);
            // Positions past the end of the list are left blank instead of throwing.
            if (position < imgList.size())
                MerchantsImage.showPimgthumb(imgList.get(position), img);
        }
        return view;
    }

    /**
     * Builds new size parameters, which reach the cells the next time getView inflates them.
     */
    public void setColumn(int column) {
        this.column = column;
        initSize();
    }

    /**
     * Neither setter calls notifyDataSetChanged, so the caller has to refresh the grid after
     * switching lists.
     */
    public void setImageList(List<MerchantsImage> imgList) {
        indexUrls = null;
        this.imgList = imgList;
    }

    public void setImageUrls(List<IndexUrl> indexUrls) {
        this.indexUrls = indexUrls;
        imgList = null;
    }
}
