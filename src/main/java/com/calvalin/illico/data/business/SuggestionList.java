/*
 * Wraps a list of suggested term strings. The getter returns a read-only view, or a new empty list
 * when none is set.
 */
package com.calvalin.illico.data.business;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionList
{
    private List<String> suggestedTerms;


    public List<String> getSuggestedTerms()
    {
        if(suggestedTerms == null)
        {
            return new ArrayList<>();
        }
        return Collections.unmodifiableList(suggestedTerms);
    }

}
