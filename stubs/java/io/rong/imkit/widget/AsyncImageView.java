// Stand-in for the IM kit's image view that loads a portrait from a URL (through Glide).
package io.rong.imkit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image at url; defaultResId (0 for none) shows while it loads or when url is empty. */
    public void setAvatar(String url, int defaultResId) {
        if (TextUtils.isEmpty(url)) {
            if (defaultResId != 0) {
                setImageResource(defaultResId);
            }
            return;
        }
        if (defaultResId != 0) {
            Glide.with(getContext().getApplicationContext()).load(url).placeholder(defaultResId).into(this);
        } else {
            Glide.with(getContext().getApplicationContext()).load(url).into(this);
        }
    }
}
