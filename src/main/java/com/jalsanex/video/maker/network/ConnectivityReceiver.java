package com.jalsanex.video.maker.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by the screens that load content lists, for the connectivity broadcast: tells its
 * listener whether the device is online after each change, so a screen loads its lists on
 * reconnect.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    public final ConnectivityListener listener;

    public ConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        listener.onNetworkConnectionChanged(info != null && info.isConnected());
    }
}
