/*
 * Common view of the enum choice lists: a primary and an alternative string resource id per entry.
 */
package com.calvalin.illico.data.business.enp;

public interface EnpSpinnerDataInterface {
    int getTextResourceId();
    int getAlternativeTextResourceId();
}
