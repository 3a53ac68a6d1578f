/*
 * Renders a gift message as one line of room text: the template with its placeholders replaced by
 * message fields, the sender and receiver names in red, then the gift icon and, when hit is above
 * 1, a hit count. newView inflates the row and tags it with a ViewHolder that bindView reads.
 * bindView and getContentSummary both go through getSpannableString; the summary passes a null
 * context, which drops the colour and image spans but keeps the italic hit suffix. shift keeps the
 * offsets already recorded aligned as later placeholders change the text length.
 */
package com.dd.vactor.message;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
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
@ProviderTag(messageContent = RoomGiftMessage.class, showPortrait = false)
public class RoomGiftMessageItemProvider extends IContainerItemProvider.MessageProvider<RoomGiftMessage> {
    @Override
    public void bindView(View v, int position, RoomGiftMessage content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        viewHolder.msg.setText(getSpannableString(v.getContext(),content));
    }
    @Override
    public Spannable getContentSummary(RoomGiftMessage roomGiftMessage) {
        return getSpannableString(null,roomGiftMessage);
    }
    /**
     * Clicks on the row do nothing.
     */
    @Override
    public void onItemClick(View view, int i, RoomGiftMessage content, UIMessage message) {
    }
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated with a null parent and tagged with a ViewHolder, so bindView can reach the
        // TextView without another lookup.
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.msg = view.findViewById(R.id.msg_content);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Replaces placeholders in turn: $A with nickFrom, $B with nickTo, $C with num, $D with unit
     * and $E with gift. Each offset is taken after the earlier replacements, and a later
     * replacement that stands before it moves it by its change in length, so it refers to the final
     * text. Example: "$A gave $B $C$D" with Ann, Bo, 3, "x" gives "Ann gave Bo 3x".
     * indexList holds start/end pairs in slots 0-9, and only the $A and $B pairs are coloured.
     */
    private SpannableStringBuilder getSpannableString(Context context,RoomGiftMessage roomGiftMessage) {
        String template = roomGiftMessage.getTemplate();
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // An empty template yields an empty result, with no icon or hit count either.
        if(!StringUtil.isEmpty(template)){
            // 设置内容
            String paramA = "$A";
            List<Integer> indexList = new ArrayList<>();
            // indexOf takes only the first $A, while replace swaps every occurrence, so only the
            // first copy is tracked and coloured.
            int indexA = template.indexOf(paramA);
            if(indexA >= 0 ) {
                indexList.add(indexA);
                indexList.add(roomGiftMessage.getNickFrom().length()+indexA);
                template = template.replace(paramA,roomGiftMessage.getNickFrom());
            }else {
                indexList.add(-1);
                indexList.add(-1);
            }
            String paramB = "$B";
            int indexB = template.indexOf(paramB) ;
            if( indexB >= 0 ) {
                // Runs before $B's own pair is added, so only the $A pair can move. Example: "$B
                // got $C from $A" with Ann, Bob and 5 puts the $A pair at 15-18. This call moves
                // it to 16-19, since "Bob" is one character longer than "$B", and the $C step
                // moves it back to 15-18, over "Ann" in "Bob got 5 from Ann".
                shift(indexList, indexB, roomGiftMessage.getNickTo().length() - paramB.length());
                indexList.add(indexB);
                indexList.add(roomGiftMessage.getNickTo().length()+indexB);
                template = template.replace(paramB,roomGiftMessage.getNickTo());
            }else{
                indexList.add(-1);
                indexList.add(-1);
            }
            String paramC = "$C";
            int indexC = template.indexOf(paramC) ;
            if(indexC >= 0 ){
                // Adding the start before calling shift is harmless, since shift moves only
                // offsets strictly greater than indexC.
                indexList.add(indexC);
                // num becomes its decimal text, so both 12 and -3 take two characters.
                String num = roomGiftMessage.getNum()+"";
                int numLength = num.length();
                shift(indexList, indexC, numLength - paramC.length());
                indexList.add(indexC+numLength);
                template = template.replace(paramC,num);
            }else{
                indexList.add(-1);
                indexList.add(-1);
            }
            String paramD = "$D";
            int  indexD = template.indexOf(paramD);
            if(indexD >= 0 ) {
                shift(indexList, indexD, roomGiftMessage.getUnit().length() - paramD.length());
                indexList.add(indexD);
                indexList.add(roomGiftMessage.getUnit().length()+indexD);
                template = template.replace(paramD, roomGiftMessage.getUnit());
            } else
            {
                indexList.add(-1);
                indexList.add(-1);
            }
            String paramE = "$E";
            int indexE = template.indexOf(paramE);
            if( indexE >= 0 ) {
                shift(indexList, indexE, roomGiftMessage.getGift().length() - paramE.length());
                indexList.add(indexE);
                indexList.add(roomGiftMessage.getGift().length()+indexE);
                template = template.replace(paramE, roomGiftMessage.getGift());
            } else {
                indexList.add(-1);
                indexList.add(-1);
            }
            spannableString.append(template);
            // Only slots 0-1 ($A) and 2-3 ($B) are coloured; the other pairs are recorded but not
            // styled. Both spans need a context to read the colour resource.
            if(indexList.get(0) >=0 && context!= null) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_text_red)),
                        indexList.get(0), indexList.get(1),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if(indexList.get(2) >=0 && context!= null) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_text_red)),
                        indexList.get(2), indexList.get(3),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if(indexList.get(8) >=0) {
            }
            // 设置图片
            int imageIndex = spannableString.length() + 1;

            // Example: if the text so far is "Ann gave Bo 3x" (length 14), imageIndex is 15, so
            // the image span covers offsets 15-20.
            String image  = " :icon ";
            spannableString.append(image);
            if(context != null) {
                ImageSpan imageSpan = null;
                // The cache name is "gift" plus the MD5 of the icon, unlike the dice provider's
                // name, which has no prefix. An existing file is drawn at the baseline; otherwise
                // UrlImageSpan gets the icon source and that file.
                File localFile = new File(FileUtil.getAppStorageLocalGiftPath() + "gift"+ DigestUtil.getMD5(roomGiftMessage.getIcon()));
                if(localFile.exists()){
                    imageSpan = new ImageSpan(context, Uri.fromFile(localFile), ImageSpan.ALIGN_BASELINE);
                }else {
                    imageSpan =  new UrlImageSpan(context,roomGiftMessage.getIcon(), localFile);
                }
                // the span covers ":icon" without the surrounding spaces
                spannableString.setSpan(
                        imageSpan,
                        imageIndex, imageIndex + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // 连击 X 10
            if(roomGiftMessage.getHit() > 1) {
                // Example: hit 10 gives "X 10", appended right after " :icon " and spanning its
                // four characters. Italic is applied even without a context, so the summary keeps
                // it; the red colour needs the context.
                String hit = "X " + roomGiftMessage.getHit();
                int hitStart = spannableString.length();
                int hitEnd 	 = hitStart + hit.length();
                spannableString.append(hit);
                spannableString.setSpan(new StyleSpan(Typeface.ITALIC),hitStart ,hitEnd,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (context != null) {
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_text_red)),
                            hitStart,hitEnd,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }
    /**
     * Moves the offsets already taken that lie after index by delta, the change in length of the
     * placeholder replaced there.
     */
    private static void shift(List<Integer> indexList, int index, int delta) {
        // Unset pairs hold -1, and since index comes from a successful indexOf and is never
        // negative, they are never moved.
        for (int i = 0; i < indexList.size(); i++) {
            if (indexList.get(i) > index) {
                indexList.set(i, indexList.get(i) + delta);
            }
        }
    }

    private static class ViewHolder {
        TextView msg;
    }
}
