/*
 * Shows SquareItem entries inflated from item_vactorv2, with an avatar, nick, up to two labels, a
 * voice label and an optional corner badge. No click listeners are attached. The padding chosen
 * for each cell depends on whether its position is even or odd. The base adapter creates holders
 * through createCustomViewHolder and fills them through bindCustomViewHolder.
 */
package com.dd.vactor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import anet.channel.util.StringUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dd.vactor.R;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.util.DimensionUtil;
import com.dd.vactor.util.ImageUtil;

import java.util.List;

public class VactorListAdapterV2 extends AbstractListAdapter<SquareItem> {
	public VactorListAdapterV2(Context context, List<SquareItem> list) {
		super(context, list);
	}

	@Override
	public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vactorv2, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder holder, final int position) {
		final ItemViewHolder viewHolder = (ItemViewHolder) holder;
		viewHolder.position = position;
		final SquareItem item = list.get(position);
		ImageUtil.loadImageWithRoundedCorners(context, item.getAvatar(),R.drawable.image_place_hoder_round, viewHolder.avatar, false);
		viewHolder.nick.setText(item.getNick());

		// Both tags start hidden because holders are reused. A label of "a,b" shows both tags, and
		// "a" shows only the first.
		viewHolder.userTag1.setVisibility(View.GONE);
		viewHolder.userTag2.setVisibility(View.GONE);
		if(StringUtils.isNotBlank(item.getLabel())){
			String[] labels = item.getLabel().split(",");
			if(labels.length>0){
				viewHolder.userTag1.setText(labels[0]);
				viewHolder.userTag1.setVisibility(View.VISIBLE);
			}
			if(labels.length>1){
				viewHolder.userTag2.setText(labels[1]);
				viewHolder.userTag2.setVisibility(View.VISIBLE);
			}
		}
		if(StringUtils.isNotBlank(item.getVoiceLabelStr())){
			viewHolder.voiceTag.setText(item.getVoiceLabelStr());
			viewHolder.voiceTag.setVisibility(View.VISIBLE);
		}else {
			// Hidden explicitly so a reused cell does not keep the previous item's voice label.
			viewHolder.voiceTag.setVisibility(View.GONE);
		}
		// even and odd positions get mirrored horizontal padding
		if(position%2==0){
			// Position 0 gets left 0, top 3dp, right 3dp and bottom 9dp. Position 1 gets left 3dp
			// and right 0, with the same top and bottom. Each dp value is converted using the root
			// view's context, and the int cast truncates it to whole pixels.
			viewHolder.rootView.setPadding(0, (int) DimensionUtil.dpToPx(viewHolder.rootView.getContext(),3), (int) DimensionUtil.dpToPx
					(viewHolder.rootView.getContext(),3), (int) DimensionUtil.dpToPx(viewHolder.rootView.getContext(), 9));
		}else{
			viewHolder.rootView.setPadding((int) DimensionUtil.dpToPx(viewHolder.rootView.getContext(),3), (int) DimensionUtil.dpToPx
					(viewHolder.rootView.getContext(),3), 0, (int) DimensionUtil.dpToPx(viewHolder.rootView.getContext(), 9));
		}

		// Corner values 1, 2 and 3 each load a different mipmap badge into vactorCorner. Any other
		// value hides the badge.
		if(item.getCorner()==1){
			viewHolder.vactorCorner.setVisibility(View.VISIBLE);
			ImageUtil.loadImageWithLeftTopConner(context, R.mipmap.most, R.drawable.image_place_hoder_round,
					viewHolder.vactorCorner, 5);
		}else if(item.getCorner()==2){
			viewHolder.vactorCorner.setVisibility(View.VISIBLE);
			ImageUtil.loadImageWithLeftTopConner(context, R.mipmap.hot, R.drawable.image_place_hoder_round,
					viewHolder.vactorCorner, 5);
		}else if(item.getCorner()==3){
			viewHolder.vactorCorner.setVisibility(View.VISIBLE);
			ImageUtil.loadImageWithLeftTopConner(context, R.mipmap.newvactor, R.drawable.image_place_hoder_round,
					viewHolder.vactorCorner, 5);
		}else{
			// INVISIBLE rather than GONE, so the badge view still takes up its space in the
			// layout.
			viewHolder.vactorCorner.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Declares no rootView of its own, so the rootView used for padding is inherited from the base
	 * holder. The annotated fields are filled by the generated binding class through
	 * ButterKnife.bind.
	 */
	public static class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {
		public int position;
		@BindView(R.id.avatar)
		public ImageView avatar;
		@BindView(R.id.nick)
		public TextView nick;
		@BindView(R.id.square_tag_1)
        public TextView userTag1;
		@BindView(R.id.square_tag_2)
		public TextView userTag2;
		@BindView(R.id.square_voicetag_1)
		public TextView voiceTag;
		@BindView(R.id.vactor_corner)
		public ImageView vactorCorner;
		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

}
