/*
 * CoordinatorLayout behaviour that keeps a RelativeLayout pinned to the bottom edge of the
 * AppBarLayout and fades its avatar and set icon as the bar scrolls up. layoutDependsOn caches the
 * toolbar height, which onDependentViewChanged uses to work out how far the bar travels before the
 * images are fully transparent.
 */
package com.dd.vactor.component;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dd.vactor.R;

public class AvatarImageBehavior  extends CoordinatorLayout.Behavior<RelativeLayout> {
    private final Context mContext;

    private float startPosition;
    private int toolbarHeight;

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RelativeLayout child, View dependency) {
        // Retried on each call until the toolbar reports a non-zero height, since it is 0 before
        // layout.
        if(toolbarHeight == 0){
            toolbarHeight = parent.findViewById(R.id.toolbar).getHeight();
        }
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RelativeLayout child, View dependency) {
        // 图片跟随AppBarLayout底部移动
        child.setY(dependency.getY() + dependency.getHeight() - child.getHeight());

        // Distance over which alpha goes from 255 to 0: bar height minus toolbar, status bar and a
        // third of the child's height.
        int scrollRange = dependency.getHeight() - toolbarHeight - getStatusBarHeight() - child.getHeight()/3;
        // 移动的百分比
        float percent = 1 - (0f - dependency.getY()) / scrollRange ;

        if (percent <= 0) {
            percent = 0;
        }

        int alpha = (int)(255*percent);
        ImageView avatarImage  = child.findViewById(R.id.mine_avatar);
        avatarImage.getBackground().setAlpha(alpha);
        avatarImage.getDrawable().setAlpha(alpha);

        ImageView setImage = child.findViewById(R.id.avatar_set);
        setImage.getDrawable().setAlpha(alpha);
        return true;
    }

    /**
     * Reads the platform's status_bar_height dimension; 0 if the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
