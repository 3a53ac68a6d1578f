/*
 * Builds one tab view for a bottom bar, tagged with its position. A click either switches a
 * ViewPager to that position or, for tabs needing login, opens login when no user is cached. The
 * tag is the parent's child count at creation, so each tab must be added to parent before the next
 * is built, in display order. On a click, every child of parent is deselected and the tapped one
 * is selected, and the label's color selector follows that state.
 */
package com.dd.vactor.component;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.vactor.R;
import com.dd.vactor.activity.MainActivity;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.User;
import com.dd.vactor.util.ActivityUtil;

public class TabFactory {

    public static View newInstance(final Activity context, final ViewGroup parent, final ViewPager pager,
                                   int imgResId, String label, final boolean needLogin) {
        // Inflating with the parent but attachToRoot false gives the view the parent's layout
        // params without adding it; the caller must add it.
        View tabView = LayoutInflater.from(context).inflate(R.layout.item_tab, parent, false);
        ImageView img = tabView.findViewById(R.id.tab_image);
        img.setImageResource(imgResId);
        TextView text = tabView.findViewById(R.id.tab_label);
        text.setText(label);
        ColorStateList colors = ContextCompat.getColorStateList(context, R.drawable.selector_blue);
        text.setTextColor(colors);
        // E.g. a tab built while parent holds two children gets tag 2, which is used both as its
        // pager page and as the page passed to login.
        tabView.setTag(parent.getChildCount());
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( needLogin) {
                    User user = UserInfoManager.getInstance().getUser();
                    if( user == null) {
                        // The bundle carries the referer type, MainActivity and this tab's page to
                        // the login activity. The pager is not changed and the selection stays as
                        // it was.
                        Bundle referer = new Bundle();
                        referer.putInt("type", ActivityUtil.REFERER_TYPE_MAIN);
                        referer.putSerializable("class", MainActivity.class);
                        referer.putInt("page", (int)v.getTag());
                        ActivityUtil.gotoLoginActivity(context, referer);
                        return;
                    }
                }

                // Every child of parent is treated as a tab here, since all of them are
                // deselected.
                for (int i = 0; i < parent.getChildCount(); i ++) {
                    parent.getChildAt(i).setSelected(false);
                }
                v.setSelected(true);
                int index = (int)v.getTag();
                pager.setCurrentItem(index);
            }
        });
        return tabView;
    }

}
