/*
 * Feeds a grid of album photos, capped at eight cells, where any cell past the last photo is an
 * add-photo tile wired to the caller's upload listener. The constructor sizes each square cell
 * from the screen width and copies the photo URLs into a parallel images array.
 * notifyDataSetChanged rebuilds that array, so the full-screen viewer that receives it on a tap
 * stays in step with imgUrls. A long press asks for confirmation, removes the photo locally,
 * refreshes the grid and then asks UserService to delete it on the server, reporting the result in
 * a toast.
 */
package com.dd.vactor.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.bean.AlbumPicture;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.UserService;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.PixelUtil;

import java.io.IOException;
import java.util.List;

import uk.co.senab.photoview.activity.MultiPhotoZoomViewActivity;

public class AlbumGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<AlbumPicture> imgUrls;
    private WindowManager windowManager;
    private int width;
    private int fullWidth;
    private int fullHeith;
    private View.OnClickListener uploaderListener;
    private String[] images;

    public AlbumGridViewAdapter(Context c, WindowManager wm, List<AlbumPicture> urls, View.OnClickListener uploaderListener) {
        mContext = c;
        windowManager = wm;
        imgUrls = urls;
        this.uploaderListener = uploaderListener;
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics); // 获取屏幕分辨
        // Four columns share the screen with five 10dp gaps: two outer edges plus three between
        // columns. For example, on a 1080px-wide screen where Dp2Px turns 10dp into 30px, each
        // cell is (1080 - 150) / 4 = 232px, and integer division drops any remainder.
        width = (outMetrics.widthPixels - PixelUtil.Dp2Px(mContext, 10) * 5 ) / 4; // gridview的每列间隔是10dp
        fullWidth = outMetrics.widthPixels;
        fullHeith = outMetrics.heightPixels;

        // images must match imgUrls index for index, because the click handler passes a cell's
        // position as the selected index into this array.
        images = new String[imgUrls.size()];
        for (int i = 0; i < images.length; i++) {
            images[i] = imgUrls.get(i).getUrl();
        }
    }

    @Override
    public int getCount() {
        // Under eight photos, one extra cell is added for the add-photo tile, so 3 photos give 4
        // cells. At eight or more photos the count stays 8, so only the first eight photos show
        // and the add tile is not shown.
        if (imgUrls.size() < 8) {
            return imgUrls.size() + 1;
        }
      return 8;
    }

    @Override
    public Object getItem(int i) {
        // The add-photo cell has no backing picture, so it yields null.
        if (i < imgUrls.size()) {
            return imgUrls.get(i);
        } else {
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The array is rebuilt before the base notification, so views bound afterwards give the
        // viewer an array that matches the current list, for example after a deletion.
        images = new String[imgUrls.size()];
        for (int i = 0; i < images.length; i++) {
            images[i] = imgUrls.get(i).getUrl();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ImageView imageView;
        // The recycled view argument is ignored and a fresh ImageView is built on every call, so
        // listeners never carry over from another position.
        imageView = new ImageView(mContext);
        imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
        if (position < imgUrls.size()) {
            ImageUtil.loadImage(mContext, imgUrls.get(position).getUrl(), R.drawable.image_place_hoder, imageView);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new android.support.v7.app.AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.delete_photo))
                            .setMessage(mContext.getString(R.string.delete_photo_confirm))
                            //设置你的操作事项
                            .setNegativeButton(mContext.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })

                            .setPositiveButton(mContext.getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // position is the value captured when this cell was
                                            // built. The local removal and refresh happen at once,
                                            // before the server answers, and onFailure only shows
                                            // a toast without putting the photo back into imgUrls.
                                            final AlbumPicture ap = imgUrls.remove(position);
                                            notifyDataSetChanged();
                                            UserService.deletePicture(Long.toString(ap.getPicId()), new RestRequestCallback() {
                                                @Override
                                                public void onSuccess(JSONObject responseBody) {
                                                    Toast.makeText(mContext, mContext.getString(R.string.delete_photo) + mContext.getString(R.string.success), Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onFailure(IOException e) {
                                                    Toast.makeText(mContext, mContext.getString(R.string.delete_photo) + mContext.getString(R.string.failure), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                    }).create().show();
                    //return true to consume the longClick event
                    return true;
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, MultiPhotoZoomViewActivity.class);
                    intent.putExtra("selectPosition", position);
                    // The whole URL array is passed with the tapped index, so the viewer can page
                    // across every photo.
                    intent.putExtra("images", images);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Cells at or past imgUrls.size() are the add tile, and because getCount is capped at
            // 8 this branch is reached only while fewer than eight photos exist.
            imageView.setImageResource(R.drawable.selector_add_photo);
            imageView.setOnClickListener(uploaderListener);
        }

        return imageView;
    }

    /**
     * 重新调整bitmap的大小
     *
     * @param bitmap
     * @param newWidth  新的宽度
     * @param newHeight 新的高度
     * @return
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int newWidth,
                               int newHeight) {
        // Each axis is scaled on its own, so the aspect ratio is not kept: a 400x200 bitmap
        // resized to 100x100 scales by 0.25 and 0.5. A null bitmap returns null, and the final
        // true asks for filtering while scaling.
        Bitmap result = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scaleWight = (float) newWidth / width;
            float scaleHeight = (float) newHeight / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWight, scaleHeight);
            result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                    true);
        }
        return result;
    }


}
