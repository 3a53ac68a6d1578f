/*
 * Restyles the RongCloud IM conversation screen for a voice room: a transparent background and
 * input bar, white input text, and a message list whose refresh listener answers both directions
 * at once. Its adapter lets the library bind each message row and then changes that row, hiding
 * the time, avatars, selection box and progress bar, aligning sent messages left, and putting the
 * sender's name with a colon before the text. The name is hidden for room entry, gift and dice
 * messages. Each emoticon toggle makes the emotion tab bar and divider transparent and flips
 * inputType between 0 and 1, which getInputType returns.
 */
package com.dd.vactor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dd.vactor.R;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.message.RoomDiceMessage;
import com.dd.vactor.message.RoomGiftMessage;
import com.dd.vactor.message.VoiceRoomEntryMessage;
import com.dd.vactor.util.DimensionUtil;

import io.rong.imkit.InputBar;
import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class VoiceRoomConversationFragment extends ConversationFragment {
    /**
     * Starts at 0 and flips between 0 and 1 on every emoticon toggle click.
     */
    int inputType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //配置键盘样式
        RongExtension extension = view.findViewById(R.id.rc_extension);

        extension.setInputBarStyle(InputBar.Style.STYLE_CONTAINER);

        view.setBackgroundColor(getResources().getColor(R.color.transparent));
        extension.setBackgroundColor(getResources().getColor(R.color.transparent));
        EditText editText = view.findViewById(R.id.rc_edit_text);
        editText.setTextColor(getResources().getColor(R.color.white));
        // The listener set here ends each refresh from either end at once with
        // onRefreshComplete(0, 0, false).
        final AutoRefreshListView msgList = (AutoRefreshListView)findViewById(view, R.id.rc_list);
        msgList.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshFromStart() {
                msgList.onRefreshComplete(0, 0, false);
            }

            @Override
            public void onRefreshFromEnd() {
                msgList.onRefreshComplete(0, 0, false);
            }
        });

        return view;
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context) {
            @Override
            protected void bindView(View v, int position, UIMessage data) {
                // The library's binding runs first, so the changes below win on the same
                // ViewHolder for every row.
                super.bindView(v, position, data);
                ViewHolder holder = (ViewHolder) v.getTag();
                //去除 [昨天 13:28] 时间
                holder.time.setVisibility(View.GONE);
                //去除左右头像
                holder.leftIconView.setVisibility(View.GONE);
                holder.rightIconView.setVisibility(View.GONE);
                // Shown again on every bind because rows are recycled and an entry, gift or dice
                // message may have hidden it earlier.
                holder.nameView.setVisibility(View.VISIBLE);
                // Sent messages are placed on the left like received ones and named with the
                // current user's nick plus a full-width colon.
                if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                    //消息左对齐
                    setGravity(holder.layout, Gravity.LEFT);
                    holder.contentView.containerViewLeft();
                    //消息文字左对其
                    holder.nameView.setGravity(Gravity.LEFT);
                    holder.nameView.setText(UserInfoManager.getInstance().getUser().getNick() +"：");
                } else {
                    // The endsWith check appends the full-width colon only once, so a name that
                    // already ends with it, e.g. a recycled row's "name：", is left as it is.
                    String nick = holder.nameView.getText().toString();
                    if(nick!=null && !nick.endsWith("：")) {
                        holder.nameView.setText(nick+"：");
                    }
                }
                //调整间距、文字颜色
                holder.layoutItem.setPadding(holder.layoutItem.getPaddingLeft(), (int) DimensionUtil.dpToPx(v.getContext(), 2), holder.layoutItem.getPaddingRight(), 0);
                holder.nameView.setTextColor(getResources().getColor(R.color.room_text_red));

                View messageCheck = v.findViewById(R.id.ll_message_check);
                messageCheck.setVisibility(View.GONE);
                //隐藏进度条
                holder.progressBar.setVisibility(View.GONE);

                //白名单不展示名字
                MessageContent content =data.getContent();
                if(content instanceof  VoiceRoomEntryMessage || content instanceof RoomGiftMessage || content instanceof RoomDiceMessage){
                    holder.nameView.setVisibility(View.GONE);
                }
            }

            // The cast requires holder.layout to sit inside a FrameLayout; only the gravity on its
            // existing params object is changed.
            private void setGravity(View v, int gravity) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                params.gravity = gravity;
            }
        };
    }

    public int getInputType(){
        return inputType;
    }

    @Override
    public void onEmoticonToggleClick(final View v, final ViewGroup extensionBoard) {
        super.onEmoticonToggleClick(v, extensionBoard);
        View emotionTabBar = extensionBoard.findViewById(R.id.rc_emotion_tab_bar);
        if(emotionTabBar != null) {
            emotionTabBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        }else {
            getHandler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    View emotionTabBar = extensionBoard.findViewById(R.id.rc_emotion_tab_bar);
                    if(emotionTabBar != null) {
                        emotionTabBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                        emotionTabBar.setVisibility(View.GONE);
                    }

                    View emotionDivider = extensionBoard.findViewById(R.id.emotion_divider);
                    if(emotionDivider != null){
                        emotionDivider.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }
            }, 220);

        }
        // The divider is recoloured here as well as in the posted task, which covers both a
        // divider that already exists and one that appears later.
        View emotionDivider = extensionBoard.findViewById(R.id.emotion_divider);
        if(emotionDivider != null){
            emotionDivider.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        // Flipped on every toggle click, whatever panel the library opened.
        if(inputType == 0)
            inputType = 1;
        else
            inputType = 0;
    }
}
