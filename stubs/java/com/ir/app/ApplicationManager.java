// Stand-in for the DRM vendor's in-app protection manager: protects nothing.
package com.ir.app;

import android.content.Context;

public class ApplicationManager {

    public ApplicationManager(String vmName, Context context, Object options) {
    }
}
