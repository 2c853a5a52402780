package com.normezo.watch.companion.ximalaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.normezo.watch.companion.device.BoundDevices;
import com.normezo.watch.companion.ximalaya.server.StandInAudioServer;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(NewProcessTestRunner.class)
public class XimaCategoryDetailActivityTest {
    private final StandInAudioServer server = StandInAudioServer.start();

    public XimaCategoryDetailActivityTest() throws Exception {
        CommonRequest.setBaseUrl(server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String texts(ViewGroup group) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                texts.append(texts((ViewGroup) child));
            } else if (child instanceof TextView) {
                texts.append(((TextView) child).getText()).append("; ");
            }
        }
        return texts.toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void browsesACategorysTabsToAnAlbumsTracksAndSendsATrackToTheWatch() throws Exception {
        server.putCategory(5, "Audiobooks");
        server.putMetadata(5, "Genre", "1", "Fantasy", "History");
        server.putAlbum(5, "1:Fantasy", 11, "Dragon Tales", "Dragons of the north, told in ten nights.", "Lin", 12345);
        server.putAlbum(5, "1:History", 12, "Old Rome", null, "Ma", 7);
        server.putTrack(11, 101, "Chapter 1", 125, 1572864);
        server.putTrack(11, 102, "Chapter 2", 61, 1048576);
        XimaCategoryActivity grid = Robolectric.buildActivity(XimaCategoryActivity.class).setup().get();
        RecyclerView cells = (RecyclerView) grid.findViewById(R.id.categories_recycleview);
        assertTrue(ServiceHost.await(() -> cells.getAdapter() != null));
        cells.measure(0, 0);
        cells.layout(0, 0, 1080, 1920);
        cells.getChildAt(0).performClick();

        FragmentActivity detail = next(grid, XimaCategoryDetailActivity.class);
        ViewGroup tabs = (ViewGroup) detail.findViewById(R.id.indicator);
        assertTrue(ServiceHost.await(() -> tabs.getChildCount() == 2));
        assertEquals("Fantasy; History; ", texts(tabs));
        ListView albums = (ListView) detail.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.category_listview);
        assertTrue(ServiceHost.await(() -> albums.getAdapter().getCount() == 2));
        assertEquals("Dragon Tales; By Lin; 12.3K; 2 tracks; ",
                texts((ViewGroup) albums.getAdapter().getView(0, null, albums)));
        albums.performItemClick(null, 0, 0);

        Activity album = next(detail, XimaAlbumActivity.class);
        assertEquals("Category: Audiobooks", ((TextView) album.findViewById(R.id.album_introduce_category)).getText());
        album.findViewById(R.id.detail_introduce).performClick();
        Activity intro = next(album, XimaIntroduceActivity.class);
        assertEquals("Dragons of the north, told in ten nights.",
                ((TextView) intro.findViewById(R.id.introduce_text)).getText().toString());
        ListView tracks = (ListView) album.findViewById(R.id.album_list);
        assertTrue(ServiceHost.await(() -> tracks.getAdapter().getCount() == 3));
        assertEquals("Chapter 1; 1.5 MB; 02:05; ", texts((ViewGroup) tracks.getAdapter().getView(0, null, tracks)));

        BoundDevices.bind(StandInWatch.ADDRESS, true, "A1609", "Amazfit Sports Watch 2");
        ServiceHost.startTransportService();
        tracks.performItemClick(tracks.getAdapter().getView(0, null, tracks), 0, 0);
        TransportDataItem sent = (TransportDataItem) StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID,
                item -> XimalayaUtils.MODULE.equals(((TransportDataItem) item).getModuleName()), 10000);
        assertNotNull(sent);
        assertEquals(XimalayaUtils.ACTION_DOWNLOAD, sent.getAction());
        assertTrue(sent.getData().getString("tracks"), sent.getData().getString("tracks").contains("\"id\":101,"));
    }

    @Test
    public void aMetadataWithoutAttributesGetsNoTabs() throws Exception {
        server.putMetadata(5, "Era", "2");
        server.putMetadata(5, "Genre", "1", "Fantasy", "History");
        FragmentActivity detail = Robolectric.buildActivity(XimaCategoryDetailActivity.class,
                new Intent().putExtra("catory_id", 5L)).setup().get();
        ViewGroup tabs = (ViewGroup) detail.findViewById(R.id.indicator);
        assertTrue(ServiceHost.await(() -> tabs.getChildCount() == 2));
        assertEquals("Fantasy; History; ", texts(tabs));
    }

    @Test
    public void aFailedLaterPageKeepsTheAlbumsShown() throws Exception {
        server.putMetadata(5, "Genre", "1", "Fantasy");
        for (int id = 1; id <= 21; id++) {
            server.putAlbum(5, "1:Fantasy", id, "Album " + id, null, "Lin", 1);
        }
        FragmentActivity detail = Robolectric.buildActivity(XimaCategoryDetailActivity.class,
                new Intent().putExtra("catory_id", 5L)).setup().get();
        assertTrue(ServiceHost.await(() -> !detail.getSupportFragmentManager().getFragments().isEmpty()));
        XimaCategoryDetailFragment tab = (XimaCategoryDetailFragment) detail.getSupportFragmentManager().getFragments().get(0);
        ListView albums = (ListView) tab.getView().findViewById(R.id.category_listview);
        assertTrue(ServiceHost.await(() -> albums.getAdapter().getCount() == 21));
        View footer = albums.getAdapter().getView(20, null, albums);
        footer.setPadding(0, 0, 0, 0);
        server.stop();
        tab.loadData();
        assertTrue(ServiceHost.await(() -> footer.getPaddingBottom() < 0));
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.nodata).getVisibility());
    }
}
