/*
 * Shows banner configs as image rows. Each row loads its image from the config's url, with a round
 * placeholder until it arrives, and stores the config as the row root's tag so code holding the
 * row view can tell which config it shows.
 */
package com.dd.vactor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dd.vactor.R;
import com.dd.vactor.bean.BannerConfig;
import com.dd.vactor.util.ImageUtil;

import java.util.List;

public class VoiceRoomListAdapter extends AbstractListAdapter<BannerConfig> {

    public VoiceRoomListAdapter(Context context, List<BannerConfig> list) {
        super(context, list);
    }

    @Override
    public VoiceRoomListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        // With a null parent, the layout params declared on the layout's root are not applied to
        // the row.
        View rootView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_room, null);
        return new VoiceRoomListAdapter.ItemViewHolder(rootView);
    }

    @Override
    public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder customViewHolder, int position) {
        ItemViewHolder itemViewHolder=(ItemViewHolder)customViewHolder;
        BannerConfig bannerConfig=list.get(position);
        // The placeholder appears while the image at the config's url loads.
        ImageUtil.loadImageOriginalSize(context, bannerConfig.getUrl(), R.drawable.image_place_hoder_round, itemViewHolder.roomImg);
        // The tag is set on each bind, so a recycled row always carries the config it currently
        // shows.
        customViewHolder.rootView.setTag(bannerConfig);
    }

    public static class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {

        @BindView(R.id.room_img)
        public ImageView roomImg;

        public int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
