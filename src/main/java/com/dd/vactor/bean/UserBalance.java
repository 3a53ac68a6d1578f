/*
 * Holds a user's two balances, a charged one and a free one, and spends from them with the free
 * balance used first.
 */
package com.dd.vactor.bean;

import java.io.Serializable;

public class UserBalance implements Serializable {
    private int chargeBalance = 0; //用户充值账户余额
    private int freeBalance = 0;   //用户免费账户余额
    private String expireTimeStr;   //免费余额到期时间

    public int getChargeBalance() {
        return chargeBalance;
    }

    public void setChargeBalance(int chargeBalance) {
        this.chargeBalance = chargeBalance;
    }

    public int getFreeBalance() {
        return freeBalance;
    }

    public void setFreeBalance(int freeBalance) {
        this.freeBalance = freeBalance;
    }

    public String getExpireTimeStr() {
        return expireTimeStr;
    }

    public void setExpireTimeStr(String expireTimeStr) {
        this.expireTimeStr = expireTimeStr;
    }

    /**
     * Total spendable amount; consume compares against this sum.
     */
    public int getValue(){
        return this.chargeBalance+this.freeBalance;
    }

    /**
     * Leaves both balances untouched when the amount exceeds getValue(); there is no return value
     * or exception to signal that case.
     */
    public void consume(int valueInMinute){
        if(valueInMinute <= getValue()){
            if(valueInMinute <= this.freeBalance){
                this.freeBalance -= valueInMinute;
            }else{
                // Free covers part and charge covers the rest: free 3, charge 10, consume 5 gives
                // charge 10 - 5 + 3 = 8 and free 0.
                this.chargeBalance = this.chargeBalance - valueInMinute + this.freeBalance;
                this.freeBalance = 0;
            }
        }

    }
}
