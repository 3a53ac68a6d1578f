/*
 * Shows a list of SquareItem rows, each inflated from the item_square layout and filled from one
 * item. The base adapter asks createCustomViewHolder for a holder, whose constructor binds its
 * views. It then calls bindCustomViewHolder with a position, which copies that item's avatar,
 * name, time, price, labels and voice state into the holder. Voice and chat taps go, with the row
 * position, to listeners stored on the adapter. Those listeners are attached while binding, so
 * they must be set before rows are bound.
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
import com.dd.vactor.util.ImageUtil;

import java.util.List;

public class SquareListAdapter extends AbstractListAdapter<SquareItem> {
	/**
	 * Both listeners are optional. When one is null, the bind step attaches no handler for that
	 * control.
	 */
	private OnVoiceClickListener onVoiceClickListener;
	private OnChatClickListener onChatClickListener;
	public void setOnVoiceClickListener(OnVoiceClickListener onVoiceClickListener) {
		this.onVoiceClickListener = onVoiceClickListener;
	}
	public void setOnChatClickListener(OnChatClickListener onChatClickListener) {
		this.onChatClickListener = onChatClickListener;
	}
	public SquareListAdapter(Context context, List<SquareItem> list) {
		super(context, list);
	}

	@Override
	public AbstractListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
		// Inflated against the parent so it gets layout params, but not attached, because the list
		// attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder holder, final int position) {
		final ItemViewHolder viewHolder = (ItemViewHolder) holder;
		viewHolder.position = position;
		final SquareItem item = list.get(position);
		ImageUtil.loadImageWithRoundedCorners(context, item.getAvatar(),R.drawable.image_place_hoder_round, viewHolder.img, false);
		viewHolder.name.setText(item.getNick());
		viewHolder.time.setText(item.getLastRefreshTime());
		// Price text is the per-minute number followed by the price_unit string, so 5 becomes "5"
		// plus that unit.
		viewHolder.price.setText(item.getPriceInMinute()+context.getString(R.string.price_unit));
		// A voice length of 12 shows as 12".
		viewHolder.voiceLen.setText(item.getVoiceLen()+"\"");
		// Holders are reused, so both tags are hidden first and shown only when this item has
		// labels for them.
		viewHolder.squareTag1.setVisibility(View.GONE);
		viewHolder.squareTag2.setVisibility(View.GONE);
		if(StringUtils.isNotBlank(item.getLabel())){
			// Only the first two comma-separated labels are shown. "a,b,c" fills both tags, "a"
			// fills only the first, and "," splits to an empty array, so both tags stay hidden.
			String[] labels = item.getLabel().split(",");
			if(labels.length>0){
				viewHolder.squareTag1.setText(labels[0]);
				viewHolder.squareTag1.setVisibility(View.VISIBLE);
			}
			if(labels.length>1){
				viewHolder.squareTag2.setText(labels[1]);
				viewHolder.squareTag2.setVisibility(View.VISIBLE);
			}
		}
		if(StringUtils.isNotBlank(item.getVoiceLabelStr())){
			viewHolder.squareVoiceTag1.setText(item.getVoiceLabelStr());
			viewHolder.squareVoiceTag1.setVisibility(View.VISIBLE);
		}else {
			// Hidden explicitly so a reused row does not keep the previous item's voice label.
			viewHolder.squareVoiceTag1.setVisibility(View.GONE);
		}
		if(StringUtils.isNotBlank(item.getVoiceUrl())){
			viewHolder.voiceView.setVisibility(View.VISIBLE);
		}else {
			viewHolder.voiceView.setVisibility(View.GONE);
		}
		if(onVoiceClickListener!=null){
			// The handler captures the position from this bind, not any position the row takes
			// later.
			viewHolder.voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onVoiceClickListener.onVoiceClick(view, position);
				}
			});
		}
		if(onChatClickListener!=null)
			viewHolder.chatBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onChatClickListener.onChatClick(v, position);
				}
			});
	}

	/**
	 * The annotated fields are filled by the generated binding class when the constructor calls
	 * ButterKnife.bind.
	 */
	public static class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {
		public View rootView;
		public int position;

		@BindView(R.id.square_avatar)
		public ImageView img;
		@BindView(R.id.square_name)
		public TextView name;
		@BindView(R.id.square_time)
		public TextView time;
		@BindView(R.id.square_price)
		public TextView price;
		@BindView(R.id.square_chat)
		public TextView chatBtn;
        @BindView(R.id.square_tag_1)
        public TextView squareTag1;
		@BindView(R.id.square_tag_2)
		public TextView squareTag2;
		@BindView(R.id.square_voicetag_1)
		public TextView squareVoiceTag1;
		@BindView(R.id.square_voice)
		public View voiceView;
		@BindView(R.id.voice_len)
		public TextView voiceLen;

		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	public interface OnVoiceClickListener{
		void onVoiceClick(View v,int position);
	}
	public interface OnChatClickListener{
		void onChatClick(View v,int position);
	}
}
