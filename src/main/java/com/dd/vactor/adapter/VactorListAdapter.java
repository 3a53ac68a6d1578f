/*
 * Shows SquareItem rows inflated from item_vactor. Each row shows an avatar, nick, price, voice
 * length, up to two labels and a voice label, plus a chat button whose text depends on the item's
 * sex. The base adapter creates holders through createCustomViewHolder and fills them through
 * bindCustomViewHolder by position. Voice and chat taps go to listeners stored on the adapter,
 * along with the position captured at bind time.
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
import com.dd.vactor.bean.User;
import com.dd.vactor.util.ImageUtil;

import java.util.List;

/**
 * Uses the same data type and binding steps as SquareListAdapter, but has its own layout and
 * holder.
 */
public class VactorListAdapter extends AbstractListAdapter<SquareItem> {
	private OnVoiceClickListener onVoiceClickListener;
	private OnChatClickListener onChatClickListener;
	public void setOnVoiceClickListener(OnVoiceClickListener onVoiceClickListener) {
		this.onVoiceClickListener = onVoiceClickListener;
	}
	public void setOnChatClickListener(OnChatClickListener onChatClickListener) {
		this.onChatClickListener = onChatClickListener;
	}
	public VactorListAdapter(Context context, List<SquareItem> list) {
		super(context, list);
	}

	@Override
	public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vactor, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder holder, final int position) {
		final ItemViewHolder viewHolder = (ItemViewHolder) holder;
		viewHolder.position = position;
		final SquareItem item = list.get(position);
		ImageUtil.loadImageWithRoundedCorners(context, item.getAvatar(),R.drawable.image_place_hoder_round, viewHolder.avatar, false);
		viewHolder.nick.setText(item.getNick());
		// Price text is the per-minute number followed by the price_unit string.
		viewHolder.price.setText(item.getPriceInMinute()+context.getString(R.string.price_unit));
		viewHolder.voiceLen.setText(item.getVoiceLen()+"\"");
		// Any sex value other than USER_SEX_MALE, including an unset one, gets the second label.
		if(item.getSex()==User.USER_SEX_MALE){
			viewHolder.chatBtn.setText("撩他");
		}else{
			viewHolder.chatBtn.setText("撩她");
		}
		// Reset first because holders are reused, so a row whose item has no labels ends with both
		// tags hidden.
		viewHolder.userTag1.setVisibility(View.GONE);
		viewHolder.userTag2.setVisibility(View.GONE);
		if(StringUtils.isNotBlank(item.getLabel())){
			// "a,b,c" shows a and b, while "a" shows only the first tag.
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
			viewHolder.voiceTag.setVisibility(View.GONE);
		}
		// The voice view is shown only when the item has a non-blank voice URL.
		if(StringUtils.isNotBlank(item.getVoiceUrl())){
			viewHolder.voiceView.setVisibility(View.VISIBLE);
		}else {
			viewHolder.voiceView.setVisibility(View.GONE);
		}
		viewHolder.voiceView.setTag(viewHolder.playImg);//gives the voice click handler access to the play icon
		// A handler is attached only when a listener was set before binding, and each handler
		// passes the position captured at bind time.
		if(onVoiceClickListener!=null){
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
	 * The annotated fields are filled by the generated binding class through ButterKnife.bind. The
	 * position field is set on every bind.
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
		@BindView(R.id.price)
		public TextView price;
		@BindView(R.id.square_voice)
		public View voiceView;
		@BindView(R.id.voice_len)
		public TextView voiceLen;
		@BindView(R.id.play_img)
		public ImageView playImg;
		@BindView(R.id.goto_chat)
		public TextView chatBtn;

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
