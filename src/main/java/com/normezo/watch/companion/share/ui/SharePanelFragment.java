/*
 * Bottom-anchored, full-width dialog that shows a grid of share targets and reports the chosen
 * target's type to a listener. onCreateView inflates the layout. Once the activity exists,
 * initView loads the list from the ShareHelper singleton, picking the oversea or normal list
 * according to Config, and wires the item and cancel clicks. Every tap ends by dismissing the
 * dialog, and onDestroy destroys the helper.
 */
package com.normezo.watch.companion.share.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.companion.R;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.share.ShareHelper;
import com.normezo.watch.companion.share.model.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class SharePanelFragment extends DialogFragment {
    private GridView gridView;

    /**
     * Handed to ShareHelper only inside loadShareItems, so setShowDeleteItem must be called before
     * onActivityCreated to change the list.
     */
    private boolean showDeleteItem = true; //是否显示删除的那个分享目标

    /**分享列表*/
    private List<ShareItem> shareItems = new ArrayList<>();

    private ShareItemAdapter adapter;
    private ShareListener shareListener; //监听器

    /**
     * Pushes the flag into the helper before fetching, so the returned list reflects it.
     * shareItems is replaced before the adapter is built, and the adapter reads that field on
     * every count and lookup.
     */
    private void loadShareItems() {
        ShareHelper helper = ShareHelper.getInstance(getActivity());
        helper.setShowDeleteItem(showDeleteItem);
        if (Config.isOversea()) {
            shareItems = helper.getOverseaShareItemList();
        } else {
            shareItems = helper.getNormalShareItemList();
        }
        adapter = new ShareItemAdapter();
    }

    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.grid_view);

        loadShareItems();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes shareItems directly. An enabled item forwards its type to the
                // listener when one is set, and a disabled item shows the uninstalled-client
                // toast. Either way the dialog closes.
                ShareItem shareItem = adapter.getShareItem(i);
                if (shareItem.enable) {
                    if (shareListener != null) {
                        shareListener.share(shareItem.type);
                    }
                } else {
                    showToast(getString(R.string.share_uninstall_client));
                }
                dismiss();
            }
        });
        view.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public boolean isShowDeleteItem() {
        return showDeleteItem;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout that onCreateView inflated, because this callback runs
        // after it.
        initView(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_panel, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareHelper.getInstance(null).destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set in onStart, when the dialog's window exists. BOTTOM gravity
        // with MATCH_PARENT width stretches the panel across the bottom edge.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM; //底部
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // ColorDrawable takes ARGB; 0x000000 has a zero alpha byte, so the window background is
        // fully transparent.
        ColorDrawable colorDrawable = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(colorDrawable);
    }

    public void setShowDeleteItem(boolean showDeleteItem) {
        this.showDeleteItem = showDeleteItem;
    }


    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    /**
     * Receives the ShareItem.type of the tapped enabled item.
     */
    public interface ShareListener {
        void share(int type);
    }

    /**
     * Reads the outer shareItems field rather than holding a copy, so it always shows the list
     * last assigned by loadShareItems.
     */
    class ShareItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        ShareItemAdapter() {
            this.inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getShareItem(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public ShareItem getShareItem(int position) {
            return shareItems.get(position);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means there is no recycled row, so one is inflated and its ViewHolder is
            // stored as the tag. Recycled rows reuse that tag and skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_share_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.bind(getShareItem(i));
            return view;
        }
    }

    /**
     * Caches one row's icon and label; bind copies item.enable onto the icon's enabled state.
     */
    class ViewHolder {
        ImageView icon;
        TextView label;

        public ViewHolder(View root) {
            this.icon = (ImageView) root.findViewById(R.id.icon);
            this.label = (TextView) root.findViewById(R.id.label);
        }

        public void bind(ShareItem item) {
            icon.setImageResource(item.iconResID);
            label.setText(item.nameResID);
            icon.setEnabled(item.enable);
        }
    }
}
