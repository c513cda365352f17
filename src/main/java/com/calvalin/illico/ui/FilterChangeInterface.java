/*
 * Callbacks for a filter button press with genres and for a filter change.
 */
package com.calvalin.illico.ui;

import java.util.List;

public interface FilterChangeInterface {
    void onFilterButtonPressed(List<String> genreList);
    void onFilterChanged();
}
