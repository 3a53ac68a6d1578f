/*
 * Builds the loading indicator view and loads the animated loading drawable into its image through
 * ImageUtil.
 */
package com.dd.vactor.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dd.vactor.R;
import com.dd.vactor.util.ImageUtil;

public class LoadingTipsFactory {

    public static View newInstance(LayoutInflater inflater) {
        // Inflated with no parent, so the caller must add the returned view to a container.
        View loadingTips = inflater.inflate(R.layout.view_loading_tips , null);
        ImageView imageView = loadingTips.findViewById(R.id.loading_gif);
        ImageUtil.loadImage(loadingTips.getContext(), R.drawable.loading, imageView);

        return loadingTips;
    }

}
