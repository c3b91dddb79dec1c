/*
 * Answers two connectivity questions through static methods that keep no state: whether Android
 * reports an active, connected network, and which IPv4 address the device holds on any interface.
 */
package com.sellanex.nicm.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkDetails {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so null counts as offline.
        return info != null && info.isConnected();
    }

    /** The first non-loopback IPv4 address of this device, or "" when there is none. */
    public static String getLocalIpAddress() throws SocketException {
        // Interfaces and their addresses are walked in the order the system lists them, so with
        // several IPv4 addresses the first one met wins, and IPv6 addresses are always skipped.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                    return address.getHostAddress();
            }
        }
        return "";
    }
}
