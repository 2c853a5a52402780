/*
 * Lets the user pick male or female by tapping one of two rows, and keeps the choice in gender,
 * which getGender reads back. The starting value comes from UserInfoManager and is shown by
 * calling selectMale or selectFemale. Those methods set the selected state of both the text and
 * the image, and show only the chosen image.
 */
package com.normezo.watch.companion.userinfo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;

public class GenderSettingFragment extends Fragment {
    private View maleView;
    private View femaleView;
    private View maleText;
    private View femaleText;
    private View maleImage;
    private View femaleImage;
    /**
     * After onCreateView has run, this holds only 1 or 0, because selectMale turns any stored
     * nonzero value into 1.
     */
    private int gender; // 1 for male, 0 for female
    private View rootView;

    /**
     * selectMale and selectFemale mirror each other, updating the field and all four views
     * together so the highlight matches the stored value.
     */
    private void selectMale(){
        gender = 1;
        maleText.setSelected(true);
        maleImage.setSelected(true);
        femaleImage.setSelected(false);
        femaleText.setSelected(false);
        maleImage.setVisibility(View.VISIBLE);
        femaleImage.setVisibility(View.INVISIBLE);
    }

    private void selectFemale(){
        gender = 0;
        maleText.setSelected(false);
        maleImage.setSelected(false);
        femaleImage.setSelected(true);
        femaleText.setSelected(true);
        maleImage.setVisibility(View.INVISIBLE);
        femaleImage.setVisibility(View.VISIBLE);
    }

    public int getGender(){
        return gender;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinfo_gender,container, false);
        gender = UserInfoManager.get().getGender();
        maleView = rootView.findViewById(R.id.male_view);
        femaleView = rootView.findViewById(R.id.female_view);
        maleText = rootView.findViewById(R.id.male_text);
        femaleText = rootView.findViewById(R.id.female_text);
        maleImage = rootView.findViewById(R.id.male_img);
        femaleImage = rootView.findViewById(R.id.female_img);
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMale();
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFemale();
            }
        });
        // Any nonzero stored gender, not just 1, is displayed as male.
        if(gender != 0)
            selectMale();
        else
            selectFemale();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.endPage("GenderSettingFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.startPage("GenderSettingFragment");
    }
}
