/*
 * Offers two ways to pick a new avatar image: taking a photo with the camera or choosing an
 * existing image through a content picker. Each click handler first marks its row as chosen, then
 * launches the matching intent, which also closes the enclosing DialogFragment when there is one.
 * Both intents are started from the host activity, so the image comes back to the activity's
 * onActivityResult, not to this fragment. The camera uses request code 1 and the picker uses 0.
 */
package com.normezo.watch.companion.userinfo;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.AvatarTools;
import com.normezo.watch.hmwatchmanager.R;

public class AvatarSettingFragment extends Fragment{
    private View takePhotoView, chooseView;
    private View takePhotoText, selectFromGalleryText;
    private View rootView;

    /**
     * The dialog is dismissed before the storage check, so when no SD card is found the user sees
     * only the toast and no camera is launched.
     */
    private void startCamera(){
        dismissParentDialog();
        if(AvatarTools.isSdcardExisting()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri = AvatarTools.getImageUri(getActivity());
            // The camera app writes the full image to the URI from AvatarTools instead of
            // returning a thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            getActivity().startActivityForResult(intent, 1);
        } else {
            Toast.makeText(getActivity(), getString(R.string.insert_sdcard_tip), Toast.LENGTH_LONG).show();
        }
    }

    private void openGallery() {
        dismissParentDialog();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        getActivity().startActivityForResult(intent, 0);
    }

    private void dismissParentDialog(){
        Fragment fragment = getParentFragment();
        // dismissAllowingStateLoss lets the dismissal go ahead even after the state was saved, and
        // a parent that is not a DialogFragment is left alone.
        if(fragment != null && fragment instanceof DialogFragment) ((DialogFragment)fragment).dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_avatar_setting,container, false);
        takePhotoView = rootView.findViewById(R.id.takephoto);
        chooseView  = rootView.findViewById(R.id.choose);
        takePhotoText = rootView.findViewById(R.id.take_photo);
        selectFromGalleryText = rootView.findViewById(R.id.select_from_gallery);
        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView)takePhotoText).setTextColor(getResources().getColor(com.normezo.watch.companion.R.color.dark_red_text));
                rootView.findViewById(R.id.arrow1).setSelected(true);
                startCamera();
            }
        });
        chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView)selectFromGalleryText).setTextColor(getResources().getColor(com.normezo.watch.companion.R.color.dark_grey_text));
                rootView.findViewById(R.id.arrow2).setSelected(true);
                openGallery();
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the startPage call in onResume, so each visible period of the fragment is
        // recorded as one page view.
        Analytics.endPage("AvatarSettingFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.startPage("AvatarSettingFragment");
    }
}
