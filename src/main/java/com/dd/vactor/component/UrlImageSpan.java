package com.dd.vactor.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dd.vactor.R;
import com.dd.vactor.util.DimensionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image span for an icon that is only known by its URL: it keeps an empty square of the icon's
 * size until the image has been fetched, and draws the image from then on. The fetched image is
 * kept in localFile, where the message rows look first, and the screen's message list is bound
 * again so that its rows show it.
 */
public class UrlImageSpan extends ImageSpan {

    private Drawable urlDrawable;

    public UrlImageSpan(final Context context, String imageUrl, final File localFile) {
        // ImageSpan needs a drawable from the start. The transparent square reserves the icon's
        // space until the image arrives.
        super(emptyIcon(context), ImageSpan.ALIGN_BASELINE);
        final int size = iconSize(context);
        // Glide loads the bitmap at the same size in pixels as the placeholder.
        Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>(size, size) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Drawable drawable = new BitmapDrawable(context.getResources(), resource);
                // Same bounds as the placeholder, so the line's layout does not change when the
                // image replaces it.
                drawable.setBounds(0, 0, size, size);
                // Set before the file is written, so the span draws the image even if saving
                // fails.
                urlDrawable = drawable;
                try (OutputStream out = new FileOutputStream(localFile)) {
                    resource.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    // On a failed write the list is not rebound. This span still has the image for
                    // its next draw.
                    return;
                }
                // Only an Activity context can reach the list. Anything but an AbsListView under
                // rc_list is left alone.
                View list = context instanceof Activity ? ((Activity) context).findViewById(R.id.rc_list) : null;
                if (list instanceof AbsListView) {
                    ((AbsListView) list).invalidateViews();
                }
            }
        });
    }

    @Override
    public Drawable getDrawable() {
        // Falls back to the empty square until a fetch succeeds. A failed fetch keeps the square.
        return urlDrawable != null ? urlDrawable : super.getDrawable();
    }

    private static int iconSize(Context context) {
        return (int) DimensionUtil.dpToPx(context, 20);
    }

    private static Drawable emptyIcon(Context context) {
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        drawable.setBounds(0, 0, iconSize(context), iconSize(context));
        return drawable;
    }
}
