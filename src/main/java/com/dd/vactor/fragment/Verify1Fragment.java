package com.dd.vactor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dd.vactor.R;

/**
 * First step of becoming a vactor, shown while no application exists: its button swaps in the
 * application form (Verify2Fragment) under the tag VerifyActivity looks up.
 */
public class Verify1Fragment extends UmengBaseFragment {

    /**
     * Takes no arguments.
     */
    public static Verify1Fragment newInstance() {
        return new Verify1Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_verify1, container, false);
        contentView.findViewById(R.id.verify_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever is in join_content and is not added to the back stack, so Back
                // does not return to this step. The tag must stay the one VerifyActivity looks up.
                getFragmentManager().beginTransaction()
                        .replace(R.id.join_content, Verify2Fragment.newInstance(), "Verify2Fragment")
                        .commit();
            }
        });
        return contentView;
    }
}
