package com.dd.vactor.bean;

import java.io.Serializable;

/**
 * The free white-diamond balance, beside the blue-diamond UserBalance.
 */
public class WhiteDiamonBalance implements Serializable {
    private int balance = 0;

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    /**
     * A request larger than the balance is ignored, as UserBalance.consume does.
     */
    public void consume(int amount) {
        // An amount equal to the balance brings it to 0. A larger amount leaves the balance
        // unchanged.
        if (amount <= balance) {
            balance -= amount;
        }
    }
}
