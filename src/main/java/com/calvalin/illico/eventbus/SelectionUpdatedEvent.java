/*
 * Event message that carries one Selection. The constructor sets it, and getSelection returns that
 * same reference unchanged.
 */
package com.calvalin.illico.eventbus;

import com.calvalin.illico.data.business.content.Selection;

public class SelectionUpdatedEvent {

    private Selection mSelection;

    public SelectionUpdatedEvent(Selection selection) {
        this.mSelection = selection;
    }

    public Selection getSelection() {
        return mSelection;
    }
}
