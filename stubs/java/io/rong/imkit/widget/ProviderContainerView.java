// Stand-in for the IM kit's row content holder: keeps one view per item provider and shows the current one.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.HashMap;
import java.util.Map;

public class ProviderContainerView extends FrameLayout {
    private final Map<IContainerItemProvider, View> views = new HashMap<>();

    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The provider's view in this row, made by its newView the first time. */
    public View inflate(IContainerItemProvider provider) {
        View view = views.get(provider);
        if (view == null) {
            view = provider.newView(getContext(), this);
            views.put(provider, view);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        for (View v : views.values()) {
            v.setVisibility(v == view ? VISIBLE : GONE);
        }
        return view;
    }

    public void containerViewLeft() {
        setChildGravity(Gravity.LEFT);
    }

    public void containerViewRight() {
        setChildGravity(Gravity.RIGHT);
    }

    private void setChildGravity(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.gravity = gravity;
            getChildAt(i).setLayoutParams(params);
        }
    }
}
