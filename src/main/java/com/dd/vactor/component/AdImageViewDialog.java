/*
 * Pops up a centred dialog showing a banner image from a BannerConfig; tapping the image logs an
 * analytics event, hands the config to BannerUtil.click and closes the dialog. When the config's
 * force-goto flag is set, the close button is hidden and back presses or outside taps do not
 * dismiss it, and close() ignores taps as well.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dd.vactor.R;
import com.dd.vactor.bean.BannerConfig;
import com.dd.vactor.util.BannerUtil;
import com.dd.vactor.util.DimensionUtil;
import com.dd.vactor.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

public class AdImageViewDialog extends Dialog {

    @BindView(R.id.imageView)
    ImageView imageView;

    @BindView(R.id.close)
    View closeView;

    private BannerConfig config;

    public AdImageViewDialog(Context context,BannerConfig config,float height){
        super(context);
        // Must run before setContentView; the window rejects feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.config = config;
        setContentView(R.layout.dialog_imageview);
        // Binding looks views up in the content view, so it has to follow setContentView.
        ButterKnife.bind(this);
        // height arrives in dp and is converted to pixels for the image's layout height.
        imageView.getLayoutParams().height = (int) DimensionUtil.dpToPx(context,height);
        getWindow().setGravity(Gravity.CENTER);
        ImageUtil.loadImage(context,config.getUrl(), R.drawable.image_place_hoder_round,imageView);
        if(config.isForceGoto()){
            closeView.setVisibility(View.GONE);
        }
        setCanceledOnTouchOutside(!config.isForceGoto());
        setCancelable(config.isForceGoto()?false:true);
    }

    @OnClick(R.id.imageView)
    void gotoUrl(){
        MobclickAgent.onEvent(imageView.getContext(), "android_click_popup_banner");
        BannerUtil.click(getOwnerActivity(),config);
        dismiss();
    }

    @OnClick(R.id.close)
    void close(){
        if(!config.isForceGoto()){
            dismiss();
        }
    }
}
