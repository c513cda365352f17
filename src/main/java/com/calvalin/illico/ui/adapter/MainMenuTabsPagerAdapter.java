/*
 * Backs the main menu tab pager: each Menu in the list becomes one page, whose fragment
 * TemplateFactory builds from the menu's link, and one custom tab view showing the menu's label
 * and image. The list is held by reference and can be replaced with updateData.
 * getTabIndexFromNavigationLink maps a link back to the tab whose template and URI both match it.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.utils.PicassoHelper;

import java.util.List;

public class MainMenuTabsPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private List<Menu> mMenuList;
    private LayoutInflater mLayoutInflater;

    public MainMenuTabsPagerAdapter(FragmentManager fragmentManager, Context context, List<Menu> menuList) {
        super(fragmentManager);
        mContext = context;
        mMenuList = menuList;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Fragment getItem(int i) {

        // A new NavigationLink is built from the menu's link each time the pager asks for a
        // fragment.
        return TemplateFactory.getFragment(new NavigationLink(mMenuList.get(i).getLink()));
    }

    public String getMenuItemLinkUriAtPosition(int i) {
        return mMenuList.get(i).getLink().getUri();
    }

    public String getMenuItemLabel(int i) {
        return mMenuList.get(i).getLabel();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page titles are empty; the visible tab label comes from getTabView.
        return "";
    }

   public View getTabView(int position) {
       final View tabView = mLayoutInflater.inflate(R.layout.main_menu_tab_item, null);
       TextView textView = (TextView) tabView.findViewById(R.id.label);
       ImageView imageView = (ImageView) tabView.findViewById(R.id.icon);
       // Guards against a null list or a position past the end; in that case the inflated view is
       // returned with its layout defaults.
       if (mMenuList != null && mMenuList.size() > position) {
           Menu menu = mMenuList.get(position);
           textView.setText(menu.getLabel());
           PicassoHelper.bindMenuImage(mContext, imageView, menu.getImage());
       }
       return tabView;
   }

    public void updateData(List<Menu> menuSections) {
        // Only the reference is replaced.
        mMenuList = menuSections;
    }

    public int getTabIndexFromNavigationLink(NavigationLink navigationLink) {
        if (navigationLink != null) {
            // loop over the tabs
            for (int i = 0; i < mMenuList.size(); i++) {
                Link menuTabLink = mMenuList.get(i).getLink();
                // Templates are compared with ==, and the first tab whose template and URI both
                // match wins. A link with the same URI but another template does not match, and a
                // null link or no match gives -1.
                if (menuTabLink != null
                        && (menuTabLink.getTemplate() == navigationLink.getTemplate())
                        && menuTabLink.getUri().equals(navigationLink.getUri())) {
                    return i;
                }
            }
        }

        return -1;
    }

}
