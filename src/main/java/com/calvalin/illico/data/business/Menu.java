/*
 * Models a menu tree of labelled entries with sort orders, links and nested submenus, and flattens
 * that tree for display. getMenuList walks the tree depth first, sorting each submenu list by
 * sortOrder and recording each labelled entry's depth in its indentLevel field.
 */
package com.calvalin.illico.data.business;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Menu
{
    private String       id;
    private int       indentLevel = 0;
    private String       label;
    private String       image;
    private int          sortOrder;
    private int          totalElementCount;
    private List<Menu>   submenus;
    private Link         link;
    private boolean          counterActive;

    /**
     * Orders menus by ascending sortOrder.
     */
    private static Comparator<Menu> SORT_ORDER = new Comparator<Menu>()
    {
        @Override
        public int compare(Menu lhs, Menu rhs)
        {
            return lhs.sortOrder - rhs.sortOrder;
        }
    };

    public String getId()
    {
        if (id == null)
        {
            return "";
        }
        else
        {
            return id;
        }
    }

    public String getLabel()
    {
        if (label == null)
        {
            return "";
        }
        else
        {
            return label;
        }
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getImage()
    {
        if (image == null)
        {
            return "";
        }
        else
        {
            return image;
        }
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public List<Menu> getSubmenus()
    {
        if (submenus == null)
        {
            return new ArrayList<>();
        }
        return Collections.unmodifiableList(submenus);
    }

    public Link getLink()
    {
        return link;
    }

    public boolean isCounterActive()
    {
        return counterActive;
    }

    /**
     * Returns a new list on each call, but the Menu objects in it belong to the tree, so their
     * indentLevel values reflect the latest flattening.
     */
    public List<Menu> getMenuList()
    {
        List<Menu> flattenedList = new ArrayList<>();
        addMenuItemToList(flattenedList, this, 0);
        return flattenedList;
    }

    /**
     * Only entries with a non-empty label are listed, and only they raise the indent for their
     * children. Unlabelled nodes are skipped, but their children are still visited at the same
     * level. For example, an unlabelled root with children A (sortOrder 2) and B (sortOrder 1),
     * where B has a child C, yields B at 0, C at 1 and A at 0.
     */
    private void addMenuItemToList(List<Menu> out_menus, Menu menu, int indentLevel)
    {
        if (menu.label != null && !menu.label.isEmpty())
        {
            menu.setIndentLevel(indentLevel);
            out_menus.add(menu);
            indentLevel++;
        }


        if (menu.submenus != null)
        {

            // Sorts the stored submenus list in place, so getSubmenus also returns the sorted
            // order afterwards.
            Collections.sort(menu.submenus, SORT_ORDER);

            for (int i = 0; i < menu.submenus.size(); i++)
            {
                addMenuItemToList(out_menus, menu.submenus.get(i), indentLevel);

            }
        }

    }

    /**
     * True whenever a submenus list exists, even an empty one.
     */
    public boolean isParentNode()
    {
        if(submenus != null)
        {
            return true;
        }
        return false;
    }

    public boolean hasImage()
    {
        return image != null && !image.isEmpty();
    }

    public int getIndentLevel()
    {
        return indentLevel;
    }

    public void setIndentLevel(int indentLevel)
    {
        this.indentLevel = indentLevel;
    }

    public int getTotalElementCount()
    {
        return totalElementCount;
    }

    public void setTotalElementCount(int totalElementCount)
    {
        this.totalElementCount = totalElementCount;
    }
}
