// Stand-in for GCM's receiver: hands a received push intent to the app's service that handles the same action.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info != null) {
            service.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            context.startService(service);
        }
    }
}
