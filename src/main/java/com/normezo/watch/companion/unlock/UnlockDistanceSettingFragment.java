package com.normezo.watch.companion.unlock;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.normezo.watch.hmwatchmanager.R;

/**
 * The unlock distances (lock_screen_type: near, middle, far) as a one-choice list, the selected
 * position checked; a tap goes to the listener with its position.
 */
public class UnlockDistanceSettingFragment extends Fragment {

    public interface onDistanceItemClickListener {
        void onDistanceItemClick(AdapterView<?> parent, View view, int pos, long id);
    }

    private onDistanceItemClickListener listener;
    private int selectedPos;

    public void setOnItemClickListener(onDistanceItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPos(int pos) {
        selectedPos = pos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.lock_screen_type)));
        list.setItemChecked(selectedPos, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onDistanceItemClick(parent, view, position, id);
                }
            }
        });
        return list;
    }
}
