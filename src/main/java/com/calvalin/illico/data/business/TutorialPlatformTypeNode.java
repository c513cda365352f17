/*
 * French and English tutorial content for one platform. Either getter returns null if that field
 * was never set.
 */
package com.calvalin.illico.data.business;

public class TutorialPlatformTypeNode {

    private TutorialContent fr;
    private TutorialContent en;

    public TutorialContent getFrContent() {
        return fr;
    }

    public TutorialContent getEnContent() {
        return en;
    }

}
