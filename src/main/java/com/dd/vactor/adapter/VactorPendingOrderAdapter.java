/*
 * Shows appointment orders the user can grab, limits how many can be held at once, and counts down
 * the seconds left on each held order. A click on a row's take-order area calls the remote grab
 * service. Success marks the order held, sets the seconds the server returns and raises the hold
 * count; any failure removes the order. Each countDown call takes one second off every held order,
 * removes orders past zero, and refreshes the list on the main thread. currentHold is shared by
 * the click handler, countDown and setCurrentHold.
 */
package com.dd.vactor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.bean.AppointOrder;
import com.dd.vactor.remote.AppointService;
import com.dd.vactor.remote.RestRequestCallback;

import java.io.IOException;
import java.util.List;

public class VactorPendingOrderAdapter extends AbstractListAdapter<AppointOrder> {

    /**
     * Cap on orders held at once; the click handler refuses a grab once currentHold has reached
     * it.
     */
    private static int MAX_ORDER_HOLD = 5;

    /**
     * Number of held orders. It gates countDown, which does nothing while this is zero, and the
     * cap check. It rises by one per successful grab and can be replaced through setCurrentHold.
     */
    private int currentHold=0;

    /**
     * Bound to the main looper so countDown can be called from any thread and still change and
     * refresh the list on the UI thread.
     */
    private Handler mainHandler=new Handler(Looper.getMainLooper());

    public VactorPendingOrderAdapter(Context context, List<AppointOrder> list) {
        super(context, list);
    }

    /**
     * One listener is shared by all rows; it finds the clicked row through the holder stored as
     * the view's tag in bindCustomViewHolder.
     */
    private TakeOrderHandler takeOrderHandler=new TakeOrderHandler();

    @Override
    public AbstractListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the row to it.
        View rootView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vactor_pending_order, parent, false);
        return new VactorPendingOrderAdapter.ItemViewHolder(rootView);
    }

    @Override
    public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder customViewHolder, int position) {
        VactorPendingOrderAdapter.ItemViewHolder itemViewHolder=(VactorPendingOrderAdapter.ItemViewHolder)customViewHolder;
        // Stored so the shared click listener can find the order by index. It only changes on
        // rebind, so the list must be refreshed after each change to it.
        itemViewHolder.position=position;
        AppointOrder appointOrder=list.get(position);
        itemViewHolder.nick.setText(appointOrder.getNick());
        itemViewHolder.desc.setText(appointOrder.getRequirement());
        // Rows are recycled, so this is hidden on every bind. It shows again only for a held order
        // whose seconds reached zero, with text chosen by isMatch; for example, 3 seconds shows
        // only the countdown, and 0 shows the result.
        itemViewHolder.matchResult.setVisibility(View.GONE);
        if(appointOrder.isHold()){
            itemViewHolder.action.setText(appointOrder.getSeconds()+"S\n等待用户应答");
            if(appointOrder.getSeconds()<=0){
                itemViewHolder.matchResult.setVisibility(View.VISIBLE);
                if(appointOrder.isMatch()){
                    itemViewHolder.matchResult.setText("匹配成功");
                }else{
                    itemViewHolder.matchResult.setText("匹配失败");
                }
            }
        }else{
            itemViewHolder.action.setText("接单");
        }
        // Type 0 shows the duration in minutes on pink and type 1 in rounds on blue; other values
        // set neither the background nor the type text.
        if(appointOrder.getType()==0){
            itemViewHolder.takeOrder.setBackgroundResource(R.color.main_pink);
            itemViewHolder.type.setText(appointOrder.getDuration()+"分钟 "+appointOrder.getCategory());
        }else if(appointOrder.getType()==1){
            itemViewHolder.takeOrder.setBackgroundResource(R.color.main_blue);
            itemViewHolder.type.setText(appointOrder.getDuration()+"局 "+appointOrder.getCategory());
        }
        itemViewHolder.takeOrder.setOnClickListener(takeOrderHandler);
        // The holder is the tag so onClick can read the position stored on it.
        itemViewHolder.takeOrder.setTag(itemViewHolder);
    }

    public void setCurrentHold(int hold){
        currentHold=hold;
    }

    /**
     * On the main thread, each call takes one second off every held order and removes an order
     * once its seconds drop below zero. A held row therefore shows 0 with its match result for one
     * tick: 1, then 0 (result shown), then -1 (removed).
     */
    public void countDown(){//倒计时
        // Called off the UI thread, the tick itself moves to the main looper, where the list view
        // reads the list.
        if(Looper.myLooper()!=Looper.getMainLooper()){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    countDown();
                }
            });
            return;
        }
        // Nothing ticks while currentHold is zero, even if held orders are still in the list.
        if(currentHold>0&&list.size()>0){
            boolean changeFlag=false;
            for(int i=0;i<list.size();i++){//倒计时
                AppointOrder appointOrder=list.get(i);
                if(appointOrder.isHold()){
                    changeFlag=true;
                    int seconds=appointOrder.getSeconds()-1;
                    appointOrder.setSeconds(seconds);
                    if(seconds<=-1){//剔除
                        list.remove(i);
                        // Stepping i back keeps the element that slid into index i from being
                        // skipped.
                        i--;
                    }
                }
            }
            // The refresh is posted, so it runs after this tick returns; no refresh is queued when
            // no order was held.
            if(changeFlag){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private class TakeOrderHandler implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ItemViewHolder itemViewHolder=(ItemViewHolder)v.getTag();
            AppointOrder appointOrder=list.get(itemViewHolder.position);
            // An order that is already held cannot be grabbed again.
            if(appointOrder.isHold()) return;
            if(currentHold>=MAX_ORDER_HOLD){//超过同时抢单的数量
                Toast.makeText(context, "您最多只可以同时抢"+MAX_ORDER_HOLD+"单哦", Toast.LENGTH_SHORT).show();
                return;
            }
            // The id is sent as a string. Both the transport failure and a non-success code remove
            // the order and refresh the list.
            AppointService.grabOrder(""+appointOrder.getAppointId(), new RestRequestCallback(){
                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(context, "手慢被人抢走了T_T", Toast.LENGTH_LONG).show();
                    list.remove(appointOrder);
                    notifyDataSetChanged();
                }

                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject json) {
                    // Only a code equal to RestRequestCallback.SUCCESS counts as a grab;
                    // data.seconds becomes the starting value that countDown lowers.
                    if(json.getIntValue("code") == RestRequestCallback.SUCCESS){
                        com.alibaba.fastjson.JSONObject data=json.getJSONObject("data");
                        appointOrder.setHold(true);
                        appointOrder.setSeconds(data.getIntValue("seconds"));
                        currentHold++;
                        notifyDataSetChanged();
                    }else{
                        Toast.makeText(context, "手慢被人抢走了T_T", Toast.LENGTH_LONG).show();
                        list.remove(appointOrder);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public static class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {

        @BindView(R.id.nick)
        public TextView nick;
        @BindView(R.id.type)
        public TextView type;
        @BindView(R.id.desc)
        public TextView desc;
        @BindView(R.id.action)
        public TextView action;
        @BindView(R.id.take_order)
        public LinearLayout takeOrder;
        @BindView(R.id.match_result)
        public TextView matchResult;

        /**
         * Index of the bound order, set in bindCustomViewHolder and read by TakeOrderHandler.
         */
        public int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView, so a missing id fails here when the row is
            // created.
            ButterKnife.bind(this, itemView);
        }
    }

}
