/*
 * Runs a BLE scan through the default adapter and reports the first matching device to a
 * SearchListener and through UIBroadcast. setScanEnable starts or stops the scan and tells the
 * listener its state as text. The scan callback asks found, which locks onto the remembered
 * address and stops the scan, then reports the device's name and address.
 */
package com.syvoto.treadmill.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.lannera.utility.iout;

/**
 * BLE scan for the body scale. The first device found is reported and remembered; until
 * resetDevice() only that device is reported again. A report ends the scan.
 */
public class ScanBleDevice
{
	public interface SearchListener
	{
		void setStatus(String status);
		void setAddress(String address);
	}
	
	private Context mContext;
	private SearchListener mListener;
	private String mAddress = null;
	private boolean bScan = false;
	
	public ScanBleDevice(Context context, SearchListener listener)
	{
		mContext = context;
		mListener = listener;
	}
	
	public synchronized void setScanEnable(boolean enable)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A call that matches the current state does nothing, so repeated enables don't start a
		// second scan or notify the listener twice.
		if (adapter == null || enable == bScan)
			return;
		if (enable)
		{
			bScan = adapter.startLeScan(mScanCallback);
		}
		else
		{
			adapter.stopLeScan(mScanCallback);
			bScan = false;
		}
		mListener.setStatus(bScan ? "scanning" : "scan stopped");
	}
	
	public synchronized void resetDevice()
	{
		mAddress = null;
	}
	
	public void exit()
	{
		setScanEnable(false);
	}
	
	private synchronized boolean found(String address)
	{
		// Results that arrive after the scan has stopped are ignored, so each scan reports at most
		// one device.
		if (!bScan || (mAddress != null && !mAddress.equals(address)))
			return false;
		mAddress = address;
		setScanEnable(false);
		return true;
	}
	
	private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			if (found(device.getAddress()))
			{
				iout.println("ScanBleDevice found " + device.getAddress() + " " + device.getName());
				new UIBroadcast(mContext).sendBleFind(device.getName());
				mListener.setAddress(device.getAddress());
			}
		}
	};
}
