/*
 * Shows a bottom-anchored dialog listing MenuInfo rows and reports the clicked row's id to a
 * MenuClickListener. newInstance stores style, marked index and alignment in arguments, and
 * onCreate reads them back. onCreateView inflates the untitled layout, onActivityCreated wires the
 * list and optional bottom button, and onStart sizes the window. The menu list and listener come
 * from setters; the adapter reads the list at bind time and the listener at click time.
 */
package com.normezo.watch.companion.sport.ui.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.watch.companion.sport.R;

import java.util.List;

public class MenuFragment extends DialogFragment {
    /**
     * Without-bottom style hides the bottom button and uses a half-width window; show-bottom style
     * shows a dismissing button and a full-width window.
     */
    public static final int STYLE_WITHOUT_BOTTOM = 0;
    public static final int STYLE_SHOW_BOTTOM = 1;
    private int style = STYLE_WITHOUT_BOTTOM;
    /**
     * -1 means no marked row; a value of 0 or more marks that position with the current-item icon.
     */
    private int index = -1;
    private List<MenuInfo> menuInfos;
    private TextView bottomView;
    private RecyclerView recyclerView;
    private MenuItemAdapter menuAdapter;
    private MenuClickListener clickListener;
    /**
     * Selects the left-aligned row layout when the adapter creates rows.
     */
    private boolean alignLeft = false;

    private void bindViews(View view) {
        bottomView = (TextView) view.findViewById(R.id.bottom);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The bottom view only closes the dialog; dismissAllowingStateLoss avoids an exception if
        // state is already saved.
        if (style == STYLE_SHOW_BOTTOM) {
            bottomView.setVisibility(View.VISIBLE);
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuFragment.this.dismissAllowingStateLoss();
                }
            });
        } else {
            bottomView.setVisibility(View.GONE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        menuAdapter = new MenuItemAdapter();
        recyclerView.setAdapter(menuAdapter);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        // Dividers use a drawable without padding, one between each pair of rows.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_line_item_without_padding));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    public static MenuFragment newInstance(int style) {
        MenuFragment fragment = new MenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("style", style);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MenuFragment newInstance(int style, int index, boolean alignLeft) {
        MenuFragment fragment = new MenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("style", style);
        bundle.putInt("index", index);
        bundle.putBoolean("align", alignLeft);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() already returns the inflated layout that bindViews
        // looks up.
        bindViews(getView());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            style = bundle.getInt("style", STYLE_WITHOUT_BOTTOM);
            index = bundle.getInt("index", -1);
            alignLeft = bundle.getBoolean("align", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be dropped before the dialog's content is set, hence here during
        // view creation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        //change location & size
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Without-bottom style uses half the display width, e.g. 1080 px gives 540 px.
        if (style == STYLE_WITHOUT_BOTTOM) {
            WindowManager wm = getActivity().getWindowManager();
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            layoutParams.width = (int) (point.x * 0.5);
        } else {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, layoutParams.height);
        }
        window.setAttributes(layoutParams);
    }

    class MenuItemAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((MenuItemViewHolder) holder, position);
        }


        public MenuItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // The layout is fixed when a row is created, so alignLeft has to be set through
            // arguments before the list builds.
            final int layout = alignLeft ? R.layout.menu_item_align_left : R.layout.menu_item;
            return new MenuItemViewHolder(LayoutInflater.from(getContext()).inflate(layout, parent, false));
        }

        public void bindItemViewHolder(MenuItemViewHolder holder, int position) {
            if (menuInfos != null) {
                final MenuInfo info = menuInfos.get(position);
                if (info != null) {
                    // With a marked index only that row shows the fixed current-item icon and a
                    // selected title, and per-item icons are ignored. Otherwise each row shows its
                    // own icon when iconRes is non-zero. INVISIBLE keeps the icon's space so
                    // titles stay aligned.
                    if (index > -1) {
                        //show one icon
                        if (index == position) {
                            holder.iconView.setImageResource(R.drawable.ic_current_menu_item);
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.titleView.setSelected(true);
                        } else {
                            holder.titleView.setSelected(false);
                            holder.iconView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (info.iconRes != 0) {
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.iconView.setImageResource(info.iconRes);
                        } else {
                            holder.iconView.setVisibility(View.INVISIBLE);
                        }
                    }
                    holder.titleView.setText(info.titleRes);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read on click, so one set after rows bind still
                            // receives clicks.
                            if (clickListener != null) {
                                clickListener.onClickMenu(info.id);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of failing.
            return menuInfos != null ? menuInfos.size() : 0;
        }

        class MenuItemViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView iconView;
            TextView titleView;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                iconView = (ImageView) itemView.findViewById(R.id.menu_icon);
                titleView = (TextView) itemView.findViewById(R.id.menu_title);
            }
        }
    }

    /**
     * The adapter is not notified, so the list should be set before the dialog shows.
     */
    public void setMenuInfoList(List<MenuInfo> menuInfos) {
        this.menuInfos = menuInfos;
    }

    public void setMenuClickListener(MenuClickListener menuClickListener) {
        this.clickListener = menuClickListener;
    }

    public interface MenuClickListener {
        void onClickMenu(int id);
    }

    /**
     * The two-argument constructor leaves iconRes at 0, which bindItemViewHolder treats as no
     * icon.
     */
    public static class MenuInfo {
        int id;
        int iconRes;
        int titleRes;

        public MenuInfo(int id, int titleRes) {
            this.id = id;
            this.titleRes = titleRes;
        }

        public MenuInfo(int id, int iconRes, int titleRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }
}
