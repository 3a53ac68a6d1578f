/*
 * Edits one menu's title, intro and price in a dialog prefilled from the given VactorMenu. Typing
 * in the price field refreshes a label that shows the amount divided by 100 as a money string.
 * Save checks the fields in order. It closes without a request when nothing changed. Otherwise it
 * sends the values through VactorService.saveMenu behind a progress dialog. Only a success code
 * updates the VactorMenu in place and posts VactorMenuUpdate with UserInfoManager's menu list.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.VactorMenu;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.VactorService;
import com.dd.vactor.util.InputUtil;
import com.dd.vactor.util.StringUtil;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class VactorMenuEditDialog extends Dialog {

    @BindView(R.id.rmb)
    TextView rmb;
    @BindView(R.id.intro)
    EditText intro;
    @BindView(R.id.price)
    EditText price;
    @BindView(R.id.name)
    EditText name;
    /**
     * Mutated in place only after the server reports success.
     */
    private VactorMenu menu;

    public VactorMenuEditDialog(@NonNull Context context, VactorMenu menu) {
        super(context);
        this.menu = menu;

        // Touching outside does not close the dialog, so it ends only through close or save.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_vactor_menu_edit);
        ButterKnife.bind(this);

        name.setText(menu.getTitle());
        intro.setText(menu.getIntro());
        // Bind runs before this setText, so the text watcher fires here and the money label starts
        // out showing the current price.
        price.setText("" + menu.getPrice());
    }

    @OnTextChanged(R.id.price)
    void priceChange(CharSequence text) {
        String moneyString = text.toString();

        try {
            int money = Integer.parseInt(moneyString);
            double rmb = (double) money / 100;

            this.rmb.setText("\u84dd\u94bb\u4ef7\u683c(" + StringUtil.getRmbString(rmb) + "\u5143)");
        } catch (Exception e) {
            this.rmb.setText("\u84dd\u94bb\u4ef7\u683c");
        }

    }

    @OnClick(R.id.close)
    void close() {
        dismiss();
    }

    @OnClick(R.id.btn_save)
    void save() {
        String nameStr = name.getText().toString().trim();
        String introStr = intro.getText().toString().trim();
        String priceStr = price.getText().toString().trim();

        // The checks run in order: name, intro, then price. Each failure shows a toast and returns
        // with the dialog still open.
        if (StringUtil.isEmpty(nameStr)) {
            Toast.makeText(getContext(), "\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtil.isEmpty(introStr)) {
            Toast.makeText(getContext(), "\u670d\u52a1\u5185\u5bb9\u63cf\u8ff0\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtil.isEmpty(priceStr)) {
            Toast.makeText(getContext(), "\u4ef7\u683c\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
            return;
        }

        // Unparsable text, such as "abc" or a value beyond int range, leaves price at 0 and is
        // rejected like any non-positive price.
        int price = 0;
        try {
            price = Integer.parseInt(priceStr);
        } catch (Exception e) {

        }
        if (price <= 0) {
            Toast.makeText(getContext(), "\u4ef7\u683c\u5fc5\u987b\u5927\u4e8e0", Toast.LENGTH_LONG).show();
            return;
        }

        // Compares the trimmed text, so "050" against a stored 50 counts as changed and is
        // submitted.
        if (nameStr.equals(menu.getTitle()) && introStr.equals(menu.getIntro()) && priceStr.equals("" + menu.getPrice())) {
            Toast.makeText(getContext(), "\u8bbe\u7f6e\u6210\u529f", Toast.LENGTH_LONG).show();
            dismiss();
            return;
        }

        // Hides the keyboard for all three fields before the progress dialog covers them.
        InputUtil.softInputHideWithEText(getContext(), name);
        InputUtil.softInputHideWithEText(getContext(), intro);
        InputUtil.softInputHideWithEText(getContext(), this.price);

        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), ""
                , getContext().getString(R.string.common_submit_data_tips), true);
        progressDialog.show();
        VactorService.saveMenu(menu.getSeq(), nameStr, introStr, priceStr, new RestRequestCallback() {

            @Override
            public void onFailure(IOException e) {
                // On a network failure both dialogs close and the menu stays unchanged.
                progressDialog.dismiss();
                Toast.makeText(getContext(), "\u8bbe\u7f6e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
                dismiss();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                progressDialog.dismiss();
                // The dialog closes for any reply, whatever its code.
                dismiss();

                int code = responseBody.getIntValue("code");

                if (code == RestRequestCallback.SUCCESS) {
                    menu.setTitle(nameStr);
                    menu.setIntro(introStr);
                    // priceStr already parsed to a positive int above, so this gives the same
                    // value.
                    menu.setPrice(Integer.parseInt(priceStr));
                    EventBus.getDefault().post(new Event.VactorMenuUpdate(UserInfoManager.getInstance().getVactorMenus()));
                    Toast.makeText(getContext(), "\u8bbe\u7f6e\u6210\u529f", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "\u8bbe\u7f6e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
