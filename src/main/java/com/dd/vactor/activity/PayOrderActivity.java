package com.dd.vactor.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dd.vactor.R;
import com.dd.vactor.fragment.PayOrderDetailFragment;

/**
 * Books a vactor by the minute: PayOrderDetailFragment (which reads the "data" SquareItem extra)
 * and, over it in the same container, the payment channel step.
 */
public class PayOrderActivity extends UmengBaseActivity {

    /** Key of the paid order's id in the result intent. */
    public static final String ORDER_ID_RESULT = "orderId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.pay_order_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Added only on first creation. After recreation the manager restores the detail fragment
        // and any step over it, and adding again would put a second detail fragment in
        // main_content.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, new PayOrderDetailFragment())
                    .commit();
        }
    }
}
