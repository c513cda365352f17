/*
 * Presentation shown on a secondary Display that fills it with the splash screen layout as its
 * whole content.
 */
package com.calvalin.illico.player;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;

import com.calvalin.illico.R;

public class UnallowedVideoScreenPresentation extends Presentation {

    public UnallowedVideoScreenPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
    }
}
