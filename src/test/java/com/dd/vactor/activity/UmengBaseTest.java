package com.dd.vactor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dd.vactor.R;
import com.dd.vactor.fragment.UmengBaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The base screens keep their subscribers registered with the EventBus, without registering a
 * screen twice or one that subscribes to nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengBaseTest {

    public static class Ping {
    }

    /** Subscribes and never registers itself, as OrderActivity or DetailActivity. */
    public static class SubscribingActivity extends UmengBaseActivity {
        final List<Ping> pings = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(android.R.id.custom);
            setContentView(content);
        }

        @Subscribe
        public void onPing(Ping ping) {
            pings.add(ping);
        }
    }

    public static class PlainActivity extends UmengBaseActivity {
    }

    /** Subscribes and never registers itself. */
    public static class SubscribingFragment extends UmengBaseFragment {
        int pings;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }

        @Subscribe
        public void onPing(Ping ping) {
            pings++;
        }
    }

    /** Registers itself in onStart and unregisters in onStop, as ChatRoomFragment does. */
    public static class SelfRegisteringFragment extends SubscribingFragment {
        @Override
        public void onStart() {
            super.onStart();
            EventBus.getDefault().register(this);
        }

        @Override
        public void onStop() {
            super.onStop();
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void aSubscribingActivityGetsEventsFromCreateToDestroy() {
        ActivityController<SubscribingActivity> controller = Robolectric.buildActivity(SubscribingActivity.class).create();
        SubscribingActivity activity = controller.get();
        assertNotNull(activity.statMap);
        assertTrue(activity.statMap.containsKey("channel"));
        assertTrue(EventBus.getDefault().isRegistered(activity));
        EventBus.getDefault().post(new Ping());
        controller.start().resume().pause().stop();
        EventBus.getDefault().post(new Ping());
        assertEquals(2, activity.pings.size());
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void anActivityWithoutSubscribersIsNotRegistered() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void fragmentsAreRegisteredOnceWhetherOrNotTheyRegisterThemselves() {
        ActivityController<SubscribingActivity> controller = Robolectric.buildActivity(SubscribingActivity.class).setup();
        SubscribingFragment plain = new SubscribingFragment();
        SelfRegisteringFragment self = new SelfRegisteringFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.custom, plain).add(android.R.id.custom, self).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(plain));
        assertTrue(EventBus.getDefault().isRegistered(self));
        EventBus.getDefault().post(new Ping());
        assertEquals(1, plain.pings);
        assertEquals(1, self.pings);

        // stopped and started again: the self-registering one registers itself again without a clash
        controller.pause().stop().start().resume();
        EventBus.getDefault().post(new Ping());
        assertEquals(2, plain.pings);
        assertEquals(2, self.pings);

        controller.get().getSupportFragmentManager().beginTransaction().remove(plain).remove(self).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(plain));
        assertFalse(EventBus.getDefault().isRegistered(self));
        controller.pause().stop().destroy();
    }
}
