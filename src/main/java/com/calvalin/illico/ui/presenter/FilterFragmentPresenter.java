package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.FilterMenu;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.http.IllicoUrl;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.FilterChangeInterface;
import com.calvalin.illico.ui.activity.DetailedListActivity;
import com.calvalin.illico.ui.adapter.FilterListViewAdapter;
import com.calvalin.illico.ui.fragment.FilterFragment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Presenter for FilterFragment. It loads the filter menu into the list adapter, keeps the last
 * applied spinner and switch selections between openings, and asks the server for a result count
 * each time the filters change.
 */
public class FilterFragmentPresenter extends BaseFragmentPresenter {

	/* -------------------------------- Variables declaration ---------------------------------- */

	public static final String COUNT_ONLY = "countOnly";
	public static final String COUNT_ONLY_ENABLED = "true";
	public static final String CRITERIA = "criteria";
	public static final String SORT = "sort";

	/**
	 * Counts above this show the "more than" text with this number instead of the real count.
	 * Counts of 1 to 50 are shown exactly, and 0 or less shows the no-results text.
	 */
	public static final int GENERIC_NUMBER_THRESHOLD = 50; // more than 50
	public static final int SPECIFIC_NUMBER_THRESHOLD = 0; // 1 to 50

	/**
	 * Bound to the looper of the thread that runs the constructor. It only holds the delayed
	 * result-count updates, so clearing it drops every pending update.
	 */
	private final Handler mHandlerUIThread;

	private IllicoOkHttpCallBack mIllicoOkHttpCallBack;

	// The layout fragment
	private FilterFragment mFilterFragment;
	private String mFilterMenuUrl; // The url for the filter menu
	private String mDetailedListBaseUrl; // The base url for the detailed list page

	// The results found text view
	private TextView mResultsFoundTextView;

	// The filter button in the list view footer.
	private Button mFooterFilterButton;

	// The filters applied from previous selected spinners.
	// Used in order to verify which spinnerItem should be selected at initialization.
	// Stored as a Map :
	// The Key is the id of the Filter Menu
	// The Value is the selected spinnerItem criteria value.
	private ArrayMap<String, String> mSelectedSpinnerFilters;

	// The filters applied from previous selected switchCompat values.
	// Used in order to verify which switchCompat is checked or not at initialization.
	// Stored as an Array :
	// A list containing all the checked switchCompat criteria values.
	private ArrayList<String> mSelectedSwitchFilters;

	/* ----------------------------------------------------------------------------------------- */

	/*
	 * The constructor : calls the initCallBack() method.
	 *
	 * @param : the fragment, the filter menu url and the detailed list page base url
	 */
	public FilterFragmentPresenter(final FilterFragment filterFragment, final String filterMenuUrl, final String detailedListBaseUrl) {
		mFilterFragment = filterFragment;
		mFilterMenuUrl = filterMenuUrl;
		mDetailedListBaseUrl = detailedListBaseUrl;
		// new Handler() takes the calling thread's Looper, so the presenter must be built on a
		// thread that has one, such as the UI thread.
		mHandlerUIThread = new Handler();
		// initCallBack reads the fragment's activity once, here. The fragment must already be
		// attached for count responses to reach the UI later.
		initCallBack();
	}

	/*
	 * Sets the header of the filter's listView programmatically.
	 */
	public void setFilterListViewHeader() {
		// The list view is passed only so the header gets its layout params. attachToRoot is false
		// because the fragment adds the header itself.
		final View headerParent = LayoutInflater.from(mFilterFragment.getContext()).inflate(R.layout.filter_list_view_header, mFilterFragment.getFilterListView(), false);
		final ImageButton closeButton = (ImageButton) headerParent.findViewById(R.id.filter_top_bar_close);
		final Button filterButton = (Button) headerParent.findViewById(R.id.filter_top_bar_filter_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Callback.onClick_ENTER(v);
				mFilterFragment.getActivity().onBackPressed();
				Callback.onClick_EXIT();
			}
		});
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Callback.onClick_ENTER(v);
				// This header button resets every filter; it does not apply them.
				resetFilters();
				Callback.onClick_EXIT();
			}
		});
		mFilterFragment.setFilterListViewHeader(headerParent);
	}

	/*
	 * Creates a list of SpinnerApplied and SwitchCompatApplied filters.
	 *
	 * @return The list of all the applied filters (0 if nothing selected).
	 */
	private List<String> getFilterValueList() {
		// Spinner criteria come first, then switch values. This order is what the count URL and
		// onFilterButtonPressed receive.
		final List<String> filters = new ArrayList<String>();
		filters.addAll(getSpinnerAppliedFilterList());
		filters.addAll(getSwitchAppliedFilterList());
		return filters;
	}

	/* Creates a list of the applied Spinner filters. Empty criteria values are not included.
	 *
	 * @return The list of the applied Spinner filters (0 if none found).
	 */
	private List<String> getSpinnerAppliedFilterList() {
		final List<String> filters = new ArrayList<String>();
		final List<Spinner> spinnerList = getSpinnerListFromListViewAdapter();
		final List<FilterMenu> spinnerFilterList = getFilterListViewAdapter().getSpinnerFilterList();
		int spinner = 0;
		// Spinner i and FilterMenu i are paired by index. The selected position also indexes that
		// menu's submenus, so the spinner items must mirror the submenus one to one.
		for (int spinnerListSize = spinnerList.size(); spinner < spinnerListSize; ++spinner) {
			final Integer selectedSpinnerPosition = spinnerList.get(spinner).getSelectedItemPosition();
			final String spinnerCriteriaValue = spinnerFilterList.get(spinner).getSubmenus().get(selectedSpinnerPosition).getCriteria().getValue();
			// A null or empty criteria value adds no filter for that spinner.
			if (spinnerCriteriaValue != null && !spinnerCriteriaValue.isEmpty()) {
				filters.add(spinnerCriteriaValue);
			}
		}
		return filters;
	}

	/* Creates a list of the applied SwitchCompat filters.
	 *
	 * @return The list of the applied SwitchCompat filters (0 if none found).
	 */
	private List<String> getSwitchAppliedFilterList() {
		final List<String> filters = new ArrayList<String>();
		final List<SwitchCompat> switchCompatList = getSwitchCompatListFromListViewAdapter();
		final List<String> switchCompatValueList = getSwitchCompatValueListFromListViewAdapter();
		int switchCompat = 0;
		// The switch list and the value list are parallel, so index i of one matches index i of
		// the other.
		for (int switchCompatListSize = switchCompatList.size(); switchCompat < switchCompatListSize; ++switchCompat) {
			if (switchCompatList.get(switchCompat).isChecked()) {
				filters.add(switchCompatValueList.get(switchCompat));
			}
		}
		return filters;
	}

	/*
	 * Sets the footer of the filter's listView programmatically.
	 */
	public void setFilterListViewFooter() {
		// With a null root, the XML root's layout params are dropped and attachToRoot has no
		// effect.
		final View footerParent = LayoutInflater.from(mFilterFragment.getContext()).inflate(R.layout.filter_list_view_footer, null, true);
		mResultsFoundTextView = (TextView) footerParent.findViewById(R.id.result_text_view);
		mFooterFilterButton = (Button) footerParent.findViewById(R.id.filter_button);
		mFooterFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Callback.onClick_ENTER(v);
				IllicoApplication.getDefaultTracker().send("Filtres", "Voir r\u00e9sultats");
				if (mFilterFragment.getActivity() instanceof FilterChangeInterface) {
					// Selections are saved before the activity is told and before leaving, so
					// setCurrentSelectedFilters can restore them on the next opening. Nothing is
					// saved when the activity does not implement FilterChangeInterface.
					saveCurrentSpinnerFiltersSelected();
					savePreviouslySelectedFilters();
					((FilterChangeInterface) mFilterFragment.getActivity()).onFilterButtonPressed(getFilterValueList());
				}
				// The fragment closes whether or not the filters were passed on.
				mFilterFragment.getActivity().onBackPressed();
				Callback.onClick_EXIT();
			}
		});
		mFilterFragment.setFilterListViewFooter(footerParent);
	}

	/*
	 * Saves the selected spinner filter criteria values in the mSelectedSpinnerFilters.
	 */
	private void saveCurrentSpinnerFiltersSelected() {
		final List<Spinner> spinnerList = getSpinnerListFromListViewAdapter();
		final int spinnerListSize = spinnerList.size();
		final List<FilterMenu> spinnerFilterList = getFilterListViewAdapter().getSpinnerFilterList();
		// Replaced on every save and keyed by FilterMenu id, so a later spinner with the same id
		// overwrites an earlier one. Null and empty criteria values are stored here too.
		mSelectedSpinnerFilters = new ArrayMap<String, String>(spinnerListSize);

		for (int spinner = 0; spinner < spinnerListSize; ++spinner) {

			// Getting the position of the current selected item for the current spinner.
			final Integer selectedSpinnerPosition = spinnerList.get(spinner).getSelectedItemPosition();
			final String spinnerTitle = spinnerFilterList.get(spinner).getId();
			final String spinnerCriteriaValue = spinnerFilterList.get(spinner).getSubmenus().get(selectedSpinnerPosition).getCriteria().getValue();
			mSelectedSpinnerFilters.put(spinnerTitle, spinnerCriteriaValue);
		}
	}

	/*
	 * Saves the previously selected switchCompat filter criteria values.
	 */
	private void savePreviouslySelectedFilters() {
		final List<SwitchCompat> switchCompatList = getSwitchCompatListFromListViewAdapter();
		final int switchCompatListSize = switchCompatList.size();
		final List<String> switchCompatValueList = getFilterListViewAdapter().getSwitchCompatValueList();

		// With no switches, the list from the previous save is kept as is.
		if (switchCompatListSize > 0) {
			mSelectedSwitchFilters = new ArrayList<>();
			for (int i = 0; i < switchCompatListSize; i++) {

				if (switchCompatList.get(i).isChecked()) { // Those who should be checked
					mSelectedSwitchFilters.add(switchCompatValueList.get(i));
				}
			}
		}
	}

	/*
	 * Sets the current filters selected. The previously selected filters are passed to the filter's listView adapter.
	 */
	public void setCurrentSelectedFilters() {
		// The cast assumes the list view has a header or footer, because then ListView wraps the
		// FilterListViewAdapter in a HeaderViewListAdapter. Every adapter getter below relies on
		// the same wrapping.
		if (mFilterFragment.getFilterListView() != null && mFilterFragment.getFilterListView().getAdapter() != null) {
			((FilterListViewAdapter) ((HeaderViewListAdapter) mFilterFragment.getFilterListView().getAdapter()).getWrappedAdapter()).
					setPreviouslySelectedFilters(getPreviousSpinnersFiltersArray(), getPreviousSelectedSwitchFiltersArray());
		}
	}

	/*
	 * Gets an array containing the states of the SwitchCompats after making a comparison to the mSelectedSwitchFilters ArrayList.
	 * This will be used by the filter's listView adapter to determine which filters were previously selected when the user wants
	 * to have a look at his previous filter selection.
	 *
	 * @return An array containing the result of the comparison explained above for all the switchCompats.
	 */
	private boolean[] getPreviousSelectedSwitchFiltersArray() {
		final int switchCompatSize = getSwitchCompatListFromListViewAdapter().size();
		// Defaults to false, so with no saved selection every switch comes back unchecked.
		final boolean[] wasSwitchCompatSelected = new boolean[switchCompatSize];
		final List<String> switchCompatValueList = getFilterListViewAdapter().getSwitchCompatValueList();
		if (mSelectedSwitchFilters != null && !mSelectedSwitchFilters.isEmpty()) { // If previous filters were selected

			for (int switchCompat = 0; switchCompat < switchCompatSize; switchCompat++) {

				// Matching is by criteria value, not by position. Every switch carrying a saved
				// value is checked.
				if (mSelectedSwitchFilters.contains(switchCompatValueList.get(switchCompat))) {
					wasSwitchCompatSelected[switchCompat] = true;
				}
			}
		}
		return wasSwitchCompatSelected;
	}

	/*
	 * Gets an array containing the spinner position of the previously selected spinners after making a comparison to
	 * the mSelectedSpinnerFilters Map. This will be used by the filter's listView adapter to determine which filters were previously
	 * selected when the user wants to have a look at his previous filter selection.
	 *
	 * @return An array containing the spinner position of the previously selected spinners.
	 */
	private int[] getPreviousSpinnersFiltersArray() {
		final int spinnerSize = getSpinnerListFromListViewAdapter().size();
		// Defaults to 0. A spinner with no saved entry, or whose saved value no longer matches,
		// falls back to its first item.
		final int[] previouslySelectedSpinnerCriteriaPositions = new int[spinnerSize];
		final List<FilterMenu> spinnerFilterList = getFilterListViewAdapter().getSpinnerFilterList();

		if (mSelectedSpinnerFilters != null && !mSelectedSpinnerFilters.isEmpty()) { // If previous filters were selected

			for (int spinner = 0; spinner < spinnerSize; spinner++) {

				final String filterMenuTitle = spinnerFilterList.get(spinner).getId();
				if (mSelectedSpinnerFilters.containsKey(filterMenuTitle)) {
					setSelectedSpinerFilterByCriteria(previouslySelectedSpinnerCriteriaPositions, spinnerFilterList, spinner, filterMenuTitle);
				}
			}
		}
		return previouslySelectedSpinnerCriteriaPositions;
	}

	/*
	 * Set which spinner filter criteria should be selected by its criteria
	 *
	 * @param : the array that get the selected spinner positions.
	 * @param : the list of filter menus
	 * @param : the current spinner position
	 * @param : the current id
	 */
	private void setSelectedSpinerFilterByCriteria(int[] previouslySelectedSpinnerCriteriaPositions, List<FilterMenu> spinnerFilterList, int spinner, String filterMenuTitle) {
		// There is no break, so the last matching submenu wins. For example, values [null, "a",
		// "a"] with "a" saved give position 2.
		for (int spinnerFilterMenuSubmenuIndex = 0; spinnerFilterMenuSubmenuIndex < spinnerFilterList.get(spinner).getSubmenus().size(); spinnerFilterMenuSubmenuIndex++) {

			// Looping inside each filter menu's submenu from the spinnerFilterList
			final String currentSpinnerFilterMenuCriteriaValue = spinnerFilterList.get(spinner).getSubmenus().get(spinnerFilterMenuSubmenuIndex).getCriteria().getValue();
			// A saved null value never matches, so that spinner keeps position 0.
			if (currentSpinnerFilterMenuCriteriaValue != null && currentSpinnerFilterMenuCriteriaValue.equals(mSelectedSpinnerFilters.get(filterMenuTitle))) {
				previouslySelectedSpinnerCriteriaPositions[spinner] = spinnerFilterMenuSubmenuIndex;
			}
		}
	}

	/*
	 * Resets all filters. Resets the results found text view and the footer filter button.
	 */
	private void resetFilters() {
		IllicoApplication.getDefaultTracker().send("Filtres", "R\u00e9initialiser");
		((FilterListViewAdapter) ((HeaderViewListAdapter) mFilterFragment.getFilterListView().getAdapter()).getWrappedAdapter()).resetAllFilters();
		resetResultsFoundTextViewAndFilterButton();
	}

	/*
	 * Resets the results found text view and the filter button
	 */
	public void resetResultsFoundTextViewAndFilterButton() {
		// setFilterListViewFooter must have run first, since both fields are assigned there.
		mFooterFilterButton.setEnabled(true);
		mResultsFoundTextView.setText("");
	}

	/* Gets the list containing all the Spinners from the filter's ListView Adapter.
	 *
	 * @return The list containing all the Spinners from the filter's ListView Adapter.
	 */
	private List<Spinner> getSpinnerListFromListViewAdapter() {
		return ((FilterListViewAdapter) ((HeaderViewListAdapter) mFilterFragment.getFilterListView().getAdapter()).getWrappedAdapter()).getSpinnerList();
	}

	/* Gets the filter's ListView Adapter.
	 *
	 * @return The filter's ListView Adapter.
	 */
	private FilterListViewAdapter getFilterListViewAdapter() {
		return (FilterListViewAdapter) ((HeaderViewListAdapter) mFilterFragment.getFilterListView().getAdapter()).getWrappedAdapter();
	}

	/* Gets the list containing all the SwitchCompats from the filter's ListView Adapter.
	 *
	 * @return The list containing all the SwitchCompats from the filter's ListView Adapter.
	 */
	private List<SwitchCompat> getSwitchCompatListFromListViewAdapter() {
		return ((FilterListViewAdapter) ((HeaderViewListAdapter) mFilterFragment.getFilterListView().getAdapter()).getWrappedAdapter()).getSwitchCompatList();
	}

	/* Gets the list containing all the SwitchCompatValue from the filter's ListView Adapter.
	 *
	 * @return The list containing all the SwitchCompatValue from the filter's ListView Adapter.
	 */
	private List<String> getSwitchCompatValueListFromListViewAdapter() {
		return ((FilterListViewAdapter) ((HeaderViewListAdapter) mFilterFragment.getFilterListView().getAdapter()).getWrappedAdapter()).getSwitchCompatValueList();
	}

	/* --------------------- Override the methods defined in the BaseFragmentPresenter class -------------------- */

	@Override
	public View getMainView() {
		return mFilterFragment.getView();
	}

	/*
	 * @return the Url for the filter menu
	 */
	@Override
	public String getRelativeUri() {
		return mFilterMenuUrl;
	}

	@Override
	public Type getJsonType() {
		// The anonymous TypeToken subclass keeps the generic type JsonResponse<FilterMenu> at
		// runtime for Gson.
		return new TypeToken<JsonResponse<FilterMenu>>() {}.getType();
	}

	/*
	 * @return the call back when receiving data from the server
	 */
	@Override
	public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
		// Used for the filter-menu request. Count requests go through mIllicoOkHttpCallBack
		// instead.
		return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
			@Override
			public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
				final FilterMenu filterMenu = (FilterMenu) jsonResponse.getEntity();
				// A null entity leaves the adapter unset and the loading indicator shown.
				if (filterMenu != null) {
					// The adapter and loading state change on the UI thread, since the response
					// may arrive on another thread.
					mFilterFragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mFilterFragment.setFilterListViewAdapter(new FilterListViewAdapter(mFilterFragment.getContext(), getFilterSubmenus(filterMenu)));
							FilterFragmentPresenter.this.hideLoading();
						}
					});
				}
			}

			// An invalid response does nothing, so the loading indicator stays shown.
			@Override
			public void onInvalidResponseCode(final JsonResponse<?> jsonResponse, final int responseCode, final String errorMessage) {
			}
		};
	}

	/*
	 * @return the context
	 */
	@Override
	public Context getContext() {
		return mFilterFragment.getContext();
	}

	/*
	 * @return the IllicoOkHttpRequest tag
	 */
	@Override
	public String getIllicoOkHttpRequestTag() {
		// The menu request and the count requests share this tag.
		return FilterFragment.class.getSimpleName();
	}

	/* -------------------------- Methods used for the filter menu from the unfold menu -------------------------- */

	/* Creates a list of FilterMenu (the SPINNER, SWITCH and SORT types) from the submenus of the filter menu parent.
	 *
	 * @param : the filter menu parent
	 *
	 * @return the list of filter for the filter menu
	 */
	private List<FilterMenu> getFilterSubmenus(final FilterMenu filterMenuParent) {
		// Collects the grandchildren of the parent. For example, parent → [group A → (spinner,
		// switch), group B → (sort)] gives [spinner, switch, sort]. Entries that fit none of the
		// three kinds are dropped.
		final List<FilterMenu> filterMenuSubmenus = filterMenuParent.getSubmenus();
		final List<FilterMenu> filterList = new ArrayList<FilterMenu>();

		for (int i = 0, filterMenuSubmenusSize = filterMenuSubmenus.size(); i < filterMenuSubmenusSize; ++i) {
			for (final FilterMenu filterMenu : filterMenuSubmenus.get(i).getSubmenus()) {
				if (isFilterSubmenuSpinner(filterMenu)) {
					filterList.add(filterMenu);
				} else if (isFilterSubmenuSwitch(filterMenu)) {
					filterList.add(filterMenu);
				} else if(isSortSubmenu(filterMenu)){
					filterList.add(filterMenu);
				}
			}
		}
		return filterList;
	}

	/*
	 * @param : the filter submenu
	 *
	 * @return true if filter menu is an spinner filter
	 */
	private boolean isFilterSubmenuSpinner(final FilterMenu filterSubmenu) {
		// A spinner has submenus, and its first submenu's criteria key is not "sort" in any case.
		// That first submenu must have non-null criteria with a key.
		return !filterSubmenu.getSubmenus().isEmpty() && !filterSubmenu.getSubmenus().get(0).getCriteria().getKey().equalsIgnoreCase(SORT);
	}

	/*
	 * @param : the filter submenu
	 *
	 * @return true if filter submenu is a switch filter
	 */
	private boolean isFilterSubmenuSwitch(final FilterMenu filterSubmenu) {
		// A switch is a leaf with its own non-sort criteria. A leaf without criteria is not a
		// switch.
		return filterSubmenu.getSubmenus().isEmpty() && filterSubmenu.getCriteria() != null && !filterSubmenu.getCriteria().getKey().equalsIgnoreCase(SORT);
	}

	/*
	 * @param : the filter submenu
	 *
	 * @return true if filter submenu is a sort filter
	 */
	private boolean isSortSubmenu(final FilterMenu filterSubmenu) {
		// Shares its structure with isFilterSubmenuSpinner, and only the sort-key test differs, so
		// the two never both match.
		return !filterSubmenu.getSubmenus().isEmpty() && filterSubmenu.getSubmenus().get(0).getCriteria().getKey().equalsIgnoreCase(SORT);
	}

	/* ----------------- Method used to update the number of items/elements found for the selected filters -------------- */

	/*
	 * Builds the appropriate url for the http GET request in order to get the number of elements found from the input filters.
	 */
	public void updateNumberOfItemsForSelectedFilters() {
		// With no base URL, no count is requested and the footer text keeps its current value.
		if (!TextUtils.isEmpty(mDetailedListBaseUrl)) {
			final IllicoUrl.IllicoUrlBuilder builder = new IllicoUrl.IllicoUrlBuilder(mDetailedListBaseUrl);
			for (String criteriaValue : getFilterValueList()) {
				builder.addCriteria(criteriaValue);
			}
			// Asks the detailed-list endpoint for a count only; the number comes back in the
			// response header.
			builder.addParameter(COUNT_ONLY, COUNT_ONLY_ENABLED);
			final String url = builder.build().getUrl();
			IllicoOkHttpRequest.doGet(mFilterFragment.getContext(), url, null, mIllicoOkHttpCallBack, getIllicoOkHttpRequestTag());
		}
	}

	/*
	 * Sets the appropriate number of results found in function of the SPECIFIC_NUMBER_THRESHOLD and the GENERIC_NUMBER_THRESHOLD
	 */
	private void setResultsFound(final Integer numberOfResults) {
		// For example, 120 gives the "more than 50" text, 7 gives the text for 7, and 0 gives the
		// no-results text. The callers shown always pass a non-null count.
		final Resources resources = getContext().getResources();
		String resultsFound;
		 if (numberOfResults > GENERIC_NUMBER_THRESHOLD) { // More than 50 results
			 resultsFound = resources.getString(R.string.filter_more_than_x_results_found, GENERIC_NUMBER_THRESHOLD);
		} else if (numberOfResults > SPECIFIC_NUMBER_THRESHOLD) { // From 1 to 50 results
			resultsFound = resources.getString(R.string.filter_found_x_results, numberOfResults);
		} else {
			resultsFound = resources.getString(R.string.filter_no_results_found);
		}
		if (mResultsFoundTextView != null) {
			mResultsFoundTextView.setText(resultsFound);
		}
	}

	/*
	 * Initializes the call back and sets whether the footer filter button is enabled depending on the number of results found.
	 */
	private void initCallBack() {
		// Created once and reused by every count request.
		mIllicoOkHttpCallBack = new IllicoOkHttpCallBack(mFilterFragment.getActivity(), new TypeToken<JsonResponse<List<Content>>>() {}.getType()) {

			// The mFilterFragment's activity, stored when the call back is created.
			final DetailedListActivity detailedListActivity = (DetailedListActivity) mFilterFragment.getActivity();

			@Override
			public void onFailure(final Call call, final IOException error) {
				if (detailedListActivity != null) {
					detailedListActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FilterFragmentPresenter.this.hideLoading();
						}
					});
				}
				// Loading is hidden first, then the base class handles the failure.
				super.onFailure(call, error);
			}

			@Override
			public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
				// The total count is preferred and the returned count is the fallback. If neither
				// is present, nothing is updated and loading stays shown.
				if (jsonResponse.getHeader().getTotalElementCount() != null) {
					setNumberOfElementsFound(jsonResponse.getHeader().getTotalElementCount());
				} else if (jsonResponse.getHeader().getReturnedElementCount() != null) {
					setNumberOfElementsFound(jsonResponse.getHeader().getReturnedElementCount());
				}
			}

			/* Sets the number of elements found for the detailed list page.
			 *
			 * @param : the number of elements found.
			 */
			private void setNumberOfElementsFound(final Integer numberOfElementsFound) {
				if (detailedListActivity != null) {
					// Drops any update still waiting, so a burst of responses shows only the
					// latest count.
					clearHandlerUIThread();
					detailedListActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FilterFragmentPresenter.this.hideLoading();
							// Text and button updates wait 400 ms after loading is hidden. A new
							// response or onPause cancels them.
							mHandlerUIThread.postDelayed(new Runnable() {
								@Override
								public void run() {
									setResultsFound(numberOfElementsFound);
									updateFooterFilterButtonEnabledStatus(numberOfElementsFound);
								}
							}, 400); // Delays the update by 400 ms
						}
					});
				}
			}

			@Override
			public void onInvalidResponseCode(final JsonResponse<?> jsonResponse, final int responseCode, final String errorMessage) {
				if (detailedListActivity != null) {
					detailedListActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FilterFragmentPresenter.this.hideLoading();
						}
					});
				}
			}
		};
	}

	/*
	 * Updates the status of the filter button inside the listview's footer.
	 *
	 * @param : the numberOfResults we received from the api result
	 */
	private void updateFooterFilterButtonEnabledStatus(final Integer numberOfResults) {
		// A null or non-positive count disables the footer button, so an empty result cannot be
		// applied.
		if (numberOfResults != null && numberOfResults > 0) {
			mFooterFilterButton.setEnabled(true);
		} else {
			mFooterFilterButton.setEnabled(false);
		}
	}

	/*
	 * Hides the filter animation when the user touches anywhere outside the region where the filter options are.
	 */
	public void onInterceptorPanelClick() {
		mFilterFragment.hideRevealAnimation();
	}

	/*
	 * Clears all callbacks
	 */
	public void onPause() {
		// No delayed count update runs after the fragment pauses.
		clearHandlerUIThread();
	}

	/* --------------------------------------------------------------------------------------------------------------- */

	/*
	 * Clears all callbacks and messages attached to the mHandlerUIThread Handler.
	 */
	private void clearHandlerUIThread() {
		// A null token removes every callback and message posted to this handler.
		mHandlerUIThread.removeCallbacksAndMessages(null);
	}

}
