/*
 * Base for sport detail screens. onCreateView copies track id, sport type, source, complex flag
 * and parent type from the arguments, reads the unit setting, inflates the subclass layout and
 * passes it to initViews. Subclasses then read these protected fields. getShareBitmap renders the
 * scroll view's content into an image for sharing.
 */
package com.normezo.watch.companion.sport.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.util.UnitUtil;

public abstract class BaseSportDetailFragment extends Fragment {

    protected boolean mIsComplex = false;
    protected long mTrackId;
    protected int mSportType;
    /**
     * -1 (the argument default) means there is no parent type, so getSportTitle adds no prefix.
     */
    protected int mParentSportType;
    protected boolean mIsKM = true;
    protected String mSportSource;
    private String title;

    protected abstract int getLayout();

    protected abstract void initViews(View view);

    /**
     * The key is built from both track id and source, so the same track id from two sources yields
     * different keys.
     */
    protected String getDetailUnique() {
        return SportDataHelper.getDetailUniqueKey(mTrackId, mSportSource);
    }

    protected String getDeviceName(String deviceId) {
        return DeviceUtil.getDeviceNameBySource(getContext(), deviceId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the fields keep their initial values, e.g. mTrackId stays 0 rather
        // than the argument default -1.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTrackId = arguments.getLong("trackid", -1);
            mSportType = arguments.getInt("sport_type", 1);
            mSportSource = arguments.getString("source", "");
            mIsComplex = arguments.getBoolean("is_complex_sport", false);
            mParentSportType = arguments.getInt("parent_sport_type", -1);
        }
        mIsKM = UnitUtil.isDistanceKM();
        View view = inflater.inflate(getLayout(), container, false);
        // initViews runs only after the fields are filled, so subclasses can use them while
        // building views.
        initViews(view);
        return view;
    }

    /**
     * Empty by default; subclasses override it to refresh.
     */
    public void update(String from, String sourceNode) {

    }

    /**
     * The name comes from mSportType, with the parameter passed as the mode; when a parent type
     * exists the result reads "parent-child".
     */
    public String getSportTitle(int sportType) {
        String title = getString(SportType.valueOf(mSportType).getNameRes(sportType));
        if (mParentSportType > -1) {
            title = getString(SportType.valueOf(mParentSportType).getNameRes()) + "-" + title;
        }
        return title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTrackID() {
        return mTrackId;
    }

    /**
     * Returning false tells the caller the back press was not handled here.
     */
    public boolean onBackPressed() {
        return false;
    }


    /**
     * Returns null when the view isn't created, has no scroll_view, or the scroll view holds other
     * than one child. The bitmap takes the child's full height, so content scrolled out of sight
     * is captured as well.
     */
    public Bitmap getShareBitmap() {
        View view = getView();
        if (view == null) {
            return null;
        }
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        if (scrollView == null) {
            return null;
        }
        if (scrollView.getChildCount() == 1) {
            int h = scrollView.getChildAt(0).getHeight();
            Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(),
                    h, Bitmap.Config.RGB_565);
            scrollView.draw(new Canvas(bitmap));
            return bitmap;
        } else return null;
    }

}
