/*
 * Builds a profile page whose rows depend on one boolean argument, then keeps its nick and balance
 * lines in step with the account through EventBus events. onCreateView reads the current user and
 * balance from UserInfoManager and fills a wrapper layout with rows made by MineMenuFactory; both
 * variants end with the settings row. The menu-editing rows look up the vactor's menus only when
 * tapped. They then open a dialog through showDialog, or show a load-failure toast when the list
 * is too short. The two subscriber methods rely on UmengBaseFragment registering the fragment on
 * resume, and do nothing until the views exist.
 */
package com.dd.vactor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.vactor.R;
import com.dd.vactor.activity.OrderActivity;
import com.dd.vactor.activity.ProfileActivity;
import com.dd.vactor.activity.SettingActivity;
import com.dd.vactor.activity.TakeOrdersActivity;
import com.dd.vactor.activity.VactorProfileActivity;
import com.dd.vactor.activity.VerifyActivity;
import com.dd.vactor.activity.WalletActivity;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.User;
import com.dd.vactor.bean.UserBalance;
import com.dd.vactor.bean.VactorMenu;
import com.dd.vactor.component.MineMenuFactory;
import com.dd.vactor.component.VactorMenuEditDialog;
import com.dd.vactor.component.VactorMenuPackEditDialog;
import com.dd.vactor.event.Event;
import com.dd.vactor.util.DialogUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "mine" page of both main screens: nick, balance and rows to the account's screens. A vactor
 * also gets the wallet, taken orders and the menu editors.
 */
public class MineFragment extends UmengBaseFragment {

    /**
     * Set in onCreateView and null before then, which both event handlers check for.
     */
    private TextView nickView;
    private TextView balanceView;

    /**
     * The flag chooses the menu variant. True gives profile, wallet, taken orders, the menu pack
     * and menus 1 to 3. False gives profile, orders and the verify row. It is kept in the
     * arguments bundle under "vactor", so it survives the fragment being recreated.
     */
    public static MineFragment newInstance(boolean vactor) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putBoolean("vactor", vactor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        nickView = contentView.findViewById(R.id.mine_nick);
        balanceView = contentView.findViewById(R.id.mine_balance);
        // The user may not be loaded yet; the nick then keeps the layout's text until a
        // UserInfoChangeEvent arrives.
        User user = UserInfoManager.getInstance().getUser();
        if (user != null) {
            nickView.setText(user.getNick());
        }
        // showBalance ignores null, so a balance not fetched yet leaves the layout's text until a
        // BalanceChangeEvent arrives.
        showBalance(UserInfoManager.getInstance().getUserBalance());

        ViewGroup menuRoot = contentView.findViewById(R.id.mine_menu);
        // Inflated with menuRoot as parent only for its layout params and attached by hand on the
        // next line, so the rows below go into the wrapper.
        ViewGroup menuWrapper = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, menuRoot, false);
        menuRoot.addView(menuWrapper);
        // Reads the flag stored by newInstance.
        if (getArguments().getBoolean("vactor")) {
            menuWrapper.addView(MineMenuFactory.newInstance(getActivity(), inflater, R.drawable.tab_mine,
                    getString(R.string.mine_vactor_profile), VactorProfileActivity.class));
            menuWrapper.addView(MineMenuFactory.newInstance(getActivity(), inflater, R.drawable.tab_rich,
                    getString(R.string.mine_wallet), WalletActivity.class));
            menuWrapper.addView(MineMenuFactory.newInstance(getActivity(), inflater, R.drawable.tab_grab,
                    getString(R.string.mine_take_orders), TakeOrdersActivity.class));
            // The menus are read at click time: they arrive after login (ActivityUtil.initVactorMenu).
            // Entry 0 is the pack, entries 1..3 are the single menus.
            menuWrapper.addView(MineMenuFactory.newInstance(getActivity(), inflater, 0,
                    getString(R.string.mine_menu_pack), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<VactorMenu> menus = UserInfoManager.getInstance().getVactorMenus();
                            // Opens only when the list has at least four entries; a list of three
                            // still shows the load_data_failed toast.
                            if (menus != null && menus.size() > 3) {
                                showDialog(new VactorMenuPackEditDialog(getActivity(), menus));
                            } else {
                                Toast.makeText(getContext(), R.string.load_data_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
            // Makes three rows whose labels are the mine_menu string with the number appended. For
            // example, i = 2 gives the label ending in "2", which edits menus.get(2).
            for (int i = 1; i <= 3; i++) {
                // A final copy of the loop value, so each anonymous listener captures its own
                // index.
                final int index = i;
                menuWrapper.addView(MineMenuFactory.newInstance(getActivity(), inflater, 0,
                        getString(R.string.mine_menu) + i, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<VactorMenu> menus = UserInfoManager.getInstance().getVactorMenus();
                                // size > index guards the get. With index 3 the list needs at
                                // least four entries; otherwise the toast is shown.
                                if (menus != null && menus.size() > index) {
                                    showDialog(new VactorMenuEditDialog(getActivity(), menus.get(index)));
                                } else {
                                    Toast.makeText(getContext(), R.string.load_data_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
            }
        } else {
            menuWrapper.addView(MineMenuFactory.newInstance(getActivity(), inflater, R.drawable.tab_mine,
                    getString(R.string.mine_profile), ProfileActivity.class));
            menuWrapper.addView(MineMenuFactory.newInstance(getActivity(), inflater, R.drawable.tab_appoint,
                    getString(R.string.mine_orders), OrderActivity.class));
            menuWrapper.addView(MineMenuFactory.newInstance(getActivity(), inflater, R.drawable.tab_grab,
                    getString(R.string.join_auth), VerifyActivity.class));
        }
        // Added after either branch, so the settings row is always last.
        menuWrapper.addView(MineMenuFactory.newInstance(getActivity(), inflater, R.mipmap.about,
                getString(R.string.system_setting), SettingActivity.class));
        return contentView;
    }

    /**
     * Shows the dialog first, then applies DialogUtil's width setting to it.
     */
    private void showDialog(Dialog dialog) {
        dialog.show();
        DialogUtil.Dialog_WidthSetting(dialog);
    }

    /**
     * The label is the mine_balance string followed by whatever getValue() returns.
     */
    private void showBalance(UserBalance userBalance) {
        if (userBalance != null) {
            balanceView.setText(getString(R.string.mine_balance) + userBalance.getValue());
        }
    }

    /**
     * Delivered on the main thread so the TextView can be touched. balanceView is null until
     * onCreateView has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBalanceChange(Event.BalanceChangeEvent event) {
        if (balanceView != null) {
            showBalance(event.userBalance);
        }
    }

    /**
     * Updates only when the event carries a user, so an event with a null user leaves the shown
     * nick unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(Event.UserInfoChangeEvent event) {
        if (nickView != null && event.user != null) {
            nickView.setText(event.user.getNick());
        }
    }
}
