package com.normezo.watch.companion.ximalaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normezo.watch.companion.ximalaya.server.StandInAudioServer;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.ServiceHost;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XimalayaSearchingActivityTest {
    private final StandInAudioServer server = StandInAudioServer.start();
    private XimalayaSearchingActivity activity;

    public XimalayaSearchingActivityTest() throws Exception {
        CommonRequest.setBaseUrl(server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private void search(String keyword) {
        activity = Robolectric.buildActivity(XimalayaSearchingActivity.class).setup().get();
        searchAgain(keyword);
    }

    private void searchAgain(String keyword) {
        EditText edit = (EditText) activity.findViewById(R.id.searching_edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ListView albumList() {
        return (ListView) activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.search_album);
    }

    private static CharSequence text(ViewGroup section, int row, int id) {
        return ((TextView) section.getChildAt(row).findViewById(id)).getText();
    }

    @Test
    public void theSummaryShowsThreeAlbumsAndThreeTracksAndTheAlbumPageAllAlbums() throws Exception {
        for (int i = 1; i <= 4; i++) {
            server.putAlbum(1, null, i, "Moon album " + i, null, "Lin", 0);
            server.putTrack(i, 100 + i, "Moon track " + i, 60, 1024);
        }
        server.putAlbum(1, null, 9, "Sun album", null, "Lin", 0);
        search("moon");
        ViewGroup albums = (ViewGroup) activity.findViewById(R.id.searching_result_album);
        ViewGroup sounds = (ViewGroup) activity.findViewById(R.id.searching_result_sound);
        assertTrue(ServiceHost.await(() -> albums.getChildCount() == 4 && sounds.getChildCount() == 4));
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals("Moon album 3", text(albums, 3, R.id.item_title));
        assertEquals("Moon track 3", text(sounds, 3, R.id.content_title));
        assertTrue(ServiceHost.await(() -> albumList().getAdapter().getCount() == 4 + 1));

        activity.findViewById(R.id.more_album).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void eachPageOfAlbumsIsAppendedWhenTheListIsScrolledToItsEnd() throws Exception {
        for (int i = 1; i <= 25; i++) {
            server.putAlbum(1, null, i, "Moon " + i, null, "Lin", 0);
        }
        search("moon");
        ListView list = albumList();
        assertTrue(ServiceHost.await(() -> list.getAdapter().getCount() == 20 + 1));
        for (int expected : new int[]{25, 25}) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.setSelection(list.getCount() - 1);
            list.layout(0, 0, 1080, 1920);
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            assertTrue(ServiceHost.await(() -> list.getAdapter().getCount() == expected + 1));
        }
        assertEquals("Moon 25", ((TextView) list.getAdapter().getView(24, null, list).findViewById(R.id.item_title)).getText());
    }

    @Test
    public void aSearchAfterOneThatFoundNothingShowsTheAlbumItFinds() throws Exception {
        server.putAlbum(1, null, 1, "Moon album", null, "Lin", 0);
        search("sun");
        View nothingFound = activity.findViewById(R.id.nodata);
        assertTrue(ServiceHost.await(() -> nothingFound.getVisibility() == View.VISIBLE));

        searchAgain("moon");
        ViewGroup albums = (ViewGroup) activity.findViewById(R.id.searching_result_album);
        assertTrue(ServiceHost.await(() -> albums.getChildCount() == 2));
        Thread.sleep(500); // the answer of the track search, which finds nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, nothingFound.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
    }
}
