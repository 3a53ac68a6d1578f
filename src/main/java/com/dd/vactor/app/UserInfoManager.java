package com.dd.vactor.app;

import com.dd.vactor.bean.User;
import com.dd.vactor.bean.UserBalance;
import com.dd.vactor.bean.Vactor;
import com.dd.vactor.bean.VactorMenu;
import com.dd.vactor.bean.WhiteDiamonBalance;

import java.util.List;

/**
 * Process-wide singleton holding the signed-in session: the user and vactor set at login (null
 * when signed out), the balances and the vactor's menus. Kept in memory only: the login tokens
 * are what is persisted (RestJWTAuthInterceptor), and the splash's auto login sets these again.
 */
public class UserInfoManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final UserInfoManager instance = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return instance;
    }

    /**
     * volatile so a value set on one thread, such as a network callback, is seen on others. Each
     * field is set on its own, with no lock across them.
     */
    private volatile User user;
    private volatile Vactor vactor;
    private volatile UserBalance userBalance;
    private volatile WhiteDiamonBalance whiteDiamonBalance;
    private volatile List<VactorMenu> vactorMenus;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Vactor getVactor() {
        return vactor;
    }

    public void setVactor(Vactor vactor) {
        this.vactor = vactor;
    }

    public UserBalance getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(UserBalance userBalance) {
        this.userBalance = userBalance;
    }

    public WhiteDiamonBalance getWhiteDiamonBalance() {
        return whiteDiamonBalance;
    }

    public void setWhiteDiamonBalance(WhiteDiamonBalance whiteDiamonBalance) {
        this.whiteDiamonBalance = whiteDiamonBalance;
    }

    public List<VactorMenu> getVactorMenus() {
        return vactorMenus;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setVactorMenus(List<VactorMenu> vactorMenus) {
        this.vactorMenus = vactorMenus;
    }
}
