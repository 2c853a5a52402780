/*
 * Lets the user choose a weather city and returns it to the caller through setResult. Tapping the
 * current-location row returns a ByLBS flag, and a hot-city or search-result tap returns CityName
 * and LocationKey extras; the activity then finishes. Searches run through WeatherManager
 * asynchronously, and the callback moves the screen between the searching hint, the not-found hint
 * and the result list via updateSearchState. isSearching and isInputEmpty are shared by the text
 * watcher, the search callback and both back handlers, which use them to drop late results and to
 * decide whether back leaves search mode or the screen. A location listener is added in onCreate
 * and removed in onDestroy, and a location is requested on every resume.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.location.Location;
import com.normezo.watch.companion.location.LocationListener;
import com.normezo.watch.companion.location.LocationManager;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DensityUtil;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.weather.HotCityView;
import com.normezo.watch.companion.weather.WeatherManager;
import com.normezo.watch.companion.weather.bean.WeatherCity;
import com.normezo.watch.companion.weather.bean.WeatherSearchedCity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class WeatherCityPickActivity extends WeatherBaseActivity {

    private final static String TAG = "Weather-CityPickActivity";

    /**
     * Labels for the hot-city grid; the tapped index is also used to read hotCityKeys, so the two
     * arrays must keep the same length (24) and the same order.
     */
    private static final String[] hotCityNames = new String[]{"北京", "上海", "广州", "深圳", "珠海", "佛山", "南京", "苏州", "杭州", "济南", "青岛", "郑州", "石家庄", "福州", "厦门", "武汉", "长沙", "成都", "重庆", "太原", "沈阳", "南宁", "西安", "天津"};
    /**
     * Location keys matched by index to hotCityNames; on a tap the key gets the "weathercn:"
     * prefix, so position 1 yields "weathercn:101020100".
     */
    private static final String[] hotCityKeys = new String[]{"101010100", "101020100", "101280101", "101280601", "101280701", "101280800", "101190101", "101190401", "101210101", "101120101", "101120201", "101180101", "101090101", "101230101", "101230201", "101200101", "101250101", "101270101", "101040100", "101100101", "101070101", "101300101", "101110101", "101030100"};

    /**
     * Row holder that keeps the text view of the platform's one-line list item layout.
     */
    class SearchResultViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public SearchResultViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * Adapter for search results; it keeps its own list, filled only through setItems, and each
     * row click goes to onSearchResultItemClicked.
     */
    class SearchResultAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {
        private Context context;
        private List<WeatherSearchedCity> items;
        private LayoutInflater inflater;

        public SearchResultAdapter(Context context) {
            this.context = context;
            this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            this.items = new ArrayList<>();
        }

        public SearchResultViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            return new SearchResultViewHolder(itemView);
        }

        /**
         * Restyles the row on every bind (8dp left padding, 14sp, fixed color) and shows the city
         * as "name - affiliation"; the click listener captures this position's city.
         */
        public void bindHolder(@NonNull SearchResultViewHolder holder, int position) {
            final WeatherSearchedCity city = items.get(position);
            holder.titleView.setPadding((int)DensityUtil.dpToPx(context, 8), 0, 0 ,0);
            holder.titleView.setTextSize( TypedValue.COMPLEX_UNIT_SP,14);
            holder.titleView.setText(city.getCityName() + " - " + city.getAffiliation());
            holder.titleView.setTextColor(getResources().getColor(com.normezo.watch.companion.R.color.black90));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSearchResultItemClicked(city);
                }
            });
        }

        /**
         * Copies the given cities into the adapter's own list, and null just empties it; callers
         * must call notifyDataSetChanged afterwards, as both call sites do.
         */
        public void setItems(List<WeatherSearchedCity> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(SearchResultViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    // 当前城市
    private TextView currentLocationView;

    // 搜索
    private EditText searchInput;
    private View searchButton;

    // 搜索结果列表
    private View resultLayout;
    private RecyclerView resultList;
    private SearchResultAdapter resultAdapter;

    // 热门城市
    private HotCityView hotCityView;

    private View nonInputLayout;

    // 城市搜索提示
    private View hintLayout;
    private TextView hintText;
    private View clearButton;

    /**
     * True from the first search until back or the action-bar arrow leaves search mode; while it
     * is true, back returns to the default view instead of closing the screen.
     */
    private boolean isSearching;
    /**
     * Kept by the text watcher; while the field is empty, a search result that arrives late is
     * thrown away.
     */
    private boolean isInputEmpty;
    /**
     * Last state given to updateSearchState by the search code: -1 before any search, then 0
     * searching, 1 results found, 2 nothing found.
     */
    private int searchState = -1;

    /**
     * Switches among three panels: states 0 and 2 reuse the hint panel with different text, 1
     * shows only the result list, and any other value changes nothing.
     */
    private void updateSearchState(int state) {
        switch (state) {
            case 0:
                // 搜索中...
                hintText.setText(R.string.wather_searching);

                nonInputLayout.setVisibility(View.GONE);
                hintLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                break;
            case 1:
                // 找到数据
                nonInputLayout.setVisibility(View.GONE);
                hintLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                // 没找到数据
                hintText.setText(R.string.city_is_not_found);

                nonInputLayout.setVisibility(View.GONE);
                hintLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * A null city, or one whose location key is empty, is ignored and the screen stays open.
     */
    private void onSearchResultItemClicked(WeatherSearchedCity city) {
        Log.d(TAG, "OnSearchResultItemClicked : " + city);
        if (city == null) {
            return;
        }

        String locationKey = city.getCityInfo().getLocationKey();
        if (!TextUtils.isEmpty(locationKey)) {
            pickCity(city.getCityName(), locationKey);
        }
    }

    /**
     * Hands the choice back as the CityName and LocationKey extras with RESULT_OK and closes the
     * screen; the WeatherCity object here only feeds the log line.
     */
    private void pickCity(String cityName, String locationKey) {
        WeatherCity city = new WeatherCity();
        city.setCityName(cityName);
        city.setLocationKey(locationKey);

        Log.d(TAG, "Pick City Success : " + city);

        Intent intent = new Intent();
        intent.putExtra("CityName", city.getCityName());
        intent.putExtra("LocationKey", city.getLocationKey());

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Must run after setContentView; hotCityView stays null when Config.isOversea() is true,
     * because the hot-city block is hidden in that case.
     */
    private void initViews() {
        currentLocationView = findViewById(R.id.weather_current_location);
        currentLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickCityByLbs();
            }
        });

        searchInput = findViewById(R.id.weather_city_search_input);
        searchButton = findViewById(R.id.weather_city_search);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "AfterTextChanged : " + editable);

                // Non-empty text enables the search button and shows the clear button.
                if (!TextUtils.isEmpty(editable.toString())) {
                    isInputEmpty = false;

                    searchButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    isInputEmpty = true;

                    searchButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);

                    // Clearing the field during a search blanks whichever panel is visible but
                    // keeps search mode; only back or the arrow restores the default view.
                    if(isSearching) {
                        if (hintLayout.getVisibility() == View.VISIBLE) {
                            hintText.setText("");
                        } else if (resultLayout.getVisibility() == View.VISIBLE) {
                            resultAdapter.setItems(null);
                            resultAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the IME action unconsumed, so the keyboard's default
                // handling still runs after the search starts.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onWeatherCitySearch(searchInput);
                }
                return false;
            }
        });
        // Stays disabled until the watcher sees text.
        searchButton.setEnabled(false);

        // 非搜索状态下的其他内容
        nonInputLayout = findViewById(R.id.weather_city_non_input_layout);

        // 搜索结果
        resultLayout = findViewById(R.id.weather_city_search_result_layout);
        resultList = findViewById(R.id.weather_city_search_result_list);
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(WeatherCityPickActivity.this));
        // Passing RecyclerView.HORIZONTAL makes the divider draw horizontal lines under each row
        // (see onDraw), with the gap set by the drawable's intrinsic height.
        RecyclerView.ItemDecoration dividerDecoration = new BlackListRecyclerViewDivider(this, RecyclerView.HORIZONTAL,R.drawable.divider_width_match_parent);
        resultList.addItemDecoration(dividerDecoration);
        resultAdapter = new SearchResultAdapter(WeatherCityPickActivity.this);
        resultList.setAdapter(resultAdapter);

        // 热门城市
        if (Config.isOversea()) {
            findViewById(R.id.hot_city_view).setVisibility(View.GONE);
        } else {
            hotCityView = findViewById(R.id.weather_city_hot_layout);
            hotCityView.setCitys(hotCityNames);
            hotCityView.setOnItemClickListener(new HotCityView.onItemClickListener() {
                @Override
                public void onItemClick(String name, int position) {
                    // position indexes hotCityKeys, so the name and the key come from the same
                    // slot.
                    pickCity(name,"weathercn:" + hotCityKeys[position]);
                }
            });
        }

        // 提示
        hintLayout = findViewById(R.id.weather_city_search_hint_layout);
        hintText = findViewById(R.id.weather_city_search_hint);
        clearButton = findViewById(R.id.weather_city_search_clear);
    }

    @Override
    protected void onRefreshCurrentWeatherCity(TextView textView, @NonNull WeatherCity city, boolean fromLbs) {
        textView.setText(city.getCityName());
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weather_result_icon_location, 0, 0, 0);
    }

    @Override
    protected boolean refreshCurrentWeatherCity(Context context, TextView textView) {
        return refreshCurrentWeatherCityLbs(context, textView);
    }

    /**
     * The text watcher also hides the clear button once the field becomes empty.
     */
    public void onWeatherCityClear(View view) {
        clearButton.setVisibility(View.GONE);
        searchInput.setText("");
    }

    /**
     * The View argument is not read; the IME search action passes the input field. Empty input
     * does nothing; otherwise the screen enters search mode, shows the searching hint and waits
     * for the callback to pick state 1 or 2 from the result count.
     */
    public void onWeatherCitySearch(View view) {
        String input = searchInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            return;
        }

        clearButton.setVisibility(View.VISIBLE);
        searchState = 0;
        isSearching = true;
        updateSearchState(0);
        WeatherManager.getManager(this).searchCityASync(input,
            new Consumer<List<WeatherSearchedCity>>() {
                @Override
                public void accept(List<WeatherSearchedCity> items) {
                    // If the field was cleared while the request was in flight, the results are
                    // dropped and the panels stay as they are.
                    if (isInputEmpty) {
                        return;
                    }

                    if (items.size() > 0) {
                        searchState = 1;
                    } else {
                        searchState = 2;
                    }
                    updateSearchState(searchState);
                    resultAdapter.setItems(items);
                    resultAdapter.notifyDataSetChanged();
                }
            }
        );
    }

    /**
     * Returns only a ByLBS flag with RESULT_OK and no city extras.
     */
    private void pickCityByLbs() {
        Log.d(TAG, "Pick City By LBS!!");

        Intent intent = new Intent();
        intent.putExtra("ByLBS", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Acts only when isSearching is already false, so callers clear the flag first; emptying the
     * text then fires the watcher, which skips its search branch.
     */
    private void resetSearch() {
        if (!isSearching) {
            hintLayout.setVisibility(View.GONE);
            nonInputLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            searchInput.setText("");
        }
    }

    /**
     * The first back press in search mode restores the default view; the next one closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (isSearching) {
            isSearching = false;
            resetSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather_city_pick);

        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        ActionbarLayout actionbarLayout = findViewById(R.id.actionbar);
        actionbarLayout.setTitleText(getString(R.string.weather_city_pick));
        // Same rule as onBackPressed, except that leaving the screen calls finish directly.
        actionbarLayout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSearching) {
                    isSearching = false;
                    resetSearch();
                } else {
                    finish();
                }
            }
        });

        initViews();

        // Runs after initViews so that currentLocationView is set.
        refreshCurrentWeatherCity(this, currentLocationView);

        // Registered once here and removed in onDestroy; each onResume asks for a fresh location.
        LocationManager.getManager(this).addLocationListener(locationListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Analytics.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.startSession(this);
        LocationManager.getManager(this).requestLocation();
    }

    @Override
    protected void onDestroy() {
        LocationManager.getManager(this).removeLocationListener(locationListener);

        super.onDestroy();
    }

    @Override
    protected String tag() {
        return TAG;
    }

    /**
     * Error 2 brings up the permission tip; a received location dismisses the tip and refreshes
     * the current-city label with that location.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationError(int errorCode) {
            // 2: location permission is missing
            if (errorCode == 2) {
                showLBSPermissionTipDialog(WeatherCityPickActivity.this);
            }
        }

        @Override
        public void onLocationReceived(@NonNull Location location) {
            dismissLBSPermissionTipDialog();

            refreshCurrentWeatherCityLbs(WeatherCityPickActivity.this, currentLocationView, location);
        }
    };

    /**
     * Divider for the search list; with a drawable, a paint or both, it reserves dividerSize
     * pixels below every item and draws the line in that gap.
     */
    public class BlackListRecyclerViewDivider extends RecyclerView.ItemDecoration {
        private Paint paint;
        private Drawable drawable;

        private int dividerSize = 1;

        private int orientation;
        private static final int HORIZONTAL_LIST = RecyclerView.HORIZONTAL;
        private static final int VERTICAL_LIST = RecyclerView.VERTICAL;

        private final int[] attrs = new int[]{android.R.attr.listDivider};

        /**
         * Only RecyclerView.VERTICAL or HORIZONTAL is accepted, and the drawable defaults to the
         * theme's listDivider.
         */
        public BlackListRecyclerViewDivider(Context context , int orientation){
            if (orientation != VERTICAL_LIST && orientation != HORIZONTAL_LIST){
                throw new IllegalArgumentException("请输入正确的参数！");
            }
            this.orientation = orientation;
            final TypedArray a = context.obtainStyledAttributes(attrs);
            drawable = a.getDrawable(0);
            a.recycle();
        }

        /**
         * Replaces the theme drawable and uses its intrinsic height as the gap; a 2px-high
         * drawable gives a 2px gap.
         */
        public BlackListRecyclerViewDivider(Context context,int orientation,int drawableId){
            this(context,orientation);
            drawable = ContextCompat.getDrawable(context,drawableId);
            dividerSize = drawable.getIntrinsicHeight();
        }

        /**
         * Keeps the theme drawable and adds a solid paint, so both are drawn into the same gap.
         */
        public BlackListRecyclerViewDivider(Context context,int orientation,int dividerSize,int dividerColor){
            this(context,orientation);
            this.dividerSize = dividerSize;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(dividerColor);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, 0, dividerSize);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            if (orientation == VERTICAL_LIST){
                drawHorizontal(c, parent);
            }else {
                drawVertical(c, parent);
            }

        }

        /**
         * Draws a full-width line under each child, starting at its bottom margin edge; a child
         * ending at 120 with no margin and dividerSize 2 gets a line from 120 to 122.
         */
        private void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + layoutParams.bottomMargin;
                final int bottom = top + dividerSize;
                // The first child also gets a line at the very top of the list, from 0 to
                // dividerSize.
                if (i == 0) {
                    drawable.setBounds(left, 0, right, dividerSize);
                    drawable.draw(c);
                    if(paint != null)
                    c.drawRect(left, top, right, bottom, paint);
                }

                if (drawable != null) {
                    drawable.setBounds(left, top, right, bottom);
                    drawable.draw(c);
                }

                if (paint != null)
                    c.drawRect(left, top, right, bottom, paint);
            }
        }

        /**
         * Draws a bar to the right of every child except the last, between the list's top and
         * bottom padding.
         */
        private void drawHorizontal(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                if(i != (childSize - 1)) {
                    final View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int left = child.getRight() + layoutParams.rightMargin;
                    final int right = left + dividerSize;
                    if (drawable != null) {
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(c);
                    }

                    if (paint != null)
                        c.drawRect(left, top, right, bottom, paint);
                }
            }
        }
    }
}
