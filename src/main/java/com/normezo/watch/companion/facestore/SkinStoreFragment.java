package com.normezo.watch.companion.facestore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.hmwatchmanager.R;

/**
 * The watch face store's page of the watch face screen, shown for watches whose ROM has the
 * store. The store's content is not part of this app: the page says that it has no faces yet.
 */
public class SkinStoreFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skin_store, container, false);
    }
}
