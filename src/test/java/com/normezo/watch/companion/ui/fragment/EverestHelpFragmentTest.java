package com.normezo.watch.companion.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EverestHelpFragmentTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final EverestHelpFragment dialog = new EverestHelpFragment();

    /** Shows the dialog as the main screen does. */
    private ViewPager show() {
        dialog.show(activity.getSupportFragmentManager(), "EverestHelpDialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewPager) dialog.getView().findViewById(R.id.view_pager);
    }

    /** The page showing the animation in folder, once its animation has loaded. */
    private static LottieAnimationView page(ViewPager pager, String folder) throws Exception {
        for (int i = 0; i < pager.getChildCount(); i++) {
            final LottieAnimationView view = (LottieAnimationView) pager.getChildAt(i).findViewById(R.id.animation_view);
            if (folder.equals(view.getImageAssetsFolder())) {
                assertTrue(ServiceHost.await(() -> view.getComposition() != null));
                return view;
            }
        }
        throw new AssertionError("no page shows " + folder);
    }

    @Test
    public void pagesThroughItsAnimationsAndUpdatesTheHelpCardOnDismiss() throws Exception {
        BoundDevices.fresh();
        final List<Object> events = new ArrayList<>();
        RxBus.get().toObservable().subscribe(events::add);
        ViewPager pager = show();
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Press the upper key to go back",
                ((TextView) pager.getChildAt(0).findViewById(R.id.title)).getText().toString());
        final LottieAnimationView first = page(pager, "everest/anim_0/");
        assertTrue(ServiceHost.await(() -> first.getProgress() > 0));
        assertEquals(0f, page(pager, "everest/anim_1/").getProgress(), 0f);

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final LottieAnimationView third = page(pager, "everest/anim_2/");
        assertTrue(ServiceHost.await(() -> third.getProgress() > 0));

        dialog.getView().findViewById(R.id.close_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[CardEvent{everest_help, 0}]", events.toString());
        assertFalse(Box.isShowEverestHelpDialog());
    }

    @Test
    public void theAnimationsFollowTheWatchModelAndTheLanguagesCountry() throws Exception {
        RuntimeEnvironment.setQualifiers("zh-rTW");
        BoundDevices.fresh();
        BoundDevices.bind("AA:00", true, "A1609", "Amazfit Sports Watch 2S");
        page(show(), "everest_s_traditional/anim_0/");
    }

    @Test
    public void moreHelpOpensTheHelpPageOnlyWhenOnline() {
        show();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dialog.getView().findViewById(R.id.more_help).performClick();
        assertEquals("The network is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getShowsDialog() && dialog.getDialog().isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        dialog.getView().findViewById(R.id.more_help).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Cloud.urlKeyHelp(), page.getStringExtra("url"));
    }
}
