/*
 * Shows a paged history of workouts for one sport type in a RecyclerView, inserting a monthly
 * summary row before the first workout of each month and mirroring the month row at the top into a
 * sticky header. onCreate reads the sport type and distance unit, and onActivityCreated builds the
 * views, subscribes to RxBus refresh events and starts the first load. Each load fetches up to 20
 * summaries after the lastTrackId cursor inside an Rx.io source, appends them to the shared
 * summaries list under its lock, and rebuilds the whole list with month rows before handing it to
 * the adapter. Tapping a workout checks its track data in the background, then opens a detail
 * screen while a loading dialog is shown. Every subscription goes into one CompositeDisposable,
 * which onDestroy clears.
 */
package com.normezo.watch.companion.sport.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.event.SportHistoryRefreshUIEvent;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.model.SportMonthlySummary;
import com.normezo.watch.companion.sport.ui.SportComplexDetailActivity;
import com.normezo.watch.companion.sport.ui.SportDetailActivity;
import com.normezo.watch.companion.sport.ui.adapter.SportHistoryAdapter;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportStatistics;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;
import com.oubowu.stickyitemdecoration.StickyHeadContainer;
import com.oubowu.stickyitemdecoration.StickyItemDecoration;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SportHistoryFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Tag for the warning logged when opening a workout detail fails.
     */
    public static final String TAG = "RunningHistoryFragment";

    /**
     * Bundle key read in onCreate, and also put into each header page's arguments.
     */
    public static final String KEY_SPORT_TYPE = "sportType";
    /**
     * Carries the header tab position to each SportHistoryHeaderFragment page.
     */
    public static final String KEY_DATA_MODE = "mode";
    public static final String KEY_DATA_MILEAGE = "mileage";

    /**
     * Zero keeps every summary in buildListWithMonthSummaries, and values 10 and 12 switch the
     * month header from distance to calories.
     */
    int sportType;

    private RecyclerView recyclerView;
    private SportHistoryAdapter adapter;
    private StickyHeadContainer stickyHeadContainer;
    private TextView monthOfYearText;
    private TextView sportCountText;
    private TextView runningMonthDistanceText;
    private TextView distanceUnitText;
    private TextView calorieText;

    private AlertDialogFragment loadingDialog;

    /**
     * Holds every page loaded since the last reset. It is also the lock for lastTrackId,
     * loadMoreFailed and noMoreData.
     */
    private final List<SportSummary> summaries = new ArrayList<>();

    /**
     * Paging cursor. -1 means start from the current time in seconds, and after each page it holds
     * the last item's track id.
     */
    private long lastTrackId = -1;

    /**
     * showSummaries reports this to the adapter once, then clears it.
     */
    private boolean loadMoreFailed;
    /**
     * Set when a page returns fewer than 20 items or none, so the adapter shows its end-of-list
     * footer instead of asking for more.
     */
    private boolean noMoreData;

    /**
     * Blocks a second tap from starting another detail check while one is running. Both callbacks
     * of openSportDetail clear it.
     */
    private boolean isOpeningDetail = false;

    private CompositeDisposable disposables = new CompositeDisposable();
    private Disposable loadDisposable;
    private Disposable refreshDisposable;
    private Disposable eventDisposable;

    /**
     * Chosen once in onCreate, and decides whether month distances are shown in km or miles.
     */
    private boolean isDistanceKm = true;

    public SportHistoryFragment() {

    }

    /**
     * Disposes the previous bus subscription first, so repeated calls never leave two listeners.
     * Any SportHistoryRefreshUIEvent drops all loaded pages and reloads from the newest.
     */
    private void registerRefreshListener() {
        disposeSubscription(eventDisposable);
        eventDisposable = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object e) {
                if (e instanceof SportHistoryRefreshUIEvent) {
                    resetLoadState();
                    loadData();
                }
            }
        });
        disposables.add(eventDisposable);
    }

    /**
     * The text views must be found before updateStatVisibility uses them. The adapter must exist
     * before loadData, because showSummaries writes to it.
     */
    private void initViews(View rootView) {
        rootView.findViewById(R.id.currentMonthTitle).setBackgroundResource(R.color.white);
        monthOfYearText = (TextView) rootView.findViewById(R.id.tv_monthOfYear);
        sportCountText = (TextView) rootView.findViewById(R.id.tv_sport_count);
        runningMonthDistanceText = (TextView) rootView.findViewById(R.id.tv_runningMonthDistance);
        distanceUnitText = (TextView) rootView.findViewById(R.id.tv_distanceUnit);
        calorieText = (TextView) rootView.findViewById(R.id.tv_sport_cal);
        updateStatVisibility();
        initRecyclerView(rootView);
        registerRefreshListener();
        loadData();
    }

    /**
     * Runs SportDataHelper.checkTrackData through Rx.io. A true result opens the detail screen,
     * while false or an error shows a toast. Each path dismisses the dialog and clears
     * isOpeningDetail, so later taps work again.
     */
    private void openSportDetail(final SportSummary summary) {
        showLoadingDialog();

        Disposable disposable = Rx.io(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter){
                emitter.onNext(SportDataHelper.checkTrackData(getActivity(), summary));
            }
        }).subscribe(
                new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean loadOk){
                        if (loadOk) {
                            int sportType = summary.getType();
                            long trackId = summary.getTrackid();
                            String source = summary.getSource();
                            // Complex sport types have their own detail activity. Other types use
                            // SportDetailActivity, which takes an extra -1 argument.
                            if (SportType.isComplexSportType(sportType)) {
                                SportComplexDetailActivity.showActivity(getActivity(), sportType, trackId, source);
                            } else {
                                SportDetailActivity.showActivity(getActivity(), sportType, trackId, source, -1);
                            }
                        } else {
                            Toast.makeText(getActivity(),R.string.refresh_loading_failed,Toast.LENGTH_LONG).show();
                        }

                        dismissLoadingDialog();
                        isOpeningDetail = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable){
                        throwable.printStackTrace();
                        Log.w(TAG, "LoadSportDetail Err!!", throwable);
                        Toast.makeText(getActivity(),R.string.refresh_loading_failed,Toast.LENGTH_LONG).show();
                        dismissLoadingDialog();
                        isOpeningDetail = false;
                    }
                }
        );
        disposables.add(disposable);
    }

    /**
     * Also removes the disposable from the composite, so replaced subscriptions do not pile up
     * there. A null argument is ignored.
     */
    private void disposeSubscription(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
            disposables.remove(disposable);
        }
    }

    private void showSummaries(List<Object> newData) {
        // With nothing to show, the list is emptied and the load-more footer is updated.
        if (newData == null || newData.isEmpty()) {
            adapter.setNewData(newData);
            if (loadMoreFailed) {
                loadMoreFailed = false;
                adapter.loadMoreFail();
            }
            if (noMoreData) {
                adapter.loadMoreEnd();
            }
        } else {
            // When more data may follow, loadMoreComplete re-arms the footer so that scrolling to
            // the end calls onLoadMoreRequested again.
            adapter.setNewData(newData);
            if (noMoreData) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
            }
        }
    }

    // Puts a monthly summary entry in front of the first item of each month.
    private static List<Object> buildListWithMonthSummaries(List<SportSummary> source, int sportType) {
        List<Object> result = new ArrayList<>();

        // Relies on source being grouped by month, because each entry is compared only with the
        // month of the entry before it. For example, two workouts in one month and one in the next
        // give five entries: row, workout, workout, row, workout.
        if (!source.isEmpty()) {
            String lastMonth = null;
            for (int i = 0; i < source.size(); i++) {
                SportSummary sportSummary = source.get(i);
                // Null entries are always skipped. When sportType is nonzero, entries of other
                // types are skipped as well.
                if (sportSummary == null
                        || (sportType != 0 && sportSummary.getType() != sportType)) {
                    continue;
                }

                // The first seven characters of the date string serve as the month key, so a
                // shorter date string would make substring throw.
                String month = sportSummary.getDate().substring(0, 7);

                if (lastMonth == null || !lastMonth.equals(month)) {
                    lastMonth = month;

                    // One statistics request is made per month group on every load, because the
                    // whole list is rebuilt each time. A null result leaves the row's count,
                    // calorie and distance at their defaults.
                    SportStatistics stat = SportDataHelper.requestStatWeeklyMonthly(sportType, DateDay.from(sportSummary.getDate())
                            .getMonthStartDay().str(), false);
                    SportMonthlySummary msm = new SportMonthlySummary();
                    // The sticky header multiplies this by 1000 before formatting it as a time, so
                    // the workout's track id is treated as seconds.
                    msm.setMonthTime(sportSummary.getTrackid());
                    if (stat != null) {
                        // The casts drop any fractional calorie and distance values.
                        msm.setCal((int) stat.getCalorie());
                        msm.setCount(stat.getCount());
                        msm.setDistance((int) stat.getDis());
                    }
                    result.add(msm);
                }
                result.add(sportSummary);
            }
        }
        return result;
    }

    private void updateStatVisibility() {
        // Types 10 and 12 show calories, and every other type shows distance with its unit.
        if (sportType == 10 || sportType == 12) {
            runningMonthDistanceText.setVisibility(View.GONE);
            distanceUnitText.setVisibility(View.GONE);
            calorieText.setVisibility(View.VISIBLE);
        } else {
            runningMonthDistanceText.setVisibility(View.VISIBLE);
            distanceUnitText.setVisibility(View.VISIBLE);
            calorieText.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_running_history);
        stickyHeadContainer = rootView.findViewById(R.id.stick_head_container);
        initStickyHeader();

        // The adapter starts with no data, and its load-more listener is tied to this
        // RecyclerView.
        adapter = new SportHistoryAdapter(null);
        adapter.setSportType(sportType);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, recyclerView);

        final String[] tabTitles = getResources().getStringArray(R.array.sport_history_header_tab_title);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_header_sport_history, null);
        ViewPager viewPager = header.findViewById(R.id.view_pager);
        // Each tab page is a new SportHistoryHeaderFragment, given the sport type and its tab
        // position as the mode.
        FragmentStatePagerAdapter fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                SportHistoryHeaderFragment fragment = new SportHistoryHeaderFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_SPORT_TYPE, sportType);
                bundle.putInt(KEY_DATA_MODE, position);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        viewPager.setAdapter(fragmentStatePagerAdapter);
        // Setting the offscreen limit to the tab count keeps every header page alive once it has
        // been created.
        viewPager.setOffscreenPageLimit(tabTitles.length);

        TabLayout tabLayout = header.findViewById(R.id.tab_indicator);
        tabLayout.setupWithViewPager(viewPager);

        adapter.setHeaderView(header);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        adapter.setEmptyView(R.layout.view_empty_runnning_history);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Month rows are not SportSummary objects, so taps on them do nothing.
                if (!(adapter.getItem(position) instanceof SportSummary)) {
                    return;
                }
                if (isOpeningDetail) {
                    return;
                }
                isOpeningDetail = true;
                SportSummary summary = (SportSummary) adapter.getItem(position);
                if (summary != null) {
                    openSportDetail(summary);
                } else {
                    isOpeningDetail = false;
                }
            }
        });
    }

    private void resetLoadState() {
        // Both loads are disposed before the list is cleared, so a page still in flight cannot
        // append to the emptied list. Load-more is then re-enabled.
        disposeSubscription(loadDisposable);
        disposeSubscription(refreshDisposable);
        synchronized (summaries) {
            lastTrackId = -1;
            loadMoreFailed = false;
            noMoreData = false;
            summaries.clear();
        }
        adapter.setEnableLoadMore(true);
    }


    private void initStickyHeader() {
        stickyHeadContainer.setDataCallback(new StickyHeadContainer.DataCallback() {
            @Override
            public void onDataChange(int pos) {
                // pos counts the header views, so the header count is subtracted to get the data
                // index. For example, with one header, position 5 is data item 4.
                int headerViewCount = adapter.getHeaderLayoutCount();
                Object obj = adapter.getItem(pos - headerViewCount);
                if (obj == null) {
                    return;
                }
                int type = adapter.getItemViewType(pos);
                // View type 1 marks a month row, the same type passed to StickyItemDecoration
                // below. Only those rows update the sticky texts.
                if (type == 1) {
                    SportMonthlySummary msm = (SportMonthlySummary) obj;
                    monthOfYearText.setText(TimeUtil.formatDateTime(msm.getMonthTime() * 1000L,
                            getString(R.string.running_history_group_time_format)));
                    sportCountText.setText(getString(R.string.running_sport_count, msm.getCount()));

                    // The stored distance is divided by 1000 and labelled km. For example, 12345
                    // becomes 12.345 and is formatted with two decimals. When miles are chosen,
                    // the value is converted with UnitUtil.kmToMi.
                    double distance = msm.getDistance() / 1000d;
                    int unit = R.string.unit_km;
                    if (!isDistanceKm) {
                        distance = UnitUtil.kmToMi(distance);
                        unit = R.string.unit_mile;
                    }
                    runningMonthDistanceText.setText(NumberFormatter.formatDouble2String(distance, 2));
                    distanceUnitText.setText(getString(unit));
                    calorieText.setText(msm.getCal() + getString(R.string.unit_calorie));
                }
            }
        });
        recyclerView.addItemDecoration(new StickyItemDecoration(stickyHeadContainer, 1));
    }

    private void loadData() {
        loadSummaries();
    }

    /**
     * Called by the adapter when the footer comes into view, and loads the page after lastTrackId.
     */
    @Override
    public void onLoadMoreRequested() {
        loadData();
    }

    private void loadSummaries() {
        // Reading and advancing the cursor and appending the page happen under the summaries lock,
        // so they cannot interleave with resetLoadState. The list is copied inside the lock, and
        // month rows are built from that copy after the lock is released.
        loadDisposable = Rx.io(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Object>> emitter) throws Exception {
                List<SportSummary> tempSummaries;
                synchronized (summaries) {
                    SportSummaryManager summaryManager = SportSummaryManager.getManager();
                    // On the first page, the cursor is the current time in seconds.
                    long trackTime = lastTrackId == -1
                            ? System.currentTimeMillis() / 1000 : lastTrackId;
                    List<SportSummary> newData = summaryManager.getAll(trackTime, sportType,
                            20);
                    if (newData != null && !newData.isEmpty()) {
                        // The last item's track id becomes the starting point passed to getAll for
                        // the next page.
                        lastTrackId = newData.get(newData.size() - 1).getTrackid();
                        summaries.addAll(newData);
                        // A page shorter than the size of 20 is taken to mean the history is
                        // exhausted.
                        if (newData.size() < 20) {
                            noMoreData = true;
                        }
                    } else {
                        noMoreData = true;
                    }
                    tempSummaries = new ArrayList<>(summaries);
                }
                emitter.onNext(buildListWithMonthSummaries(tempSummaries, sportType));
            }
        }).safeSubscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(@NonNull List<Object> objects) {
                showSummaries(objects);
            }
        });
        disposables.add(loadDisposable);
    }

    /**
     * Any earlier dialog is dismissed first, so only one loading dialog is ever referenced. show
     * can throw IllegalStateException after the activity has saved its state, and that exception
     * is only printed.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }

        loadingDialog = AlertDialogFragment.newInstance(2);
        loadingDialog.setMessage(getString(R.string.running_history_loading));
        loadingDialog.setCancelable(false);
        try {
            loadingDialog.show(getActivity().getFragmentManager(), "");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when no dialog is showing. The reference is cleared even if dismissing throws.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }

    /**
     * onCreate reads the sport type from these arguments, so creating the fragment without them
     * would fail in getArguments().getInt.
     */
    public static SportHistoryFragment newInstance(int sportType) {
        SportHistoryFragment fragment = new SportHistoryFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_SPORT_TYPE, sportType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The views are built here rather than in onCreateView, using the view that onCreateView
     * inflated.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unit choice is read once, so a change made while this fragment is alive is not
        // reflected.
        isDistanceKm = UnitUtil.isDistanceKM();
        sportType = getArguments().getInt(KEY_SPORT_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sport_history, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the composite disposes the loads, the detail checks and the bus subscription.
        if (disposables != null && disposables.size() > 0) {
            disposables.clear();
        }
    }
}
