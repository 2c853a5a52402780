/*
 * Binds WatchFace items to grid rows. Each row shows a preview, a label and, in edit mode, a
 * checkbox. selectedFaces is the selection state. It is keyed by service name and is shared by the
 * checkboxes, allSelect, deleteSelected and exitEditMode, and each change reports the count to the
 * SelectionListener. Tapping a row asks SyncUtil to send that face to a connected watch and spins
 * the row's progress wheel, with a 5-second timeout. When the row is bound again and its face
 * matches WatchFaceManager's selected face, the wheel stops and the row is highlighted.
 */
package com.normezo.watch.companion.watchface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.ImageLoader;
import com.normezo.watch.hmwatchmanager.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.List;

public class WatchFaceAdapter
        extends ArrayAdapter<WatchFace> {

    interface SelectionListener {
        void onSelectionChanged(int count);
    }

    /**
     * Layout inflated for each new row. It must contain the preview, title, checkbox and
     * progress-wheel ids that getView looks up.
     */
    private int itemLayoutRes;
    /**
     * When false, thumbnails are decoded synchronously on the calling thread. When true, Glide
     * loads them with a circular crop.
     */
    private boolean useGlideLoading;
    private String deviceId;
    private boolean editMode = false;
    private SelectionListener selectListener;
    /**
     * Maps service name to package name. Two faces with the same service name share one selection
     * entry.
     */
    private HashMap<String, String> selectedFaces;


    public WatchFaceAdapter(Context context, int resource, boolean useGlideLoading, String deviceId) {
        super(context, resource);
        itemLayoutRes = resource;
        this.useGlideLoading = useGlideLoading;
        this.deviceId = deviceId;
        selectedFaces = new HashMap<>();
    }

    public void allSelect() {
        // Selects every stored face for this device, not just the rows shown. Example: an empty
        // store with three default faces gives a count of 3.
        List<WatchFace> faces = WatchFaceManager.getManager().getAll(deviceId);
        if (faces.isEmpty()) {
            faces = WatchFaceManager.getManager().getDefault(getContext(),deviceId);
        }
        if (faces != null) {
            int size = faces.size();
            for (int i = 0; i < size; i++) {
                WatchFace watchFace = faces.get(i);
                selectedFaces.put(watchFace.serviceName, watchFace.packageName);
            }
        }
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onSelectionChanged(selectedFaces.size());
        }
    }

    /** Deletes the selected faces that the grid shows from the store and from the grid. */
    public void deleteSelected() {
        // Walks backwards so that remove() shifting later items down does not skip the next face.
        for (int i = getCount() - 1; i >= 0; i--) {
            WatchFace face = getItem(i);
            if (selectedFaces.containsKey(face.serviceName)) {
                WatchFaceManager.getManager().delete(face);
                remove(face);
            }
        }
    }

    /**
     * Keeps any earlier selection. Only exitEditMode clears selectedFaces.
     */
    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    public void exitEditMode() {
        editMode = false;
        selectedFaces.clear();
        notifyDataSetChanged();
    }



    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Context context = getContext();

        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(itemLayoutRes, parent, false);
        }

        ImageView previewImage = (ImageView) convertView.findViewById(R.id.watchface_preview_image);
        final TextView titleView = (TextView) convertView.findViewById(R.id.watchface_title);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(com.normezo.watch.companion.R.id.checkbox);

        // Rows are recycled, so the highlight state from the previous face is cleared before it is
        // recalculated.
        previewImage.setSelected(false);
        titleView.setSelected(false);

        final ProgressWheel progressWheel = (ProgressWheel) convertView.findViewById(R.id.progress_wheel);
        Runnable spinTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (progressWheel != null) {
                    if (progressWheel.isSpinning()) {
                        Log.d("WatchFaceAdapter", "spin time out, remove spinning state");
                        progressWheel.stopSpinning();
                        progressWheel.setInstantProgress(0);
                    }
                }
            }
        };

        if (progressWheel != null) {
            if (!progressWheel.isSpinning()) {
                progressWheel.setInstantProgress(0);
                progressWheel.removeCallbacks(spinTimeoutTask);
            }
        }

        // Guards against a position past the current item count, since deleteSelected and remove
        // can shrink the list.
        if (getCount() > position) {
            final WatchFace face = getItem(position);
            // Both the selected face and the current device are read once at bind time. The click
            // handler below uses these captured values until the row is bound again.
            final WatchFace selectedFace = WatchFaceManager.getManager().getSelectedWatchFace(context, false, deviceId);
            final Device currentDevice = DeviceManager.getManager(context).getCurrentDevice();

            if (face != null) {

                if (editMode) {
                    checkBox.setVisibility(View.VISIBLE);
                    // drop the listener of a recycled row so setChecked does not touch its old face
                    checkBox.setOnCheckedChangeListener(null);
                    // Sets the check state while no listener is attached, so restoring the state
                    // does not write back into selectedFaces.
                    if (selectedFaces.containsKey(face.serviceName)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selectedFaces.put(face.serviceName, face.packageName);
                            } else {
                                selectedFaces.remove(face.serviceName);
                            }
                            if (selectListener != null) {
                                selectListener.onSelectionChanged(selectedFaces.size());
                            }
                        }
                    });
                } else {
                    checkBox.setVisibility(View.GONE);
                }

                if (!useGlideLoading) {
                    // This path needs a non-null previewThumb, because its length is read
                    // directly.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(face.previewThumb, 0, face.previewThumb.length);
                    previewImage.setImageBitmap(bitmap);
                } else if (context instanceof Activity){
                    // Glide loads only when the context is an Activity. The service-name signature
                    // gives each face its own cache key, even for thumbnails that arrive as byte
                    // arrays.
                    Glide.with((Activity) context)
                            .load(face.previewThumb)
                            .signature(new StringSignature(face.serviceName))
                            .skipMemoryCache(false)
                            .bitmapTransform(new ImageLoader.CropCircleTransformation(context))
                            .into(previewImage);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentDevice != null) {
                            if (currentDevice.isConnected()) {
                                // A sync is skipped when the tapped face is already the selected
                                // one, so the wheel spins only for a real change. The timeout
                                // stops a wheel that is still spinning after 5000 ms.
                                if (selectedFace == null
                                        || !selectedFace.packageName.equals(face.packageName)
                                        || !selectedFace.serviceName.equals(face.serviceName)) {
                                    SyncUtil.syncWatchFaceToWatch(context, face.packageName, face.serviceName);
                                    if (progressWheel != null) {
                                        progressWheel.spin();
                                        progressWheel.postDelayed(spinTimeoutTask, 5000);
                                    }
                                }
                            } else {
                                Toast.makeText(context,
                                        context.getString(R.string.set_watch_face_disconnected),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // The analytics event name tells this activity apart from any other
                            // host of the grid.
                            if (context instanceof WatchFaceActivity) {
                                Analytics.event(context, "WatchFace",  1);
                            } else {
                                Analytics.event(context, "HomeWatchFace",  1);
                            }
                        } else {
                            Toast.makeText(context,
                                    context.getString(R.string.set_watch_face_unbound),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                titleView.setText(face.label);
            }

            // When the row shows the selected face, the selection is treated as confirmed. A
            // spinning wheel is stopped and driven to full, and the label is highlighted. Without
            // a spin, the preview is highlighted instead.
            if (currentDevice != null && selectedFace != null
                    && selectedFace.packageName.equals(face.packageName)
                    && selectedFace.serviceName.equals(face.serviceName)) {

                if (progressWheel != null && progressWheel.isSpinning()) {
                    progressWheel.stopSpinning();
                    progressWheel.setCallback(new ProgressWheel.ProgressCallback() {
                        @Override
                        public void onProgressUpdate(float progress) {
                            // A reported progress of 0 sets the target to 1, so the wheel animates
                            // to a full circle.
                            if (progress == 0) {
                                progressWheel.setProgress(1);
                            }
                        }
                    });

                } else {
                    previewImage.setSelected(true);
                }
                titleView.setSelected(true);
            }
        }

        return convertView;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setSelectListener(SelectionListener selectListener) {
        this.selectListener = selectListener;
    }

}
