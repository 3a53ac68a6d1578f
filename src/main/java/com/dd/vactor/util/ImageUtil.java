/*
 * Loads images into an ImageView through Glide, from a resource id, URL string or Uri. Most
 * helpers center-crop, show a placeholder and cross-fade over 500 ms; they differ in cache use and
 * corner rounding. Rounded variants take the radius in dp, pass it through PixelUtil.Dp2Px and use
 * zero margin. Glide.with(context) ties each request to that context's lifecycle.
 */
package com.dd.vactor.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.UUID;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageUtil {

    /**
     * Center crop only, with no placeholder or fade.
     */
    public static void loadImage(Context context, int img, ImageView imgView){
        Glide.with(context).load(img)
                .centerCrop()
                .into(imgView);
    }

    public static void loadImage(Context context, String imgUrl, int loadingImg, ImageView imgView){
        Glide.with(context).load(imgUrl)
                .centerCrop()
                .placeholder(loadingImg)
                .crossFade(500)
                .into(imgView);
    }

    /**
     * This String overload adds no corner transformation; skipCache true keeps the result out of
     * the memory cache.
     */
    public static void loadImageWithRoundedCorners(Context context, String imgUrl, int loadingImg, ImageView imgView, boolean skipCache){
        Glide.with(context).load(imgUrl)
                .centerCrop()
                .skipMemoryCache(skipCache)
                .placeholder(loadingImg)
                .crossFade(500)
                .into(imgView);
    }

    public static void loadImageWithRoundedCorners(Context context, String imgUrl, int loadingImg, ImageView imgView, boolean skipCache, int roundCornerDp){
        // Rounds all four corners by roundCornerDp.
        Glide.with(context).load(imgUrl)
                .centerCrop()
                .skipMemoryCache(skipCache)
                .placeholder(loadingImg)
                .bitmapTransform(new RoundedCornersTransformation(context, PixelUtil.Dp2Px(context, roundCornerDp),0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(imgView);
    }

    public static void loadImageWithRoundedCorners(Context context, Uri imgUrl, int loadingImg, ImageView imgView, boolean skipCache){
        // Uri overload with a fixed 8 dp radius.
        loadImageWithRoundedCorners(context,imgUrl,loadingImg,imgView,skipCache,8);
    }

    public static void loadImageWithRoundedCorners(Context context, Uri imgUrl, int loadingImg, ImageView imgView, boolean skipCache, int roundCornerDp){
        Glide.with(context).load(imgUrl)
                .centerCrop()
                .skipMemoryCache(skipCache)
                .placeholder(loadingImg)
                .bitmapTransform(new RoundedCornersTransformation(context, PixelUtil.Dp2Px(context, roundCornerDp),0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(imgView);
    }

    public static void loadImageWithRoundedCornersAndNoCahce(Context context, Uri imgUrl, int loadingImg, ImageView imgView){
        Glide.with(context).load(imgUrl)
                .centerCrop()
                .signature(new StringSignature(UUID.randomUUID().toString()))
                .skipMemoryCache(true)
                .placeholder(loadingImg)
                .bitmapTransform(new RoundedCornersTransformation(context, PixelUtil.Dp2Px(context, 8.0F),0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(imgView);
    }

    public static void loadImageWithRoundedCornersAndNoCahce(Context context, String imgUrl, int loadingImg, ImageView imgView){
        Glide.with(context).load(imgUrl)
                .centerCrop()
                .signature(new StringSignature(UUID.randomUUID().toString()))
                .skipMemoryCache(true)
                .placeholder(loadingImg)
                .bitmapTransform(new RoundedCornersTransformation(context, PixelUtil.Dp2Px(context, 8.0F),0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(imgView);
    }

    public static void loadImageOriginalSize(Context context, String imgUrl, int loadingImg, ImageView imgView){
        Glide.with(context).load(imgUrl)
                .dontTransform()
                .placeholder(loadingImg)
                .crossFade(500)
                .into(imgView);
    }

    public static void loadImageWithLeftTopConner(Context context, int imgResource, int loadingImg, ImageView imgView, int roundCornerDp){
        Glide.with(context).load(imgResource)
                .centerCrop()
                .placeholder(loadingImg)
                .bitmapTransform(new RoundedCornersTransformation(context, PixelUtil.Dp2Px(context, roundCornerDp),0, RoundedCornersTransformation.CornerType.TOP_LEFT))
                .crossFade(500)
                .into(imgView);
    }
}
