/*
 * Renders a dice message as one line of room text: the template with $A replaced by the nickname
 * in red, followed by an image of the dice value. newView inflates the row and stores a ViewHolder
 * as its tag, which bindView reads back. bindView and getContentSummary both build their text
 * through getSpannableString; the summary passes a null context, so it gets no colour or image
 * spans.
 */
package com.dd.vactor.message;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dd.vactor.R;
import com.dd.vactor.component.UrlImageSpan;
import com.dd.vactor.util.DigestUtil;
import com.dd.vactor.util.FileUtil;
import com.dd.vactor.util.StringUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * showPortrait = false keeps the sender's avatar out of the row.
 */
@ProviderTag(messageContent = RoomDiceMessage.class, showPortrait = false)
public class RoomDiceMessageItemProvider extends IContainerItemProvider.MessageProvider<RoomDiceMessage> {
    @Override
    public void bindView(View v, int position, RoomDiceMessage content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        viewHolder.msg.setText(getSpannableString(v.getContext(),content));
    }
    @Override
    public Spannable getContentSummary(RoomDiceMessage roomDiceMessage) {
        return getSpannableString(null,roomDiceMessage);
    }
    private SpannableStringBuilder getSpannableString(Context context,RoomDiceMessage roomDiceMessage){
        String template = roomDiceMessage.getTemplate();
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // An empty template yields an empty builder, so neither text nor image is shown.
        if(!StringUtil.isEmpty(template)) {
            // 设置内容
            String paramA = "$A";
            List<Integer> indexList = new ArrayList<>();
            // indexOf finds only the first $A, while replace swaps every $A, so only the first
            // nickname is coloured. Example: "$A rolled" with nick "Ann" gives offsets 0 and 3
            // over "Ann rolled".
            int indexA = template.indexOf(paramA);
            if (indexA >= 0) {
                indexList.add(indexA);
                indexList.add(roomDiceMessage.getNick().length() + indexA);
                template = template.replace(paramA, roomDiceMessage.getNick());
            } else {
                indexList.add(-1);
                indexList.add(-1);
            }
            spannableString.append(template);
            // Without a context there are no resources to read the colour from, so the summary
            // keeps plain text.
            if (indexList.get(0) >= 0 && context != null) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_text_red)),
                        indexList.get(0), indexList.get(1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // 设置图片
            int imageIndex = spannableString.length() + 1;

            // Example: after "Ann rolled" (length 10), imageIndex is 11 and the text becomes "Ann
            // rolled :icon ", so the span runs from 11 to 16. With no context, this literal text
            // stays visible in the summary.
            String iconImg = " :icon ";
            spannableString.append(iconImg);
            if (context != null) {
                ImageSpan imageSpan = null;
                // The cached file name is the MD5 of the dice value under the gift storage path.
                // An existing file is drawn at the baseline; otherwise UrlImageSpan is given the
                // dice value and that same file.
                File localFile = new File(FileUtil.getAppStorageLocalGiftPath() + DigestUtil.getMD5(roomDiceMessage.getDice()));
                if (localFile.exists()) {
                    imageSpan = new ImageSpan(context, Uri.fromFile(localFile), ImageSpan.ALIGN_BASELINE);
                } else {
                    imageSpan = new UrlImageSpan(context, roomDiceMessage.getDice(), localFile);
                }
                // the span covers ":icon" without the surrounding spaces
                spannableString.setSpan(
                        imageSpan,
                        imageIndex, imageIndex + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
    /**
     * Clicks on the row do nothing.
     */
    @Override
    public void onItemClick(View view, int i, RoomDiceMessage content, UIMessage message) {
    }
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated with a null parent; the ViewHolder tag lets bindView skip findViewById on each
        // bind.
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.msg = view.findViewById(R.id.msg_content);
        view.setTag(viewHolder);
        return view;
    }
    private static class ViewHolder {
        TextView msg;
    }
}
