/*
 * Wraps the tutorial list read from the "android" key; the getter returns a new empty list when
 * that key was missing or null.
 */
package com.calvalin.illico.http.json;

import com.google.gson.annotations.SerializedName;
import com.calvalin.illico.data.business.Tutorial;

import java.util.ArrayList;
import java.util.List;

public class TutorialJsonResponse {
    @SerializedName("android")
    private List<Tutorial> tutorialList;

    public TutorialJsonResponse() {
    }

    public List<Tutorial> getTutorialList() {
        if (tutorialList == null) {
            return new ArrayList<>();
        }
        return tutorialList;
    }
}
