/*
 * Groups payload classes for events as static nested types. Each has public fields set by its
 * constructor and no other behaviour. Six of them wrap a JSONObject server response, some also
 * carrying a fail flag and an int type. The rest carry ids, text, balances, a user, an IM message
 * or a menu list.
 */
package com.dd.vactor.event;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.bean.User;
import com.dd.vactor.bean.UserBalance;
import com.dd.vactor.bean.VactorMenu;
import com.dd.vactor.bean.WhiteDiamonBalance;

import io.rong.imlib.model.Message;

import java.util.List;

/**
 * Acts only as a namespace; the nested classes are static, so each can be created without an Event
 * instance.
 */
public class Event {


    public static class DetailActivityUserInfoEvent {
        /**
         * The response object is stored as given and is not parsed or copied here.
         */
        public JSONObject responseBody;

        public DetailActivityUserInfoEvent(JSONObject responseBody) {
            this.responseBody = responseBody;
        }
    }

    public static class DetailActivityCheckBlockEvent {
        public JSONObject responseBody;

        public DetailActivityCheckBlockEvent(JSONObject responseBody) {
            this.responseBody = responseBody;
        }
    }

    public static class IDAuthActivityAuthInfoEvent {
        public JSONObject responseBody;

        public IDAuthActivityAuthInfoEvent(JSONObject responseBody) {
            this.responseBody = responseBody;
        }
    }

    public static class LoginActivityLoginEvent {
        public JSONObject responseBody;

        /**
         * Set by the constructor's second argument; subscribers read it next to responseBody to
         * tell a failed request apart.
         */
        public boolean fail;

        public LoginActivityLoginEvent(JSONObject responseBody, boolean fail) {
            this.responseBody = responseBody;
            this.fail = fail;
        }


    }

    public static class OrderActivityUserOrdersEvent {
        public JSONObject responseBody;

        public boolean fail;

        public int type;

        /**
         * Arguments come in the order responseBody, type, fail, which differs from the order the
         * fields are declared.
         */
        public OrderActivityUserOrdersEvent(JSONObject responseBody, int type, boolean fail) {
            this.responseBody = responseBody;
            this.type = type;
            this.fail = fail;
        }


    }

    /**
     * Unlike the other payload classes, its fields are final, so they cannot change after
     * construction.
     */
    public static class ChatActivityVactorInfo {
        public final String vactorAvatar;
        public final boolean isShow;

        public ChatActivityVactorInfo(String vactorAvatar, boolean isShow) {
            this.vactorAvatar = vactorAvatar;
            this.isShow = isShow;
        }
    }

    public static class ReportEvent {
        public String reason;

        public ReportEvent(String reason) {
            this.reason = reason;
        }
    }

    public static class BlackEvent {
        public JSONObject responseBody;

        public boolean fail;

        public int type;

        /**
         * Takes the same argument order as OrderActivityUserOrdersEvent: responseBody, type, fail.
         */
        public BlackEvent(JSONObject responseBody, int type, boolean fail) {
            this.responseBody = responseBody;
            this.type = type;
            this.fail = fail;
        }
    }

    public static class PayEvent {
        /**
         * orderId is a long, as it is in EvaluateEvent.
         */
        public long orderId;
        public boolean needTips;
        public String title;
        public String desc;

        public PayEvent(long orderId, boolean needTips, String title, String desc) {
            this.orderId = orderId;
            this.needTips = needTips;
            this.title = title;
            this.desc = desc;
        }
    }

    /**
     * Carries the same first two fields as PayEvent but no title or description.
     */
    public static class EvaluateEvent {
        public long orderId;
        public boolean needTips;

        public EvaluateEvent(long orderId, boolean needTips) {
            this.orderId = orderId;
            this.needTips = needTips;
        }
    }

    public static class PrivateChatAvatarEvent {
        public String userId;

        public PrivateChatAvatarEvent(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Has the same single field as PrivateChatAvatarEvent but is a separate class, so the two
     * events can be told apart by type.
     */
    public static class RoomChatAvatarEvent {
        public String userId;

        public RoomChatAvatarEvent(String userId) {
            this.userId = userId;
        }
    }

    public static class BalanceChangeEvent {
        public UserBalance userBalance;

        public BalanceChangeEvent(UserBalance userBalance) {
            this.userBalance = userBalance;
        }
    }

    public static class UserInfoChangeEvent {
        public User user;

        public UserInfoChangeEvent(User user) {
            this.user = user;
        }
    }

    public static class WhiteDiamonBalanceEvent {
        public WhiteDiamonBalance whiteDiamonBalance;

        public WhiteDiamonBalanceEvent(WhiteDiamonBalance whiteDiamonBalance) {
            this.whiteDiamonBalance = whiteDiamonBalance;
        }
    }

    public static class NewMsgNumEvent {
        public int num;

        public NewMsgNumEvent(int num) {
            this.num = num;
        }
    }

    public static class PushEvent {
        public String fromUid;
        public String fromNick;
        /**
         * The portrait is carried as a Uri rather than as a string like the other fields.
         */
        public Uri fromPortrait;
        public String pushContent;

        public PushEvent(String fromUid, String fromNick, Uri fromPortrait, String pushContent) {
            this.fromUid = fromUid;
            this.fromNick = fromNick;
            this.fromPortrait = fromPortrait;
            this.pushContent = pushContent;
        }
    }

    public static class ReceiveRongImMsg {
        public Message message;

        /**
         * The int is passed through unchanged alongside the message; this class gives it no
         * meaning.
         */
        public int i;

        public ReceiveRongImMsg(Message message, int i) {
            this.message = message;
            this.i = i;
        }
    }

    public static class AppointCreate {
        /**
         * The field name appoindId is spelled this way, and code that reads it must use the same
         * spelling.
         */
        public String appoindId;
        public String nick;
        public String msg;

        public AppointCreate(String appoindId, String nick, String msg) {
            this.appoindId = appoindId;
            this.nick = nick;
            this.msg = msg;
        }
    }

    public static class VactorMenuUpdate {
        /**
         * The list reference is stored directly, so later changes to the caller's list are visible
         * through this event.
         */
        public List<VactorMenu> menuList;

        public VactorMenuUpdate(List<VactorMenu> menuList) {
            this.menuList = menuList;
        }
    }

}
