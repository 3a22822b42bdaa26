/*
 * Bound service that holds one GATT connection to a BLE device and turns its notifications into
 * broadcasts. A client binds through LocalBinder and calls connect with an address. The GATT
 * callback then broadcasts the connection state, starts service discovery, and queues a CCC
 * descriptor write for each notifying characteristic. These writes are sent one per
 * onDescriptorWrite. Each value change is broadcast with its raw bytes. Unbinding or destroying
 * the service closes the connection.
 */
package com.syvoto.treadmill.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lannera.utility.iout;

import java.util.LinkedList;
import java.util.UUID;

/**
 * GATT link to the body scale. Once connected it discovers the services and turns on
 * notifications for every characteristic that can notify; each notification is broadcast as
 * ACTION_DATA_AVAILABLE with the value in EXTRA_DATA.
 */
public class BluetoothLeService extends Service
{
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	// Client Characteristic Configuration descriptor
	private final static UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Handed to every binding client; getService returns this same instance, so clients call
	 * connect, disconnect and close on it directly.
	 */
	private final IBinder mBinder = new LocalBinder();
	private BluetoothGatt mGatt = null;
	// GATT takes one write at a time, so the descriptors are written one after another.
	private final LinkedList<BluetoothGattDescriptor> mPending = new LinkedList<BluetoothGattDescriptor>();
	
	public class LocalBinder extends Binder
	{
		public BluetoothLeService getService()
		{
			return BluetoothLeService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		// onUnbind runs once all clients have unbound, so the GATT link does not outlive its last
		// client.
		close();
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy()
	{
		close();
		super.onDestroy();
	}
	
	/**
	 * Drops any earlier link and connects to the device; false when Bluetooth is missing.
	 */
	public synchronized boolean connect(String address)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || address == null)
			return false;
		// Any previous gatt is closed first, so a second connect does not leave an earlier
		// connection open.
		close();
		// With autoConnect false, a direct connection is attempted now; whether it succeeds
		// arrives later in onConnectionStateChange, not in this return value.
		mGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		iout.println("BluetoothLeService connect " + address + " gatt=" + mGatt);
		return mGatt != null;
	}
	
	public synchronized void disconnect()
	{
		if (mGatt != null)
			mGatt.disconnect();
	}
	
	/**
	 * Releases the link; no disconnect broadcast follows.
	 */
	public synchronized void close()
	{
		if (mGatt != null)
		{
			mGatt.close();
			mGatt = null;
		}
	}
	
	private void broadcast(String action, byte[] data)
	{
		Intent intent = new Intent(action);
		if (data != null)
			intent.putExtra(EXTRA_DATA, data);
		sendBroadcast(intent);
	}
	
	private void writeNext(BluetoothGatt gatt)
	{
		// Takes one descriptor per call; the next one is written only when onDescriptorWrite
		// reports the previous one, whatever its status.
		BluetoothGattDescriptor d = mPending.poll();
		if (d != null)
			gatt.writeDescriptor(d);
	}
	
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			iout.println("BluetoothLeService state=" + newState + " status=" + status);
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				broadcast(ACTION_GATT_CONNECTED, null);
				// Notifications can only be enabled after discovery finishes, and its result
				// arrives in onServicesDiscovered.
				gatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				broadcast(ACTION_GATT_DISCONNECTED, null);
			}
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			// Clearing drops descriptors left from an earlier discovery, so only those of this
			// gatt are queued.
			mPending.clear();
			for (BluetoothGattService service : gatt.getServices())
			{
				for (BluetoothGattCharacteristic c : service.getCharacteristics())
				{
					BluetoothGattDescriptor d = c.getDescriptor(CCC_DESCRIPTOR);
					if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && d != null)
					{
						// setCharacteristicNotification only enables delivery on this side; the
						// device starts notifying once its CCC descriptor holds
						// ENABLE_NOTIFICATION_VALUE, which the queued write sets.
						gatt.setCharacteristicNotification(c, true);
						d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						mPending.add(d);
					}
				}
			}
			writeNext(gatt);
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			writeNext(gatt);
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			// Receivers of ACTION_DATA_AVAILABLE get the characteristic's raw payload as the byte
			// array extra EXTRA_DATA.
			broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
		}
	};
}
