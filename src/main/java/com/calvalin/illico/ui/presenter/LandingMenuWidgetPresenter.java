package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.ui.view.LandingMenuWidget;
import com.calvalin.illico.ui.view.LandingMenuWidgetButtonLinearLayout;

import java.util.List;

/**
 * Builds one button per menu inside LandingMenuWidget, laid out in a row on tablets and in a
 * column otherwise.
 */
public class LandingMenuWidgetPresenter {

	/* -------------------------------- Variables declaration ---------------------------------- */

	private LandingMenuWidget mLandingMenuWidget; // The landingMenuWidget
	private Context mContext; // The context of the landingMenuWidget
	private final List<Menu> mMenus; // The menus set in the landingMenuWidget

	/* ----------------------------------------------------------------------------------------- */

	/*
	 * The constructor.
	 * Fills the landingMenuWidget with the menu buttons.
	 *
	 * @param: the landingMenu widget
	 * @param: the list of menus
	 */
	public LandingMenuWidgetPresenter(final LandingMenuWidget landingMenuWidget, final List<Menu> menus) {
		mLandingMenuWidget = landingMenuWidget;
		mMenus = menus;
		mContext = landingMenuWidget.getContext();
		// If mMenus is null or empty, we do not need to go any further.
		if(mMenus!= null && !mMenus.isEmpty()){
			// removeAllViews runs only inside init, so a null or empty list leaves any existing
			// buttons in place.
			init();
		}

	}

	/*
	 * Init the view.
	 */
	private void init() {
		mLandingMenuWidget.removeAllViews();
		setWidgetOrientation();
		setWidgetWeightSum();
		addButtonsToLandingMenuWidget();
	}

	/*
	 * Sets the orientation to the landingMenuWidget, depending on if the user is on a tablet or not.
	 */
	private void setWidgetOrientation() {
		// The same is_tablet flag picks the margin side in addButtonMargin, so both must stay in
		// step.
		mLandingMenuWidget.setOrientation(mContext.getResources().getBoolean(R.bool.is_tablet) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
	}

	/*
	 * Sets the weight sum property in order to divide the width/the height in equal parts for each landingMenuWidgetButton.
	 */
	private void setWidgetWeightSum(){
		// The weight sum equals the number of menus. For example, 4 menus give a weight sum of
		// 4.0.
		final float weightSum = mMenus.size();
		mLandingMenuWidget.setWeightSum(weightSum);
	}

	/*
	 * Adds the Menu Button Views to the widget.
	 */
	private void addButtonsToLandingMenuWidget(){
		int menu = 0;
		for (int menuListSize = mMenus.size() ; menu < menuListSize ; ++menu) {
			final LandingMenuWidgetButtonLinearLayout landingMenuWidgetButtonLinearLayout = createMenuWidgetButton(mMenus.get(menu));
			// Only the gaps between buttons get a margin. For example, 3 buttons give 2 gaps.
			if (menu != mMenus.size() - 1) { // If we're not at the last button to add, we add them a margin that depends on the size of the screen.
				addButtonMargin(landingMenuWidgetButtonLinearLayout);
			}
			mLandingMenuWidget.addView(landingMenuWidgetButtonLinearLayout);
		}
	}

	/* Adds a horizontal or a vertical margin of R.dimen.landing_menu_widget_button_spacing dp,
	 * depending on the size of the screen.
	 *
	 * @param : the landingMenuWidgetButton we want to add a margin to.
	 */
	private void addButtonMargin(final LandingMenuWidgetButtonLinearLayout landingMenuWidgetButtonLinearLayout) {
		if (mContext.getResources().getBoolean(R.bool.is_tablet)) {
			addHorizontalMargin(landingMenuWidgetButtonLinearLayout);
		} else {
			addVerticalMargin(landingMenuWidgetButtonLinearLayout);
		}
	}

	/* Adds a horizontal margin of R.dimen.landing_menu_widget_button_spacing dp.
	 *
	 * @param : the landingMenuWidgetButton we want to add a margin to.
	 */
	private void addHorizontalMargin(final LandingMenuWidgetButtonLinearLayout landingMenuWidgetButtonLinearLayout) {
		final int landingMenuWidgetButtonSpacingValue = mContext.getResources().getDimensionPixelSize(R.dimen.landing_menu_widget_button_spacing);
		// The cast requires the button to already carry TableRow.LayoutParams.
		final TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) landingMenuWidgetButtonLinearLayout.getLayoutParams();
		// The right margin separates buttons in a horizontal row.
		layoutParams.setMargins(0, 0, landingMenuWidgetButtonSpacingValue, 0);
		landingMenuWidgetButtonLinearLayout.setLayoutParams(layoutParams);
	}

	/* Adds a vertical margin of R.dimen.landing_menu_widget_button_spacing dp.
	 *
	 * @param : the landingMenuWidgetButton we want to add a margin to.
	 */
	private void addVerticalMargin(final LandingMenuWidgetButtonLinearLayout landingMenuWidgetButtonLinearLayout) {
		final int landingMenuWidgetButtonSpacingValue = mContext.getResources().getDimensionPixelSize(R.dimen.landing_menu_widget_button_spacing);
		final TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) landingMenuWidgetButtonLinearLayout.getLayoutParams();
		// The bottom margin separates buttons in a vertical column.
		layoutParams.setMargins(0, 0, 0, landingMenuWidgetButtonSpacingValue);
		landingMenuWidgetButtonLinearLayout.setLayoutParams(layoutParams);
	}

	/* Creates the menu button.
	 *
	 * @param menu The menu to set in the button menu.
	 *
	 * @return The landingMenuWidget button.
	 */
	private LandingMenuWidgetButtonLinearLayout createMenuWidgetButton(final Menu menu) {
		final LandingMenuWidgetButtonLinearLayout landingMenuWidgetButtonLinearLayout = new LandingMenuWidgetButtonLinearLayout(mContext);
		landingMenuWidgetButtonLinearLayout.setValues(menu);
		landingMenuWidgetButtonLinearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_primary_shape));
		return landingMenuWidgetButtonLinearLayout;
	}

}
