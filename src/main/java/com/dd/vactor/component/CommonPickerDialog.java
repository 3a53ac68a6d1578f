/*
 * Bottom wheel-picker dialog over a list of items. The wheel listener keeps position and selection
 * current, the constructor seeds them from defaultSelection, and ok hands both to the callback
 * before dismissing; cancel dismisses without calling it.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dd.vactor.R;

import java.util.List;

public class CommonPickerDialog<T> extends Dialog {
    public interface PickerCallback{
        void onConfirm(int position,Object selection);
    }

    @BindView(R.id.num_picker)
    WheelPicker numberPicker;

    private T selection;

    private PickerCallback pickerCallback;

    private int position = 0;

    public CommonPickerDialog(@NonNull Context context, List<T> dataList,int defaultSelection,PickerCallback pickerCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.duration_picker);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);
        // With a null or empty list nothing is set up, so ok reports position 0 and a null
        // selection.
        if(dataList != null && dataList.size()>0){
            numberPicker.setData(dataList);
            numberPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker picker, Object data, int position) {
                    CommonPickerDialog.this.position = position;
                    // Unchecked cast; the wheel's data is the dataList set just above.
                    selection = (T)data;
                }
            });
            numberPicker.setSelectedItemPosition(defaultSelection);
            position = defaultSelection;
            // defaultSelection must be a valid index: dataList.get throws for anything outside
            // 0..size-1.
            selection = dataList.get(defaultSelection);
        }

        this.pickerCallback = pickerCallback;

    }

    /**
     * Starts on the first item.
     */
    public CommonPickerDialog(@NonNull Context context, List<T> dataList,PickerCallback pickerCallback) {
        this(context,dataList,0,pickerCallback);
    }

    @OnClick(R.id.cancel) void cancelClick(){
        dismiss();
    }

    @OnClick(R.id.ok) void ok(){
        if(pickerCallback != null){
            pickerCallback.onConfirm(this.position, selection);
        }
        dismiss();
    }
}
