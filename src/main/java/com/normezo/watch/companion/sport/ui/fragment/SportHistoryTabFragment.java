/*
 * Shows sport history as tabs: an "all" tab first, then one tab for each sport type that has
 * stored data, or an empty view when there is no latest summary. Once the view exists, two queued
 * main-thread posts pass before views are bound, the first load starts and an event-bus
 * subscription is opened. Each SportHistoryUpdatedEvent cancels any running load and starts a new
 * one. A load's result replaces three parallel tab lists that the pager adapter reads, then posts
 * a SportHistoryRefreshUIEvent. Both subscriptions are disposed when the view or the fragment is
 * destroyed.
 */
package com.normezo.watch.companion.sport.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.event.SportHistoryRefreshUIEvent;
import com.normezo.watch.companion.sport.event.SportHistoryUpdatedEvent;
import com.normezo.watch.companion.sport.helper.SportDataHelper;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SportHistoryTabFragment extends Fragment {
	public static final String TAG = "RunningTabFragment";

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;

	private View emptyView;
	private View dataView;

	/**
	 * These three lists are parallel: index i of each describes the same tab. applyTabPages
	 * refills them together, and the adapter reads them directly.
	 */
	private List<Fragment> tabFragments = new ArrayList<>();
	private List<String> tabTitles = new ArrayList<>();
	private List<Integer> tabTypes = new ArrayList<>();

	/**
	 * Kept so that a reload or teardown can cancel the bus subscription or the load in progress.
	 */
	private Disposable updateSubscription;
	private Disposable loadDisposable;

	/**
	 * Every bus event reaches this consumer, but only SportHistoryUpdatedEvent reloads. The old
	 * load is disposed first so that a stale result cannot land after a newer one.
	 */
	private void subscribeToUpdates() {
		updateSubscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
			@Override
			public void accept(@NonNull Object event) {
				if (event instanceof SportHistoryUpdatedEvent) {
					disposeLoad();
					loadTabs();
				}
			}
		});
	}

	/**
	 * This walks TabLayout's own child views and casts them, so position must be a current tab
	 * index.
	 */
	private void setTabBold(int position, boolean bold) {
		// The tab title text view is the second child of each tab view
		ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
		ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(position);
		TextView title = (TextView) tabView.getChildAt(1);
		title.getPaint().setFakeBoldText(bold);
	}

	/**
	 * emptyView is not bound here; showEmptyView inflates it lazily from a ViewStub.
	 */
	private void bindViews(View view) {
		tabLayout = (TabLayout) view.findViewById(R.id.tl_running_history);
		viewPager = (ViewPager) view.findViewById(R.id.vp_running_history);
		dataView = view.findViewById(R.id.sport_history_data_view);
	}

	private void loadTabs() {
		// The query runs on the io scheduler and yields true when there is no latest summary.
		// doOnNext turns true into an exception, so an empty history goes to the error consumer
		// (empty view) and map only ever sees false.
		loadDisposable = Observable.fromCallable(new Callable<Boolean>() {

			private Boolean queryEmpty() {
				return SportSummaryManager.getManager().getLatest() == null;
			}

			@Override
			public Boolean call() {
				return queryEmpty();
			}
		})
		.doOnNext(new Consumer<Boolean>() {
			private void checkNotEmpty(@NonNull Boolean isEmpty) {
				if (isEmpty) {
					throw new IllegalStateException("NoSportHistoryData");
				}
			}

			@Override
			public void accept(@NonNull Boolean isEmpty) {
				checkNotEmpty(isEmpty);
			}
		})
		.map(new Function<Boolean, TabPageData>() {

			// The "all" tab always comes first with type 0, followed by types with data in
			// SportType.values() order. For example, if two types a and b have data, the tabs are
			// types [0, a, b].
			private TabPageData buildTabPages(@NonNull Boolean isEmpty) {
				TabPageData tabPageData = new TabPageData();

				tabPageData.fragments.add(SportHistoryFragment.newInstance(0));
				tabPageData.titles.add(getString(R.string.sports_type_all));
				tabPageData.types.add(0);

				for (SportType sportType : SportType.values()) {
					if (SportSummaryManager.getManager().hasDataByType(sportType.type())) {
						tabPageData.fragments.add(SportHistoryFragment.newInstance(sportType.type()));
						tabPageData.titles.add(getString(sportType.getNameRes()));
						tabPageData.types.add(sportType.type());
					}
				}
				Log.d(TAG, "Prepare Fragments : " + tabPageData);
				return tabPageData;
			}

			@Override
			public TabPageData apply(@NonNull Boolean isEmpty) {
				return buildTabPages(isEmpty);
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Consumer<TabPageData>() {

			private void applyTabPages(@NonNull TabPageData tabPageData) {
				// Cached statistics are cleared before the new tabs are shown.
				SportDataHelper.clearCachedStat();

				tabTypes.clear();
				tabTypes.addAll(tabPageData.types);

				tabTitles.clear();
				tabTitles.addAll(tabPageData.titles);

				tabFragments.clear();
				tabFragments.addAll(tabPageData.fragments);

				// The first load creates the adapter. Later loads only notify it, and
				// getItemPosition then decides which existing pages survive.
				if (pagerAdapter == null) {
					setupPager();
				} else {
					pagerAdapter.notifyDataSetChanged();
				}

				// Setting the limit to the tab count keeps every created page alive; with three
				// tabs the limit is 3.
				viewPager.setOffscreenPageLimit(tabFragments.size());

				showDataView();

				RxBus.get().post(new SportHistoryRefreshUIEvent());
			}

			@Override
			public void accept(@NonNull TabPageData tabPageData) {
				applyTabPages(tabPageData);
			}
		}, new Consumer<Throwable>() {

			// Any failure lands here, including the no-data exception thrown in doOnNext.
			private void handleLoadError(@NonNull Throwable throwable) {
				throwable.printStackTrace();
				showEmptyView();
			}

			@Override
			public void accept(@NonNull Throwable throwable) {
				handleLoadError(throwable);
			}
		});
	}

	private void setupPager() {
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return tabFragments.get(position);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return tabTitles.get(position);
			}

			@Override
			public int getCount() {
				return tabFragments.size();
			}

			// FragmentPagerAdapter tags fragments by this id and reuses an already added fragment
			// with the same tag instead of calling getItem. So after a reload, a type that is
			// still present keeps its old fragment.
			@Override
			public long getItemId(int position) {
				return tabTypes.get(position);
			}

			// Each page's sportType is looked up in the new tabTypes. A type that has gone returns
			// POSITION_NONE and its page is removed; any other page moves to its new index. The
			// cast assumes every page is a SportHistoryFragment.
			@Override
			public int getItemPosition(Object object) {
				SportHistoryFragment fragment = (SportHistoryFragment) object;
				int position = tabTypes.indexOf(fragment.sportType);
				return position == -1 ? POSITION_NONE : position;
			}
		};

		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// Bolds the newly selected title and unbolds the one left behind.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				setTabBold(tab.getPosition(), true);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				setTabBold(tab.getPosition(), false);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * The stub is inflated only once; after that emptyView is non-null and is just shown. If the
	 * fragment has no view, nothing is inflated. dataView must already be bound, which bindViews
	 * does before the first load.
	 */
	private void showEmptyView() {
		View view = getView();
		if (emptyView == null && view != null) {
			ViewStub viewStub = (ViewStub) view.findViewById(R.id.sport_history_empty);
			viewStub.inflate();
			emptyView = view.findViewById(R.id.sport_history_empty_view);
		}

		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}

		dataView.setVisibility(View.GONE);
	}

	private void showDataView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}

		dataView.setVisibility(View.VISIBLE);
	}

	/**
	 * Nulling the field makes repeated calls no-ops.
	 */
	private void disposeLoad() {
		if (loadDisposable != null) {
			loadDisposable.dispose();
			loadDisposable = null;
		}
	}

	private void disposeUpdates() {
		if (updateSubscription != null) {
			updateSubscription.dispose();
			updateSubscription = null;
		}
	}

	/**
	 * The view.post plus Handler.post delay binding until later main-loop passes. The identity
	 * check skips the work if the view was destroyed or replaced in between.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final View view = getView();
		view.post(new Runnable() {
			@Override
			public void run() {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (getView() != view) {
							return;
						}
						bindViews(view);
						loadTabs();
						subscribeToUpdates();
					}
				});
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sport_history_tabs, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		disposeUpdates();
		disposeLoad();
		// Clearing the adapter makes the next view build a fresh one for its new ViewPager instead
		// of notifying one tied to the old pager.
		pagerAdapter = null;
	}

	/**
	 * This disposes again; the dispose methods tolerate repeats because they null their fields.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		disposeUpdates();
		disposeLoad();
	}

	/**
	 * Carries the parallel lists from the background map step to the main-thread consumer.
	 * toString gives the fragment count, the titles and the types for the log.
	 */
	static class TabPageData {
		private List<Fragment> fragments = new ArrayList<>();
		private List<String> titles = new ArrayList<>();
		private List<Integer> types = new ArrayList<>();

		private TabPageData() {
		}

		@Override
		public String toString() {
			return fragments.size() + ", " + titles + ", " + types;
		}
	}
}
