/*
 * Shows a list of help topics, each a title with a web address, and opens the chosen one in
 * WebActivity. One entry with a marker value instead of an address goes to a separate support
 * screen. loadItems builds the list by region from Config and Cloud. setupViews must run after it,
 * because the adapter and the click handler both read that same items list by position.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.normezo.watch.companion.PlayFlavor;
import com.normezo.watch.companion.R;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.settings.WebActivity;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {

    private RecyclerView recyclerView;

    /**
     * Filled once by loadItems. The adapter shows this list, and the click handler indexes it with
     * the adapter position, so both must refer to the same list.
     */
    private List<HelpItem> items;

    class HelpItem {
        String title;
        String url;

        public HelpItem(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    private void loadItems() {
        items = new ArrayList<>();
        // Overseas builds get two entries and other builds get four. The first overseas url is a
        // literal marker checked in the click handler, not a web address.
        if (Config.isOversea()) {
            items.add(new HelpItem(getString(R.string.device_name_oversea), "Zendesk"));
            items.add(new HelpItem(getString(R.string.device_name_everest_all), Cloud.urlEverestOverseaHelp()));
        } else {
            items.add(new HelpItem(getString(R.string.device_name), Cloud.urlHuangheHelp()));
            items.add(new HelpItem(getString(R.string.device_name_everest), Cloud.urlEverestHelp()));
            items.add(new HelpItem(getString(com.normezo.watch.hmwatchmanager.R.string.help_item_amazfit_app),
                    Cloud.urlAppHelp()));
            items.add(new HelpItem(getString(com.normezo.watch.hmwatchmanager.R.string.help_item_common_problem),
                    Cloud.urlCommonHelp()));
        }
    }

    /**
     * BaseQuickAdapter calls convert for each row it binds. Binding sets only the title text,
     * since the url is read only on click.
     */
    class HelpAdapter extends BaseQuickAdapter<HelpItem, BaseViewHolder> {

        public HelpAdapter(int layoutResId, @Nullable List<HelpItem> data) {
            super(layoutResId, data);
        }

        protected void bindTitle(BaseViewHolder holder, HelpItem model) {
            holder.setText(com.normezo.watch.hmwatchmanager.R.id.item_text, model.title);
        }

        @Override
        protected void convert(BaseViewHolder holder, HelpItem data) {
            bindTitle(holder, data);
        }
    }

    private void setupViews() {
        ActionbarLayout actionbarLayout = (ActionbarLayout) findViewById(com.normezo.watch.hmwatchmanager.R.id.actionbar);
        actionbarLayout.setTitleText(getString(com.normezo.watch.hmwatchmanager.R.string.user_helper));
        actionbarLayout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(com.normezo.watch.hmwatchmanager.R.id.recycler_view);
        // Fixed size lets RecyclerView skip measuring itself again when its contents change; the
        // list is not changed after setup here.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_line_item_without_padding));
        recyclerView.addItemDecoration(divider);
        HelpAdapter adapter = new HelpAdapter(com.normezo.watch.hmwatchmanager.R.layout.list_item_help, items);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HelpItem item = items.get(position);
                // The marker entry goes to the flavour-specific support screen instead of the web
                // view.
                if ("Zendesk".equals(item.url)) {
                    PlayFlavor.toZendeskSupport(HelpActivity.this);
                } else {
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    // WebActivity receives the title and address as the "webtitle" and "url"
                    // extras. SINGLE_TOP reuses an instance already at the top of the task instead
                    // of stacking another.
                    intent.putExtra("webtitle", item.title);
                    intent.putExtra("url", item.url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.normezo.watch.hmwatchmanager.R.layout.activity_help);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        // Order matters: items must exist before setupViews passes them to the adapter.
        loadItems();
        setupViews();
    }
}
