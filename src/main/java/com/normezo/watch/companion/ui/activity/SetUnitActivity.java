/*
 * Offers a choice of distance, weight and height units, marks the selected unit in each group with
 * a check icon, and writes each choice to UnitManager when a row is tapped. onCreate sets up the
 * action bar, looks up the seven rows and icons, registers this activity as their click listener,
 * then reads the stored units and paints the icons. findViews must run before setClickListeners
 * and initUnits, because both use the fields it fills. A distance change is also copied into Box
 * and announced by posting a SportHistoryRefreshUIEvent on RxBus, and analytics sessions start and
 * end with onResume and onPause.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.normezo.watch.companion.manager.UnitManager;
import com.normezo.watch.companion.sport.event.SportHistoryRefreshUIEvent;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;

public class SetUnitActivity extends Activity implements View.OnClickListener {
	/**
	 * One check icon per unit row; each update method sets one icon in its group to the selected
	 * drawable and the rest to the unselected drawable.
	 */
	private ImageView kmCheckedIcon;
	private ImageView miCheckedIcon;
	private ImageView jinCheckedIcon;
	private ImageView kgCheckedIcon;
	private ImageView lbsCheckedIcon;
	private ImageView cmCheckedIcon;
	private ImageView ftCheckedIcon;

	/**
	 * Tappable rows; their view ids choose the branch in onClick.
	 */
	private View kmView;
	private View miView;
	private View jinView;
	private View kgView;
	private View lbsView;
	private View cmView;
	private View ftView;

	/**
	 * Assigned in initUnits, which runs in onCreate before any click can reach onClick.
	 */
	private UnitManager unitManager;



	private void initActionbar() {
		ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
		actionbar.setBackArrowClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionbar.setTitleText(getString(com.normezo.watch.companion.R.string.unit_setting));
	}

	/**
	 * Code 0 is km and 1 is miles; any other value matches no case and leaves both icons as they
	 * were.
	 */
	private void updateDistanceUnit(int distanceUnit) {
		switch (distanceUnit) {
			case 0:
				kmCheckedIcon.setImageResource(R.drawable.unit_icon_right);
				miCheckedIcon.setImageResource(R.drawable.unit_icon_not_select);
				break;
			case 1:
				miCheckedIcon.setImageResource(R.drawable.unit_icon_right);
				kmCheckedIcon.setImageResource(R.drawable.unit_icon_not_select);
				break;
		}
	}

	private void findViews() {
		kmView = findViewById(R.id.unit_km_view);
		miView = findViewById(R.id.unit_mi_view);
		jinView = findViewById(R.id.unit_jin_view);
		kgView = findViewById(R.id.unit_kg_view);
		lbsView = findViewById(R.id.unit_lbs_view);
		cmView = findViewById(R.id.unit_cm_view);
		ftView = findViewById(R.id.unit_ft_view);

		kmCheckedIcon = (ImageView) findViewById(R.id.unit_km_checked_iv);
		miCheckedIcon = (ImageView) findViewById(R.id.unit_mi_checked_iv);
		jinCheckedIcon = (ImageView) findViewById(R.id.unit_jin_checked_iv);
		kgCheckedIcon = (ImageView) findViewById(R.id.unit_kg_checked_iv);
		lbsCheckedIcon = (ImageView) findViewById(R.id.unit_lbs_checked_iv);
		cmCheckedIcon = (ImageView) findViewById(R.id.unit_cm_checked_iv);
		ftCheckedIcon = (ImageView) findViewById(R.id.unit_ft_checked_iv);
	}

	/**
	 * Code 0 is cm and 1 is ft; any other value leaves both icons unchanged.
	 */
	private void updateHeightUnit(int heightUnit) {
		switch (heightUnit) {
			case 0:
				cmCheckedIcon.setImageResource(R.drawable.unit_icon_right);
				ftCheckedIcon.setImageResource(R.drawable.unit_icon_not_select);
				break;
			case 1:
				ftCheckedIcon.setImageResource(R.drawable.unit_icon_right);
				cmCheckedIcon.setImageResource(R.drawable.unit_icon_not_select);
				break;
		}
	}

	private void setClickListeners() {
		kmView.setOnClickListener(this);
		miView.setOnClickListener(this);
		jinView.setOnClickListener(this);
		kgView.setOnClickListener(this);
		lbsView.setOnClickListener(this);
		cmView.setOnClickListener(this);
		ftView.setOnClickListener(this);
	}

	/**
	 * Weight has three codes, 0 jin, 1 kg and 2 lbs, so each case has to reset the other two
	 * icons.
	 */
	private void updateWeightUnit(int weightUnit) {
		switch (weightUnit) {
			case 0:
				jinCheckedIcon.setImageResource(R.drawable.unit_icon_right);
				kgCheckedIcon.setImageResource(R.drawable.unit_icon_not_select);
				lbsCheckedIcon.setImageResource(R.drawable.unit_icon_not_select);
				break;
			case 1:
				kgCheckedIcon.setImageResource(R.drawable.unit_icon_right);
				jinCheckedIcon.setImageResource(R.drawable.unit_icon_not_select);
				lbsCheckedIcon.setImageResource(R.drawable.unit_icon_not_select);
				break;
			case 2:
				lbsCheckedIcon.setImageResource(R.drawable.unit_icon_right);
				jinCheckedIcon.setImageResource(R.drawable.unit_icon_not_select);
				kgCheckedIcon.setImageResource(R.drawable.unit_icon_not_select);
				break;
		}
	}

	/**
	 * Reads all three stored units and paints the matching icons; an out-of-range code leaves that
	 * group's icons as the layout set them.
	 */
	private void initUnits() {
		unitManager = UnitManager.getInstance();
		int distanceUnit = unitManager.getDistanceUnit();
		int heightUnit = unitManager.getHeightUnit();
		int weightUnit = unitManager.getWeightUnit();
		updateDistanceUnit(distanceUnit);
		updateWeightUnit(weightUnit);
		updateHeightUnit(heightUnit);
	}

	@Override
	public void onClick(View v) {
		// Each branch repaints the icons first and then stores the same code in UnitManager, so
		// the codes here must match those in the update methods.
		switch (v.getId()) {
			case R.id.unit_cm_view:
				updateHeightUnit(0);
				unitManager.setHeightUnit(0);
				break;
			case R.id.unit_ft_view:
				updateHeightUnit(1);
				unitManager.setHeightUnit(1);
				break;
			case R.id.unit_jin_view:
				updateWeightUnit(0);
				unitManager.setWeightUnit(0);
				break;
			case R.id.unit_kg_view:
				updateWeightUnit(1);
				unitManager.setWeightUnit(1);
				break;
			case R.id.unit_km_view:
				updateDistanceUnit(0);
				unitManager.setDistanceUnit(0);
				// Box keeps its own distance unit, and the event is posted only when that value
				// changes. Example: with Box at 1, tapping km sets 0 and posts; tapping km again
				// finds 0 and posts nothing.
				if (Box.getDistanceUnit() != 0){
					Box.setDistanceUnit(0);
					RxBus.get().post(new SportHistoryRefreshUIEvent());
				}
				break;
			case R.id.unit_lbs_view:
				updateWeightUnit(2);
				unitManager.setWeightUnit(2);
				break;
			case R.id.unit_mi_view:
				updateDistanceUnit(1);
				unitManager.setDistanceUnit(1);
				if (Box.getDistanceUnit() != 1) {
					Box.setDistanceUnit(1);
					RxBus.get().post(new SportHistoryRefreshUIEvent());
				}

				break;

		}
	}




		@Override
		protected void onCreate (Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_set_unit);
			DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
			initActionbar();
			findViews();
			setClickListeners();
			initUnits();
		}



		@Override
		protected void onPause () {
			super.onPause();
			// Ends the analytics session started in onResume, so each visible period is counted
			// once.
			Analytics.endSession(this);
		}

		@Override
		protected void onResume () {
			super.onResume();
			Analytics.startSession(this);
		}
	}
