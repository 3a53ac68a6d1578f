/*
 * Routes the user between screens after login, logout and taps on list items, and prepares the
 * RongIM chat session. After login, gotoRefererActivity stores the user and vactor in
 * UserInfoManager and connects RongIM with the token. Only when the connection succeeds does it
 * install a user-info provider, open the screen chosen by the referer Bundle's type and finish the
 * calling activity. Callers build that Bundle with the BUNDLE_KEY_* keys and REFERER_TYPE_*
 * values. logout and shiftAccount clear the auth and chat state before sending the user to login.
 */
package com.dd.vactor.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.activity.ChatRoomActivity;
import com.dd.vactor.activity.LoginActivity;
import com.dd.vactor.activity.MainActivity;
import com.dd.vactor.activity.MainNavActivity;
import com.dd.vactor.activity.PayOrderActivity;
import com.dd.vactor.activity.VactorDetailActivity;
import com.dd.vactor.activity.VactorMainNavActivity;
import com.dd.vactor.activity.VoiceRoomActivity;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.bean.User;
import com.dd.vactor.bean.UserBalance;
import com.dd.vactor.bean.Vactor;
import com.dd.vactor.bean.VactorMenu;
import com.dd.vactor.bean.WhiteDiamonBalance;
import com.dd.vactor.event.Event;
import com.dd.vactor.message.NoAudioPluginExtensionModule;
import com.dd.vactor.remote.AuthService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.UserService;
import com.dd.vactor.remote.VactorService;
import com.dd.vactor.service.DownloadService;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * All members are static and the class holds no state of its own; shared state lives in
 * UserInfoManager and the RongIM singletons.
 */
public class ActivityUtil {

    // bundle key
    public static final String BUNDLE_KEY_PAGE = "page";
    /**
     * Read with getInt in startRefererActivity, so a Bundle without this key counts as
     * REFERER_TYPE_DEFAULT (0).
     */
    public static final String BUNDLE_KEY_TYPE = "type";
    /**
     * Holds a Class object stored as a Serializable; the JUMP referer starts whatever activity
     * class is here, and shiftAccount puts MainActivity here.
     */
    public static final String BUNDLE_KEY_CLASS = "class";
    /**
     * Read with getLong by the CHAT referer, so callers must put it as a long; a missing entry
     * gives 0, which becomes the target id "0".
     */
    public static final String BUNDLE_KEY_UID = "uid";
    public static final String BUNDLE_KEY_NEW_GUY = "newGuy";
    public static final String BUNDLE_KEY_JUMP_APPOINTMENT = "appointCreate";

    // referer type
    public static final int REFERER_TYPE_DEFAULT = 0;
    public static final int REFERER_TYPE_MAIN = 1;
    public static final int REFERER_TYPE_CHAT = 2;
    public static final int REFERER_TYPE_JUMP = 3;
    public static final int REFERER_TYPE_CHAT_ROOM = 4;
    public static final int REFERER_TYPE_MAIN_NAV = 5;
    public static final int REFERER_TYPE_VACTOR_MAIN_NAV = 6;
    /**
     * JOIN_VACTOR matches no branch in startRefererActivity, so with this type the caller is only
     * finished, as with DEFAULT.
     */
    public static final int REFERER_TYPE_JOIN_VACTOR = 7;



    /**
     * 识别之前的Activity，决定跳转
     */
    public static void gotoRefererActivity(ProgressDialog mProgressDlg, @NonNull final String rongImToken, @NonNull final User user, final Vactor vactor, final AppCompatActivity context, @NonNull Bundle target) {
        // The user and vactor are stored synchronously, so they are already set when the
        // asynchronous connect callback opens the next screen.
        UserInfoManager.getInstance().setUser(user);
        UserInfoManager.getInstance().setVactor(vactor);
        // The connect call returns before its outcome is known; the two calls below run right
        // away, and navigation happens only inside the callback.
        connectRongIMAndContinue(mProgressDlg, rongImToken, context,target);
        AuthService.updateDeviceId();
        // Replaces RongIM's default extension module with the no-audio one, if a default module is
        // registered.
        setCommonUserExtensionModule();
    }

    /**
     * 转到主页面
     */
    public static void gotoMainActivity(Activity context) {
        Intent intent = new Intent(context, MainNavActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task so MainNavActivity becomes its only
        // activity; finish() then also ends the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Connects RongIM with the token, and every outcome dismisses the dialog if it is showing.
     * Only onSuccess navigates: a rejected token runs a version check instead, and any other error
     * shows a toast and leaves the user on the current screen.
     */
    private static void connectRongIMAndContinue(
            final ProgressDialog progressDialog,
            String rongImToken, final AppCompatActivity context, final Bundle target) {

        System.out.println("------------------connectRongIMAndContinue:"+rongImToken);
        RongIM.connect(rongImToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                System.out.println("------------------onTokenIncorrect");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // No screen is opened on this path; the version check is the only follow-up.
                VersionUtil.checkVersion(context,false);
            }

            @Override
            public void onSuccess(String s) {
                System.out.println("------------------onSuccess");
                // The provider turns chat user ids into nick and avatar through a blocking
                // UserService call; the true argument tells RongIM to cache the returned info.
                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public UserInfo getUserInfo(String userId) {
                        String uid = userId;
                        // Ids containing a dash are looked up by the part before the first dash,
                        // e.g. "1024-2" queries "1024", while the returned UserInfo keeps the full
                        // "1024-2".
                        if(userId.contains("-")){
                            uid = userId.split("-")[0];
                        }
                        String user = UserService.getUserInfo(uid);
                        System.out.println("------------------user:"+user);
                        // Expects {data:{user:{nick, avatar}}}; a blank response or any missing
                        // level returns null, meaning no info for that id.
                        if(StringUtils.isNotBlank(user)){
                            JSONObject userInfoObj = JSON.parseObject(user);
                            JSONObject dataObj = userInfoObj.getJSONObject("data");
                            if(dataObj!=null) {
                                JSONObject userObj = dataObj.getJSONObject("user");
                                if(userObj!=null) {
                                    String avatar = userObj.getString("avatar");
                                    // A null avatar stays null instead of being parsed into a Uri.
                                    return new UserInfo(userId, userObj.getString("nick"), avatar == null ? null : Uri.parse(avatar));
                                }
                            }
                        }
                        return null;
                    }
                },true);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                System.out.println("------------------startRefererActivity");
                // The next screen opens only after the provider is set and the dialog is gone.
                startRefererActivity(context, target);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                System.out.println("------------------onError" + errorCode.getMessage());
                Log.d("LoginActivity", "--onError code" + errorCode.ordinal()+" msg:" + errorCode.getMessage());

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, R.string.common_submit_data_error, Toast.LENGTH_LONG).show();
            }
        });

    }

    private static void startRefererActivity(AppCompatActivity context, Bundle target) {
        // Dispatches on the type. Where a branch starts an Intent, it forwards the whole Bundle as
        // extras, and every path ends by finishing the caller. Example: type 5 with page 2 opens
        // MainNavActivity in a fresh task with page=2, then starts the balance requests.
        int type = target.getInt(BUNDLE_KEY_TYPE);

        if(type == REFERER_TYPE_MAIN) {
            Intent intent = new Intent(context, MainActivity.class);
            // BUNDLE_KEY_PAGE is also "page", so putExtras(target) below writes the same key again
            // with the same value.
            intent.putExtra("page", target.getInt(BUNDLE_KEY_PAGE));
            // CLEAR_TOP without NEW_TASK only pops activities above an existing MainActivity in
            // the current task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(target);
            context.startActivity(intent);
        }else if(type == REFERER_TYPE_CHAT){
            // The long uid becomes the string target id, "nick" the conversation title, and "data"
            // the SquareItem passed along to the chat.
            String id = Long.toString(target.getLong(BUNDLE_KEY_UID));
            String title = target.getString("nick");
            SquareItem squareItem = (SquareItem)target.getSerializable("data");
            gotoPrivateConversation(context, id, title, squareItem);
        }else if(type == REFERER_TYPE_JUMP){
            // The cast requires a Class object in the CLASS slot; that activity is started with
            // the whole Bundle.
            Intent intent = new Intent(context, (Class<?>) target.getSerializable(BUNDLE_KEY_CLASS));
            intent.putExtras(target);
            context.startActivity(intent);
        }else if(type == REFERER_TYPE_DEFAULT) {
        }else if(type == REFERER_TYPE_CHAT_ROOM) {
            gotoChatRoomConversation(context, target.getString("roomId"), target.getString("title"));
        }else if(type == REFERER_TYPE_MAIN_NAV) {
            Intent intent = new Intent(context, MainNavActivity.class);
            intent.putExtra("page", target.getInt(BUNDLE_KEY_PAGE));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(target);
            context.startActivity(intent);
            // The balance requests start after the Intent is sent, and their results arrive later
            // through callbacks.
            initUserBalance();
        }else if(type == REFERER_TYPE_VACTOR_MAIN_NAV) {
            Intent intent = new Intent(context, VactorMainNavActivity.class);
            intent.putExtra("page", target.getInt(BUNDLE_KEY_PAGE));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(target);
            context.startActivity(intent);
            initUserBalance();
            // Vactor accounts also load their menu list.
            initVactorMenu();
        }

        // Reached for every type, including DEFAULT and unmatched values, so the caller always
        // finishes here.
        context.finish();
    }

    /**
     * Sends two independent requests, and failures are ignored, leaving earlier values in
     * UserInfoManager. Only the main balance is broadcast on EventBus; the white diamond balance
     * is stored without an event.
     */
    private static void initUserBalance() {
        // 获取并设置用户余额
        UserService.myMoney(new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                JSONObject json = responseBody.getJSONObject("data");
                if(json!=null){
                    // fastjson binds data.balance onto UserBalance.
                    UserBalance userBalance = json.getObject("balance", UserBalance.class);
                    UserInfoManager.getInstance().setUserBalance(userBalance);
                    // Posted after storing, so subscribers that read UserInfoManager already see
                    // the new value.
                    EventBus.getDefault().post(new Event.BalanceChangeEvent(userBalance));
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });

        // 获取并设置用户推荐钻石
        UserService.whiteDiamonBalance(new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                JSONObject json = responseBody.getJSONObject("data");
                if(json!=null){
                    WhiteDiamonBalance whiteDiamonBalance = json.getObject("balance", WhiteDiamonBalance.class);
                    UserInfoManager.getInstance().setWhiteDiamonBalance(whiteDiamonBalance);
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    /**
     * Stores the menus only when code equals SUCCESS and data.list exists; in every other case,
     * including failure, the stored menus stay as they were.
     */
    private static void initVactorMenu(){
        VactorService.getMyMenu(new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                int resultCode = responseBody.getIntValue("code");
                if(resultCode==SUCCESS){
                    JSONObject data = responseBody.getJSONObject("data");
                    JSONArray array = data.getJSONArray("list");
                    if (array!=null){
                        List<VactorMenu> vactorMenus = new ArrayList<>();
                        // Elements are bound to VactorMenu in list order; an empty array stores an
                        // empty list.
                        for (int i=0;i<array.size();i++) {
                            VactorMenu vactorMenu = array.getObject(i, VactorMenu.class);
                            vactorMenus.add(vactorMenu);
                        }
                        UserInfoManager.getInstance().setVactorMenus(vactorMenus);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    /**
     * 转到登录
     */
    public static void gotoLoginActivity(Activity activityContext, @NonNull Bundle referer) {
        Intent intent = new Intent(activityContext, LoginActivity.class);
        // Clears the whole task so login is the only screen; the referer is copied into the extras
        // only when non-null (logout passes null, shiftAccount a MAIN referer).
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(referer!=null){
            intent.putExtras(referer);
        }
        activityContext.startActivity(intent);
        activityContext.finish();
    }

    /**
     * Replaces a DefaultExtensionModule found in RongIM's list with a
     * NoAudioPluginExtensionModule; with no list or no match, registration is left as it is.
     */
    private static void setCommonUserExtensionModule() {
        RongExtensionManager manager = RongExtensionManager.getInstance();
        List<IExtensionModule> moduleList = manager.getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    // Only the first matching module is replaced.
                    break;
                }
            }

            if (defaultModule != null) {
                manager.unregisterExtensionModule(defaultModule);
                manager.registerExtensionModule(new NoAudioPluginExtensionModule());
            }
        }
    }

    public static void gotoPrivateConversation(final Context context, final String id, final String title, final SquareItem squareItem) {
        UserService.checkBlacklist(id,new RestRequestCallbackWrapper(context){
            @Override
            public void succeedProcess(JSONObject responseBody) {

                JSONObject dataObj = responseBody.getJSONObject("data");
                // check true means a block exists: type 1 shows that the current user is on the
                // other side's blacklist, any other type that the other side is on the current
                // user's.
                if(dataObj!=null&&dataObj.getBoolean("check")){
                    String msg = "对方在您的黑名单中，无法进行聊天等操作！";
                    if(dataObj.getInteger("type")==1){
                        msg = "您在对方的黑名单中，无法进行聊天等操作！";
                    }
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                }else{
                    Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                            .appendQueryParameter("targetId", id).appendQueryParameter("title", title).build();

                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    intent.putExtra("uinfo", squareItem);
                    context.startActivity(intent);
                }
            }
        });
    }

    public static void gotoChatRoomConversation(final Context context, final String id, final String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.CHATROOM.getName().toLowerCase())
                .appendQueryParameter("targetId", id).build();
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.setData(uri);
        // createIfNotExist, title and roomId travel as extras next to the Uri.
        intent.putExtra("createIfNotExist",true);
        intent.putExtra("title", title);
        intent.putExtra("roomId", id);
        context.startActivity(intent);
    }

    public static void gotoVoiceRoomConversation(final Context context, final String id, final String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.CHATROOM.getName().toLowerCase())
                .appendQueryParameter("targetId", id).build();
        Intent intent = new Intent(context, VoiceRoomActivity.class);
        intent.setData(uri);
        intent.putExtra("createIfNotExist",true);
        intent.putExtra("title", title);
        intent.putExtra("roomId", id);
        // Unlike the chat room helper, this sets MainNavActivity.IM_RECEIVER as RongIM's receive
        // listener before the voice room starts.
        RongIM.setOnReceiveMessageListener(MainNavActivity.IM_RECEIVER);
        context.startActivity(intent);
    }

    /**
     * 进入详情页面
     */
    public static void gotoDetailActivity(Context context, SquareItem squareItem) {
        Intent intent = new Intent(context, VactorDetailActivity.class);
        // The item goes under "data", the same key the CHAT referer reads its SquareItem from.
        intent.putExtra("data",squareItem);
        context.startActivity(intent);
    }

    public static void gotoOrderActivity(Context context, SquareItem squareItem) {
        Intent intent = new Intent(context, PayOrderActivity.class);
        // PayOrderActivity gets the item under the same "data" key.
        intent.putExtra("data",squareItem);
        context.startActivity(intent);
    }

    /**
     * 退出帐号，清除登录信息并转到登录
     */
    public static void logout(Activity context){
        clearAuthInfo();
        // A null referer means the login Intent carries no extras.
        gotoLoginActivity(context, null);
    }

    /**
     * 切换帐号登录
     */
    public static void shiftAccount(Activity context) {
        clearAuthInfo();
        Bundle bundle = new Bundle();
        // Builds a MAIN referer for page 0, with MainActivity under CLASS, for login to carry.
        bundle.putInt(BUNDLE_KEY_TYPE, REFERER_TYPE_MAIN);
        bundle.putSerializable(BUNDLE_KEY_CLASS, MainActivity.class);
        bundle.putInt(BUNDLE_KEY_PAGE, 0);
        gotoLoginActivity(context,bundle);
        context.finish();
    }

    /**
     * Logs out of the backend and RongIM and clears the stored user and vactor; balances and menus
     * in UserInfoManager are not reset here.
     */
    public static void clearAuthInfo() {
        AuthService.logout();
        RongIM.getInstance().logout();
        UserInfoManager.getInstance().setUser(null);
        UserInfoManager.getInstance().setVactor(null);
    }

    public static void startDownload(Activity context, String downloaUrl) {

        // Hands the URL to DownloadService under "url"; startService returns at once and the
        // service does the work.
        Intent intent = new Intent(context,DownloadService.class);
        intent.putExtra("url",downloaUrl);
        context.startService(intent);

    }

}
