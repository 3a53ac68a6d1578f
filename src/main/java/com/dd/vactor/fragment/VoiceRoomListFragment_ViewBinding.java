/*
 * Wires the fragment's annotated view fields to views found in the inflated layout, and clears
 * them again on unbind. The constructor looks up each id in source and requires it to exist; typed
 * fields must also match their expected class. unbind nulls every field, so the fragment no longer
 * holds on to those views.
 */
package com.dd.vactor.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class VoiceRoomListFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are set. It becomes null after unbind, which marks the binding as
     * cleared.
     */
    private VoiceRoomListFragment target;

    @UiThread
    public VoiceRoomListFragment_ViewBinding(VoiceRoomListFragment target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing. singleRoomView is taken as a plain View,
        // while the other fields are also checked against their type.
        target.singleRoomView = Utils.findRequiredView(source, R.id.single_room, "field 'singleRoomView'");
        target.roomImage = Utils.findRequiredViewAsType(source, R.id.room_img, "field 'roomImage'", ImageView.class);
        target.roomNo = Utils.findRequiredViewAsType(source, R.id.room_no, "field 'roomNo'", TextView.class);
        target.roomNum = Utils.findRequiredViewAsType(source, R.id.room_num, "field 'roomNum'", TextView.class);
        target.roomListView = Utils.findRequiredViewAsType(source, R.id.room_list_view, "field 'roomListView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VoiceRoomListFragment target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.singleRoomView = null;
        target.roomImage = null;
        target.roomNo = null;
        target.roomNum = null;
        target.roomListView = null;
    }
}
