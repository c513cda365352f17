/*
 * Marks a provider as a SPONSORSHIP object type and adds nothing else to Provider.
 */
package com.calvalin.illico.data.business.content.provider;

import com.calvalin.illico.data.business.content.Content;

public class SponsorShip extends Provider {
    public SponsorShip() {
        super(Content.ObjectType.SPONSORSHIP);
    }
}
