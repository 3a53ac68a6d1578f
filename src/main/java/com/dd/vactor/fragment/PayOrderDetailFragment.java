/*
 * First step of paying for a session. It shows the provider from the activity intent's "data"
 * extra and lets the user pick a duration in 5-minute units through DurationPopupWindow and type a
 * memo. Each confirmed choice comes back through onNumConfirm, and changePrice recomputes the
 * displayed duration and price. gotoPay writes the duration, price, minutes and memo into the
 * activity's intent extras, then adds PayOrderChannelFragment on the back stack, which reads them
 * from there.
 */
package com.dd.vactor.fragment;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.dd.vactor.R;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.component.DurationPopupWindow;
import com.dd.vactor.util.DimensionUtil;
import com.dd.vactor.util.ImageUtil;
import com.dd.vactor.util.InputUtil;

import java.text.DecimalFormat;

public class PayOrderDetailFragment extends UmengBaseFragment implements DurationPopupWindow.PopupNumCallback {
    private View contentView;
    private SquareItem squareItem;

    @BindView(R.id.vactor_avatar)
    ImageView avatarImageView;

    @BindView(R.id.vactor_name)
    TextView vactorName;

    @BindView(R.id.duration_num)
    TextView durationNum;

    @BindView(R.id.total_price)
    TextView totalPrice;

    @BindView(R.id.pay_price)
    TextView payPrice;

    @OnClick(R.id.duration_row)
    void durationRowClick() {
        showDurationPopup();
    }

    private PopupWindow popupWindow;
    private DurationPopupWindow duration;
    /**
     * Number of five-minute units chosen; it starts at 1, which means 5 minutes.
     */
    private int num = 1;
    private int fiveMin = 5;
    void showDurationPopup() {
        // The popup spans the full screen width and is 420 dp tall.
        Rect rect = DimensionUtil.getSreenSize(getContext());
        int width = rect.width();
        int height = (int)DimensionUtil.dpToPx(getContext(), 420);
        // The keyboard is hidden first so that it does not cover the popup.
        InputUtil.softInputHideWithEText(getContext(), persionalMemo);

        // The popup is built once and reused. Each show dims the activity window to 0.6 alpha, and
        // the dismiss listener restores it to 1.
        if(popupWindow == null) {
            View popView = getActivity().getLayoutInflater().inflate(R.layout.duration_choice, null);
            popupWindow = new PopupWindow(popView, width, height, true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            popupWindow.setOutsideTouchable(false);

            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.6f;
            getActivity().getWindow().setAttributes(lp);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });

            // 需要初始化view b初始化要选中的num
            duration = new DurationPopupWindow(popupWindow, getContext(), this);
        }
        else {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.6f;
            getActivity().getWindow().setAttributes(lp);
        }

        // The popup pre-selects the current choice each time it opens.
        duration.setSelectedNum(num);
        // The y offset puts the popup's bottom edge at the screen bottom: with a 1920 px screen
        // and 420 dp at density 3 (1260 px), y is 660.
        popupWindow.showAtLocation(persionalMemo.getRootView(), Gravity.TOP | Gravity.LEFT,0, rect.height() - height);
    }

    @Override
    public void onNumConfirm(int val) {
        num = val;
        changePrice();
    }

    /**
     * Two decimal places with at least one integer digit: for example, a price of 2.0 for 15
     * minutes (num 3) shows 30.00.
     */
    private DecimalFormat rmbFormat = new DecimalFormat("############0.00");
    private void changePrice() {
        int minute = fiveMin * num;
        durationNum.setText(minute + getString(R.string.minute));
        // getPrice() is multiplied by minutes, so it is treated as a price per minute.
        double price = squareItem.getPrice() * minute;
        String tmp = rmbFormat.format(price) + getString(R.string.pay_unit);
        totalPrice.setText(tmp);
        // The same text fills both the total and the amount-to-pay views.
        payPrice.setText(tmp);
    }

    @BindView(R.id.persional_memo)
    EditText persionalMemo;

    @OnTextChanged(value = R.id.persional_memo, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void textChange(Editable s) {
        // The memo is kept in a field for gotoPay, and the counter shows its length out of 50.
        memo = s.toString();
        numTips.setText("(" + s.length() + "/50)");
    }

    private String memo = "";
    @BindView(R.id.num_tips)
    TextView numTips;

    @OnClick(R.id.goto_pay)
    void gotoPay() {
        InputUtil.softInputHideWithEText(getActivity(), persionalMemo);
        // Duration and price are passed on as the displayed strings, and the minutes as the
        // integer fiveMin * num.
        String duration = durationNum.getText().toString();
        String price = totalPrice.getText().toString();
        getActivity().getIntent().putExtra("duration", duration);
        getActivity().getIntent().putExtra("price", price);
        getActivity().getIntent().putExtra("minutes", fiveMin * num);
        getActivity().getIntent().putExtra("memo", memo);
        // The next step is added, not replaced, and put on the back stack, so Back returns here
        // with the choices still shown.
        getFragmentManager().beginTransaction().add(R.id.main_content, new PayOrderChannelFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }

        // Read in onCreate so that onCreateView and changePrice can use it.
        squareItem = (SquareItem) getActivity().getIntent().getSerializableExtra("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_pay_detail, container, false);
            ButterKnife.bind(this, contentView);

            vactorName.setText(squareItem.getNick());
            ImageUtil.loadImageWithRoundedCorners(getContext(), squareItem.getAvatar(), R.drawable.image_place_hoder_round, avatarImageView, false);

            // Fills the duration and price for the default of one unit when the view is first
            // created.
            changePrice();

        }

        return contentView;
    }


}
