/*
 * Receives the payment-result Intent from whatever hosts a charge dialog.
 */
package com.dd.vactor.component;

import android.content.Intent;

public interface ChargeCallback {
    void onChargeResult(Intent data);
}
