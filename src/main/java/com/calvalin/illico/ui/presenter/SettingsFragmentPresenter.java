/*
 * Gives the settings fragment an adapter built from the supplied menu, wired once in the
 * constructor; the presenter holds no other state.
 */
package com.calvalin.illico.ui.presenter;

import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.ui.adapter.SettingsAdapter;
import com.calvalin.illico.ui.fragment.SettingsFragment;

public class SettingsFragmentPresenter {
	private SettingsFragment mSettingsFragment;

	public SettingsFragmentPresenter(final SettingsFragment settingsFragment, final Menu menu) {
		this.mSettingsFragment = settingsFragment;
		mSettingsFragment.setSettingsAdapter(new SettingsAdapter(mSettingsFragment.getActivity(), menu));
	}


}
