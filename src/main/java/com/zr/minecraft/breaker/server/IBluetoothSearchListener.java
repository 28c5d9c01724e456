/*
 * Callback that reports each Bluetooth device found while searching for a server.
 */
package com.zr.minecraft.breaker.server;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothSearchListener {

     public abstract void onFoundServer(BluetoothDevice device);
}
