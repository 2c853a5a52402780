/*
 * Shows the sub-categories of one category as tabs over a ViewPager. onCreate reads the category
 * id and name from the launching intent, builds the pager and tab strip, then requests that
 * category's metadata once. A non-empty reply turns every attribute of every MetaData into an
 * XimaCategoryDetailFragment titled with the attribute's value, then refreshes the pager. An empty
 * reply hides the pager and shows the no-data text. Selecting a page reports its title to
 * Analytics.
 */
package com.normezo.watch.companion.ximalaya;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.ui.view.PagerSlidingTabStrip;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.metadata.Attributes;
import com.ximalaya.ting.android.opensdk.model.metadata.ChildAttributes;
import com.ximalaya.ting.android.opensdk.model.metadata.ChildMetadata;
import com.ximalaya.ting.android.opensdk.model.metadata.MetaData;
import com.ximalaya.ting.android.opensdk.model.metadata.MetaDataList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimaCategoryDetailActivity extends FragmentActivity {
    private static final String TAG = "XimaCategoryDetail";
    private long categoryId;
    private String categoryName;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private boolean requesting = false;
    private DetailPagerAdapter pagerAdapter;
    /**
     * The first non-empty reply is stored; later replies are appended to its list. The adapter
     * checks only whether this is null.
     */
    private MetaDataList metaDataList = null;
    private TextView noDataView;
    /**
     * The pager's pages in tab order. They are rebuilt from scratch on each successful reply.
     */
    private List<XimaCategoryDetailFragment> fragments = new ArrayList<>();
    private String defaultTitle = "";

    private void readIntentExtras(){
        Intent intent = getIntent();
        // Callers must use the extra keys exactly as spelled here. A missing id reads as 0.
        categoryName = intent.getStringExtra("catory_name");
        categoryId = intent.getLongExtra("catory_id",0);
    }

    private void initViews() {
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar_detail);
        actionbar.setTitleText(categoryName);
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip =(PagerSlidingTabStrip) findViewById(R.id.indicator);
        noDataView = (TextView) findViewById(R.id.nodata);
        // Keeps up to seven pages on each side of the current one alive, so switching between
        // nearby tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(7);
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position comes from the pager, whose page count equals fragments.size(), so
                // the lookup stays in range.
                Analytics.event(XimaCategoryDetailActivity.this,"SecondaryCategory",fragments.get(position).getTitle());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(0);

    }

    /**
     * Until the first non-empty reply, metaDataList is null and the pager reports zero pages.
     */
    class DetailPagerAdapter extends FragmentPagerAdapter {
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            if(metaDataList != null && metaDataList.getMetaDatas() != null){

                // Index 0 always exists here because metaDataList is only assigned from replies
                // with at least one entry. This value is only logged; the page count is the number
                // of fragments.
                List<Attributes> firstAttributes = metaDataList.getMetaDatas().get(0).getAttributes();
                Log.d(TAG,"size is "+ (firstAttributes != null ? firstAttributes.size() : 0));
                return fragments.size();
            }else {
                return 0;
            }
        }

        @Override
        public Fragment getItem(int position) {
            if(metaDataList != null && metaDataList.getMetaDatas() != null){

                // A position past the end of the list yields null instead of throwing.
                if(fragments.size() > position){
                    return fragments.get(position);
                }else{
                    return null;
                }
            }else{
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(metaDataList != null && metaDataList.getMetaDatas() != null){
                return fragments.get(position).getTitle();
            }else{
                return getString(R.string.xima_notitle);
            }
        }
    }

    public long getCatoryId(){
        return categoryId;
    }

    private void requestMetaData(){
        if(requesting){
            return;
        }
        requesting = true;
        Map<String,String> requestContent = new HashMap<>();
        // The id is sent as its decimal string, for example 42 becomes "42".
        requestContent.put("category_id","" + categoryId);
        CommonRequest.getMetadataList(requestContent, new IDataCallBack<MetaDataList>() {
            @Override
            public void onSuccess(final MetaDataList metaDataList) {
                Log.e(TAG,"onSuccess "+ (metaDataList != null));
                if(metaDataList != null && metaDataList.getMetaDatas() != null &&metaDataList.getMetaDatas().size() != 0){
                    // Cleared before rebuilding, so the tabs reflect only this reply, even though
                    // metaDataList keeps accumulating.
                    fragments.clear();
                    if(XimaCategoryDetailActivity.this.metaDataList == null){
                        XimaCategoryDetailActivity.this.metaDataList = metaDataList;
                    }else{
                        XimaCategoryDetailActivity.this.metaDataList.getMetaDatas().addAll(metaDataList.getMetaDatas());
                    }
                    List<MetaData> metaList = metaDataList.getMetaDatas();
                    for(MetaData metaData : metaList){
                        Log.d(TAG,"categorydetail MetaData is "+ metaData.getDisplayName() + "---" + metaData.getKind()+"---"+metaList.size());
                        if(metaData.getAttributes() != null && metaData.getAttributes().size() != 0){
                            List<Attributes> attributeList = metaData.getAttributes();
                            Log.d(TAG,"categorydetail MetaData is "+ metaData.getDisplayName() + "---" + metaData.getKind()+ "---" + metaData.getAttributes().size());
                            // One page per attribute, in reply order. For example, two MetaData
                            // entries with 3 and 2 attributes give 5 tabs. MetaData entries with
                            // no attributes add no pages, and the child metadata below is only
                            // logged.
                            for(int i=0;i<attributeList.size();i++){
                                Attributes attributes = attributeList.get(i);
                                XimaCategoryDetailFragment fragment = new XimaCategoryDetailFragment();
                                fragment.setResource(categoryId,attributes);
                                fragment.setTitle(attributes.getAttrValue());
                                fragments.add(fragment);
                                Log.d(TAG,"fragmentsList  size is "+fragments.size());
                                Log.d(TAG,"categorydetail Attributes size is " + attributeList.size());
                                if(attributes.getChildMetadatas() != null && attributes.getChildMetadatas().size() != 0 ){
                                    for(ChildMetadata childMetadata : attributes.getChildMetadatas()){
                                        Log.d(TAG,"categorydetail ChildMetadata is "+ childMetadata.getDisplayName() + "---" + childMetadata.getKind());
                                        if(childMetadata.getAttributes() != null && childMetadata.getAttributes().size() != 0 ){
                                            for(ChildAttributes childAttributes : childMetadata.getAttributes()){
                                                Log.d(TAG,"categorydetail ChildAttributes is "+ childAttributes.getDisplayName() + "---" + childAttributes.getAttrKey() +"---"+childAttributes.getAttrValue());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Without this call the pager would keep reporting the old page count.
                    pagerAdapter.notifyDataSetChanged();
                }else{
                    // Reached for a null or empty reply; the pager is hidden in favour of the
                    // no-data message.
                    noDataView.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                }

                requesting = false;
            }

            @Override
            public void onError(int i, String s) {
                // On failure the screen is left unchanged and only requesting is reset.
                Log.d(TAG,"categories detail request error , reason is " + s);
                requesting = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xima_category_detail);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this,true);
        readIntentExtras();
        initViews();
        // The metadata is requested once per creation and not again on resume.
        requestMetaData();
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
    }
}
