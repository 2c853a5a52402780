/*
 * Shows the audio category list as a two-column grid and remembers the names of the categories it
 * received. Every time the activity resumes it calls CommonRequest.getCategories; a reply that is
 * non-null and non-empty is kept, filtered against excludedNames, handed to CategoryAdapter and
 * written to the "categories" preferences as id-to-name pairs. The requesting flag stops a second
 * request from starting while one is in flight. Tapping the search field opens
 * XimalayaSearchingActivity instead of editing text. MyDecoration is a divider decoration that
 * draws a line after every sixth visible child.
 */
package com.normezo.watch.companion.ximalaya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.util.List;

public class XimaCategoryActivity extends Activity{
    private RecyclerView recyclerView;
    /**
     * The first good reply is stored as is; later replies replace the contents of its category
     * list rather than the reference.
     */
    private CategoryList categoryList = null;
    private CategoryAdapter adapter;
    private static final String TAG = "XimaCategory";

    /**
     * The list the adapter displays. It is the same list object as categoryList's categories, so
     * clearing and refilling that list in a later reply also refreshes what the adapter shows.
     */
    private List<Category> categories;
    /**
     * Set before the request and cleared in both onSuccess and onError, so a failed call does not
     * block later requests.
     */
    private boolean requesting = false;

    private EditText searchEdit;

    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.categories_recycleview);
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar_title);
        actionbar.setTitleText(getString(R.string.widget_ximalaya));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchEdit  = (EditText) findViewById(R.id.categories_research);
        // Without focus the field never brings up the keyboard, and a tap reaches the click
        // listener below.
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(XimaCategoryActivity.this,XimalayaSearchingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Keys are the category id as a decimal string, for example id 3 gives key "3". A repeated id
     * overwrites the earlier name. Keys from earlier saves that are missing from this list are
     * left in place. commit() writes synchronously on the calling thread.
     */
    private void saveCategories(List<Category> categories){
        SharedPreferences preferences = getSharedPreferences("categories", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for(Category category : categories){
            Log.d(TAG, "categories id  " + category.getId() + "categories name " + category.getCategoryName());
            editor.putString(String.valueOf(category.getId()),category.getCategoryName());
        }
        editor.commit();
    }

    public static String[] excludedNames={"3D体验馆","脱口秀","英语","小语种","百家讲坛","名校公开课","诗歌","其他"};

    /**
     * Exact, case-sensitive match against excludedNames. A null name is never excluded.
     */
    private boolean isExcludedName(String categoryName){
        if(categoryName != null){
            for(String name : excludedNames){
                if(name.equals(categoryName)){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns at once if a request is still pending, so the repeated calls from onResume do not
     * stack.
     */
    private void requestCategories(){
        if(requesting){
            return;
        }
        requesting = true;

        CommonRequest.getCategories(null, new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(final CategoryList categoryList) {
                Log.e(TAG,"onSuccess "+ (categoryList != null));
                // A null reply, a null list or an empty list leaves the current grid untouched,
                // but requesting is still reset below.
                if(categoryList != null && categoryList.getCategories() != null &&categoryList.getCategories().size() != 0){
                    if(XimaCategoryActivity.this.categoryList == null){
                        XimaCategoryActivity.this.categoryList = categoryList;
                    }else{
                        XimaCategoryActivity.this.categoryList.getCategories().clear();
                        XimaCategoryActivity.this.categoryList.getCategories().addAll(categoryList.getCategories());
                    }
                    // A null adapter means this is the first good reply: set up the grid once with
                    // two columns and a divider. Later replies only filter and notify.
                    if(adapter == null){
                        categories = categoryList.getCategories();
                        removeExcludedCategories();
                        adapter = new CategoryAdapter(XimaCategoryActivity.this, categories);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(XimaCategoryActivity.this,2);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                        recyclerView.setAdapter(adapter);
                        recyclerView.addItemDecoration(new DividerItemDecoration(XimaCategoryActivity.this,DividerItemDecoration.VERTICAL));
                    }else{
                        removeExcludedCategories();
                        adapter.notifyDataSetChanged();
                    }
                    // On the first reply this is the same list that was just filtered, so excluded
                    // names are not saved. On later replies it is the reply's own list, which was
                    // copied but not filtered.
                    List<Category> receivedCategories = categoryList.getCategories();
                    for(Category category : receivedCategories){
                        Log.d(TAG,"edittext result is "+category.toString());
                    }
                    saveCategories(receivedCategories);
                }

                requesting = false;
            }

            @Override
            public void onError(int i, String s) {
                Log.d("XimaCategoryActivity","categories request error , reason is " + s);
                requesting = false;
            }
        });
    }

    /**
     * Removes matches in place. The i-- after each removal revisits the slot that the next element
     * shifted into. For example, if entries 1 and 2 are both excluded, removing entry 1 moves the
     * second one to index 1, and i-- lets the loop check index 1 again.
     */
    private void removeExcludedCategories(){
        if(categories != null && categories.size() != 0){
            for(int i=0;i<categories.size();i++){
                String name = categories.get(i).getCategoryName();
                if(isExcludedName(name)){
                    categories.remove(i);
                    i--;
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xima_category_layout);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this,true);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The categories are fetched on every return to the screen, not only on creation.
        requestCategories();
    }






    /**
     * Draws a divider drawable between items, either as horizontal lines in a vertical list or as
     * vertical lines in a horizontal list.
     */
    public static class MyDecoration extends RecyclerView.ItemDecoration {
        public static final int[] ATRRS = new int[]{android.R.attr.gridViewStyle};
        public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
        public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;
        private Drawable divider;
        private int orientation;
        private Context context;
        /**
         * The divider drawable comes from R.drawable.divider. The styled attributes are obtained
         * and recycled without being read.
         */
        public MyDecoration(Context context,int orientation){
            this.context = context;
            final TypedArray a = context.obtainStyledAttributes(ATRRS);
            divider = this.context.getResources().getDrawable(R.drawable.divider);
            a.recycle();
            setOrientation(orientation);
        }

        /**
         * Only LinearLayoutManager.HORIZONTAL or VERTICAL is accepted; any other value throws
         * IllegalArgumentException.
         */
        public void setOrientation(int orientation) {
            if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
                throw new IllegalArgumentException("invalid orientation");
            }
            this.orientation = orientation;
        }
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (orientation == HORIZONTAL_LIST) {
                drawVerticalLine(c, parent, state);
            }else {
                drawHorizontalLine(c, parent, state);
            }
        }
        /**
         * The line spans the parent's width inside its padding and starts just below the child's
         * bottom margin. Children are counted by attached-view index, not adapter position. With
         * 13 visible children, lines are drawn after the children at indices 5 and 11.
         */
        public void drawHorizontalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if((i+1)%6==0){
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                            .getLayoutParams();
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                    Log.d("wnw", left+" " +top+" "+right+"   "+bottom+" "+i);

                }
            }
        }

        /**
         * Mirrors drawHorizontalLine on the other axis: the line runs the parent's padded height
         * and starts to the right of every sixth visible child's right margin.
         */
        public void drawVerticalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if((i+1)%6==0) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                            .getLayoutParams();
                    final int left = child.getRight() + params.rightMargin;
                    final int right = left + divider.getIntrinsicWidth();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }
        /**
         * Every item gets this offset, not only every sixth. A horizontal list reserves the
         * divider's height below each item, and a vertical list reserves its width to the right of
         * each item.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (orientation == HORIZONTAL_LIST) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }
    }
}
