/*
 * Wraps a list of seasons. The getter returns the stored list itself, or a new empty list that is
 * not stored when the field is null.
 */
package com.calvalin.illico.data.business.content;

import com.calvalin.illico.data.business.content.media.Season;

import java.util.ArrayList;
import java.util.List;

public class SeasonHierarchy {

    private List<Season> seasonList;

    public List<Season> getSeasonList() {
        if (seasonList == null) {
            return new ArrayList<>();
        }
        return seasonList;
    }

}
