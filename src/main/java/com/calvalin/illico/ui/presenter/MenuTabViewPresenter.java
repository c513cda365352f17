package com.calvalin.illico.ui.presenter;

import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.ui.view.MenuTabView;

import java.util.Iterator;
import java.util.List;

/**
 * Presenter for the MenuTabView View.
 */
public class MenuTabViewPresenter {

    /**
     * First radio button of the MenuTabView must be selected
     */
    private boolean mFirstRadioButtonNeedToBeSelected = true;

    /**
     * The MenuTabView to display
     */
    private final MenuTabView mMenuTabView;

    /**
     * Constructor
     *
     * @param menuTabView The MenuTabView to display
     * @param section     The section related to this menu
     */
    public MenuTabViewPresenter(MenuTabView menuTabView, Page.Section section) {
        mMenuTabView = menuTabView;

        // The section is cast to SectionMenu, so callers must pass only menu sections; any other
        // subtype throws ClassCastException.
        Page.SectionMenu sectionMenu = (Page.SectionMenu) section;
        if (sectionMenu.getSectionContent() != null) {
            updateLayout(sectionMenu.getSectionContent().getSubmenus());
        }
    }

    /**
     * Update the layout with the given menu list
     *
     * @param menuList The menu list
     */
    private void updateLayout(List<Menu> menuList) {
        // Null or empty submenus add nothing.
        if (menuList != null && !menuList.isEmpty()) {
            Iterator<Menu> iterator = menuList.iterator();
            while (iterator.hasNext()) {
                Menu menu = iterator.next();
                // Separators go only between items: 3 menus give button, separator, button,
                // separator, button.
                createRadioButton(menu);

                // Add a divider between the menus if needed
                if (iterator.hasNext()) {
                    createSeparator();
                }
            }
        }
    }

    /**
     * Creates a radio button with the given menu data.
     *
     * @param menu The menu data
     */
    private void createRadioButton(Menu menu) {
        mMenuTabView.addRadioButton(menu.getLabel(), menu.getLink().getUri(), mFirstRadioButtonNeedToBeSelected);
        // Only the first button this presenter creates is marked selected.
        if (mFirstRadioButtonNeedToBeSelected) {
            mFirstRadioButtonNeedToBeSelected = false;
        }
    }

    /**
     * Creates a separator between menus
     */
    private void createSeparator() {
        mMenuTabView.addSeparator();
    }
}
