/*
 * Lets a charge dialog register itself to receive payment-result Intents.
 */
package com.dd.vactor.component;

//支持充值结果回调
public interface ChargeContainer {
    void setChargeCallback(ChargeCallback chargeCallback);
}
