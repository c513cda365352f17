/*
 * Reads the app's bundled raw config resource into an IllicoConfiguration; the stream opens when
 * the loader is constructed and is closed by load.
 */
package com.calvalin.illico.configuration;

import android.content.Context;

import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;

import java.io.InputStream;

public class IllicoConfigurationLoader extends Configuration.Loader<IllicoConfiguration> {
    public IllicoConfigurationLoader(Context context, Configuration configuration) {
        super(new InputStream[]{context.getResources().openRawResource(R.raw.config)}, configuration);
    }
}
