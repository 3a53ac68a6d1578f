/*
 * Edits a pack menu: which of three menus it includes, and its price. menuList must hold at least
 * four entries. Index 0 is the pack and indices 1 to 3 are the menus, one per checkbox. Save joins
 * the seqs of the ticked boxes into a new intro, checks the price, and sends the pack's seq, its
 * unchanged title, that intro and the price through VactorService.saveMenu. On a success code the
 * pack is updated in place and VactorMenuUpdate is posted with the whole list.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.bean.VactorMenu;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.VactorService;
import com.dd.vactor.util.InputUtil;
import com.dd.vactor.util.StringUtil;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VactorMenuPackEditDialog extends Dialog {
    @BindView(R.id.rmb)
    TextView rmb;
    @BindView(R.id.price)
    EditText price;
    /**
     * Parallel to names: position i in both arrays stands for menuList entry i + 1.
     */
    @BindViews({R.id.menu1, R.id.menu2, R.id.menu3})
    CheckBox[] menus;
    @BindViews({R.id.name1, R.id.name2, R.id.name3})
    TextView[] names;

    private List<VactorMenu> menuList;

    public VactorMenuPackEditDialog(@NonNull Context context, List<VactorMenu> menuList) {
        super(context);
        this.menuList = menuList;

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_vactor_menu_pack_edit);
        ButterKnife.bind(this);

        // The first entry is the pack; its intro lists the seqs of the menus it includes.
        VactorMenu menu = menuList.get(0);
        // The loop length comes from names (three), so list entries past index 3 are never shown.
        for (int index = 0; index < names.length; ++index) {
            VactorMenu itemMenu = menuList.get(index + 1);
            names[index].setText(itemMenu.getTitle());

            // Whole seqs of the comma list are compared, so "12" does not include seq 1.
            if (("," + menu.getIntro() + ",").contains("," + itemMenu.getSeq() + ",")) {
                menus[index].setChecked(true);
            } else {
                menus[index].setChecked(false);
            }

            // The seq stored as the tag is read back in saveMenu to build the new intro.
            menus[index].setTag(itemMenu.getSeq());
        }

        // This setText triggers priceChange, so the money label starts out with the pack's price.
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
    void saveMenu() {
        // Each ticked box adds "," and its seq in checkbox order. Ticking seqs 2 and 5 builds
        // ",2,5", which substring(1) turns into "2,5".
        StringBuilder builder = new StringBuilder();
        for (CheckBox menu : menus) {
            if (menu.isChecked()) {
                builder.append(",").append(menu.getTag());
            }
        }

        // No ticked box leaves the builder empty, so the save stops here.
        if (builder.length() <= 0) {
            Toast.makeText(getContext(), "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u9879\u76ee", Toast.LENGTH_LONG).show();
            return;
        }

        final String priceStr = price.getText().toString().trim();

        if (StringUtil.isEmpty(priceStr)) {
            Toast.makeText(getContext(), "\u4ef7\u683c\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
            return;
        }

        // Unparsable or out-of-range text leaves price at 0, which the next check rejects.
        int price = 0;
        try {
            price = Integer.parseInt(priceStr);
        } catch (Exception e) {

        }

        if (price <= 0) {
            Toast.makeText(getContext(), "\u4ef7\u683c\u5fc5\u987b\u5927\u4e8e0", Toast.LENGTH_LONG).show();
            return;
        }

        InputUtil.softInputHideWithEText(getContext(), this.price);
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), ""
                , getContext().getString(R.string.common_submit_data_tips), true);
        progressDialog.show();

        final VactorMenu packMenu = this.menuList.get(0);
        // The price is sent as the parsed int, so a typed "0100" is sent as "100".
        VactorService.saveMenu(packMenu.getSeq(), packMenu.getTitle(), builder.substring(1), "" + price, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "\u8bbe\u7f6e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
                dismiss();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                progressDialog.dismiss();
                // The dialog closes for any reply. The pack is only changed on a success code.
                dismiss();

                int code = responseBody.getIntValue("code");

                if (code == RestRequestCallback.SUCCESS) {
                    // Rebuilt from the same builder, so the stored intro matches what was sent.
                    packMenu.setIntro(builder.substring(1));
                    packMenu.setPrice(Integer.parseInt(priceStr));
                    // Posts the list given to the constructor, which now holds the updated pack at
                    // index 0.
                    EventBus.getDefault().post(new Event.VactorMenuUpdate(menuList));
                    Toast.makeText(getContext(), "\u8bbe\u7f6e\u6210\u529f", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "\u8bbe\u7f6e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
