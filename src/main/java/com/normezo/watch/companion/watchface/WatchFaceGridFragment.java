/*
 * Shows one device's stored watch faces in a grid backed by WatchFaceAdapter and lets the user
 * select several and delete them after confirming. onActivityCreated reads the "deviceId"
 * argument, binds the views and adapter, subscribes to RxBus for WatchFaceArrivingEvent, and then
 * fills the grid. Edit mode swaps the background-setting row for the delete area, and the
 * selection count is shown in the host WatchFaceActivity's title. The bus subscription and the
 * background-load disposable live from onActivityCreated until onDestroy releases them.
 */
package com.normezo.watch.companion.watchface;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.normezo.midong.webview.R;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.WatchFaceArrivingEvent;
import com.normezo.watch.companion.userinfo.AvatarSettingFragment;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.util.WatchFaceComparator;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

public class WatchFaceGridFragment extends Fragment {

    /**
     * Static, so all instances share it: only the first onActivityCreated after the class loads
     * fills the grid through Rx.io, and every later one loads on the calling thread.
     */
    private static boolean firstLoad = true;

    private GridView gridView;

    private Disposable busSubscription;
    /**
     * Kept so onDestroy can dispose the background load if the fragment goes away first.
     */
    private Disposable loadDisposable;
    private WatchFaceAdapter adapter;

    private TextView deleteButton;
    private View loadBgView;
    private View loadBg;
    private View deleteArea;

    private String deviceId;

    private AlertDialogFragment wfBgDialog;

    /**
     * Queries the stored faces for deviceId and sorts them with WatchFaceComparator. When none are
     * stored, it uses the one-item list from getDefault instead, so the grid still shows a face
     * for a device that has not synced yet.
     */
    @NonNull
    private List<WatchFace> loadWatchFaces() {
        List<WatchFace> watchFaces = WatchFaceManager.getManager().getAll(deviceId);
        if (watchFaces.isEmpty()) {
            watchFaces = WatchFaceManager.getManager().getDefault(getActivity(), deviceId);
        }
        Collections.sort(watchFaces, new WatchFaceComparator());
        return watchFaces;
    }

    /**
     * Confirm deletes the adapter's selected items and then leaves edit mode; cancel only closes
     * the dialog. dismissAllowingStateLoss keeps a click after the activity saved its state from
     * throwing.
     */
    private void showDeleteConfirm() {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_CONTENT_WITHOUT_TITLE);
        dialog.setMessage(getString(R.string.delete_watchface_tips));
        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.btn_enter),new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                adapter.deleteSelected();
                exitEditMode();
            }
        });

        dialog.setCancel(getString(com.normezo.watch.companion.R.string.btn_cancel),new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        });

        dialog.show(getActivity().getFragmentManager(),"delete_confirm_dialog");
    }

    public void allSelect() {
        if (adapter != null) {
            adapter.allSelect();
        }
    }

    /**
     * Does nothing until onActivityCreated has created the adapter, since the views it toggles are
     * bound at the same time.
     */
    public void enterEditMode() {
        if (adapter != null) {
            adapter.enterEditMode();
            loadBgView.setVisibility(View.GONE);
            deleteArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides swapping the areas back, it resets both titles of a WatchFaceActivity host, because
     * the selection listener replaced the title with a count.
     */
    public void exitEditMode() {
        if (adapter != null) {
            adapter.exitEditMode();
            deleteArea.setVisibility(View.GONE);
            loadBgView.setVisibility(View.VISIBLE);
            if (getActivity() instanceof WatchFaceActivity) {
                ((WatchFaceActivity) getActivity()).updateTitle(getString(com.normezo.watch.hmwatchmanager.R.string.choose_watch_face));
                ((WatchFaceActivity) getActivity()).updateDeleteTitle(getString(com.normezo.watch.companion.R.string.delete));
            }
        }
    }

    public boolean isEditMode() {
        if (adapter != null) {
            return adapter.isEditMode();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read first because loadWatchFaces and the adapter both filter by this id.
        deviceId = getArguments().getString("deviceId");
        View view = getView();
        if (view != null) {
            gridView = (GridView) view.findViewById(com.normezo.watch.companion.R.id.grid_view);
            loadBgView = view.findViewById(com.normezo.watch.hmwatchmanager.R.id.watchface_load_bg_view);
            loadBg = view.findViewById(com.normezo.watch.hmwatchmanager.R.id.watchface_load_bg);
            deleteArea = view.findViewById(com.normezo.watch.hmwatchmanager.R.id.delete_area);
            deleteButton = (TextView) view.findViewById(com.normezo.watch.hmwatchmanager.R.id.delete);
            // Stays disabled until the selection listener reports at least one selected face.
            deleteButton.setEnabled(false);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirm();
                }
            });
            // The background-setting entry is only shown and clickable when DeviceUtil reports ROM
            // support.
            if (!DeviceUtil.isRomSupportLoadBg(getContext())) {
                loadBgView.setVisibility(View.GONE);
            } else {
                loadBgView.setVisibility(View.VISIBLE);
                loadBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWFBgSettingDialog();
                    }
                });
            }
            adapter = new WatchFaceAdapter(getActivity(), com.normezo.watch.hmwatchmanager.R.layout.list_item_watchface_all, true, deviceId);
            gridView.setAdapter(adapter);
            // A count above zero enables delete and shows the count in the title, for example "3
            // selected". A count of zero only disables delete.
            adapter.setSelectListener(new WatchFaceAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged(int count) {
                    if (count > 0 ) {
                        if (getActivity() instanceof WatchFaceActivity) {
                            ((WatchFaceActivity) getActivity()).updateTitle(getString(R.string.select_watchface_count, count));
                        }
                        deleteButton.setEnabled(true);
                    } else {
                        deleteButton.setEnabled(false);
                    }
                }
            });
        }

        // A "set" command, posted by WatchFaceManager.setSelectedWatchFace, only redraws the
        // existing items so the selection mark moves. A "reply" command clears the grid and
        // reloads the whole list from the database. Commands are compared without regard to case.
        busSubscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object event) {
                if (event instanceof WatchFaceArrivingEvent) {
                    WatchFaceArrivingEvent arrivingEvent = (WatchFaceArrivingEvent) event;
                    if (arrivingEvent.getCmd().equalsIgnoreCase("set")) {
                        // Skips the redraw once the fragment is detached from its activity.
                        if (WatchFaceGridFragment.this.getActivity() != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (arrivingEvent.getCmd().equalsIgnoreCase("reply")) {
                        adapter.clear();
                        adapter.addAll(loadWatchFaces());
                    }
                }
            }
        });

        if (firstLoad) {
            firstLoad = false;
            // Loads inside the emitter, clears the adapter as soon as the subscription starts, and
            // adds the list when it arrives. Errors are dropped, which leaves the grid empty.
            Rx.io(new ObservableOnSubscribe<List<WatchFace>>() {
                @Override
                public void subscribe(ObservableEmitter<List<WatchFace>> emitter) {
                    emitter.onNext(loadWatchFaces());
                }
            }).safeSubscribe(new Observer<List<WatchFace>>() {

                @Override
                public void onSubscribe(Disposable d) {
                    WatchFaceGridFragment.this.loadDisposable = d;
                    adapter.clear();
                }

                @Override
                public void onNext(@NonNull List<WatchFace> watchFaces) {
                    addWatchFaces(watchFaces);
                }

                private void addWatchFaces(@NonNull List<WatchFace> watchFaces) {
                    adapter.addAll(watchFaces);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // Later creations query on the calling thread and add the result at once.
            adapter.addAll(loadWatchFaces());
        }
    }

    /**
     * Called from outside; the null check covers calls that arrive before onActivityCreated has
     * bound loadBg. Disconnect and unbind disable it the same way.
     */
    public void onConnected() {
        if (loadBg != null) {
            loadBg.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.normezo.watch.hmwatchmanager.R.layout.fragment_watchface_grid, container, false);
    }

    /**
     * Disposes both subscriptions so a bus event or a late load result does not reach a destroyed
     * fragment's adapter.
     */
    @Override
    public void onDestroy() {
        if (busSubscription != null) {
            busSubscription.dispose();
            busSubscription = null;
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroy();
    }

    public void onDisconnected() {
        if (loadBg != null) {
            loadBg.setEnabled(false);
        }
    }

    public void onUnbound() {
        if (loadBg != null) {
            loadBg.setEnabled(false);
        }
    }

    /**
     * Hosts an AvatarSettingFragment in a single-button dialog whose button only closes it. An
     * IllegalStateException from show, for example after state is saved, is printed rather than
     * crashing the click.
     */
    protected void showWFBgSettingDialog() {
        wfBgDialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_CONTENT_WITH_SINGLE_BUTTON);
        final AvatarSettingFragment avatarSettingFrag = new AvatarSettingFragment();
        wfBgDialog.setContent(avatarSettingFrag);
        wfBgDialog.setNeutral(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wfBgDialog.dismiss();
            }
        });
        try {
            wfBgDialog.show(getActivity().getFragmentManager(), "");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
