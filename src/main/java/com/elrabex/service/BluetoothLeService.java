/*
 * Runs a bound Android service that drives one Bluetooth LE link to a device exposing service
 * 1950, sharing connection state through static fields of MyApplication. After initialize() and
 * connect(gatt), the GATT callback walks a fixed chain: the connected state starts service
 * discovery, discovery resolves the 2A6B, 2A6C and 2A6D characteristics and enables notifications
 * on 2A6D through its 2902 descriptor, and a successful descriptor write marks the link connected,
 * stores the device address and writes the current time to 2A6C. Notified frames from 2A6D are
 * checked by calibrationData and dispatched by their second byte into broadcasts or follow-up
 * writes. Disconnection closes the GATT and broadcasts ACTION_GATT_DISCONNECTED.
 */
package com.elrabex.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.elrabex.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Clients bind to this service and call its methods directly through LocalBinder, so every method
 * runs in the caller's process with no IPC marshalling.
 */
public class BluetoothLeService extends Service
{
    private final static String TAG = BluetoothLeService.class.getSimpleName();
    /**
     * Obtained lazily in initialize() and kept for later calls, so a second initialize() reuses it
     * instead of asking the system again.
     */
    private BluetoothManager mBluetoothManager;
    /**
     * Null until initialize() succeeds; every GATT helper below returns early while it is null,
     * and scanLeDevice uses it without that check.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The single active GATT connection; it is set only by connect() and cleared by close(), and
     * all read, write and notification helpers act on it.
     */
    public BluetoothGatt mBluetoothGatt;
    /**
     * Created in initialize() on the calling thread's looper, so the connection timeout runs on
     * that thread; onConnectionStateChange needs initialize() to have run first.
     */
    private Handler mHandler;
    /**
     * Connection timeout task: posted when the link comes up and removed by service discovery or
     * disconnection, so it only fires if discovery has not answered within ten seconds.
     */
    private Runnable mRunnable;
    /**
     * Created when the service object is built, so scan timeouts run on the looper of the thread
     * that constructs the service.
     */
    private final Handler scanHandler = new Handler();
    /**
     * Remembers the pending scan-stop task so that a manual stop can cancel it before it fires.
     */
    private Runnable mScanRunnable;
    
    /**
     * Broadcast action strings; receivers register for these to follow the connection lifecycle
     * and incoming data.
     */
    public final static String DESCRIPTOR_WRITE_SUCCESS = "com.elrabex.bluetooth.DESCRIPTOR_WRITE_SUCCESS";
    public final static String ACTION_GATT_CONNECTED = "com.elrabex.bluetooth.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.elrabex.bluetooth.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.elrabex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.elrabex.bluetooth.ACTION_DATA_AVAILABLE";
    public final static String ACTION_DATA_SAVE = "com.elrabex.bluetooth.ACTION_DATA_SAVE";
    public final static String EXTRA_DATA = "com.elrabex.bluetooth.EXTRA_DATA";

    /**
     * Full 128-bit forms of 16-bit UUIDs on the Bluetooth base UUID; 2902 is the standard Client
     * Characteristic Configuration descriptor used to switch on notifications.
     */
    public static final String BLUETOOTH_SERVICE_1950 = "00001950-0000-1000-8000-00805f9b34fb";
    public static final String SEND_CHARACTERISTIC_2A6B = "00002a6b-0000-1000-8000-00805f9b34fb";
    public static final String SEND_CHARACTERISTIC_2A6C = "00002a6c-0000-1000-8000-00805f9b34fb";
    public static final String RECEIVE_CHARACTERISTIC_2A6D = "00002a6d-0000-1000-8000-00805f9b34fb";   
    public static final String DESCRIPTOR_2902 = "00002902-0000-1000-8000-00805f9b34fb";
    
    /**
     * These UUIDs stay null until initialize() parses them, so scanning, characteristic lookup and
     * frame dispatch all depend on initialize() having run.
     */
    public static UUID SERVICE_UUID;            // 服务具体值
    public static UUID SEND_2A6B_UUID;          // 服务2A6B值
    public static UUID SEND_2A6C_UUID;          // 服务2A6C值
    public static UUID RECEIVE_2A6D_UUID;       // 服务2A6D值
    public static UUID DESCRIPTOR_UUID;         // 服务描述值
    public static boolean DescriptorIndexFlag = true;
    public MyApplication myApplication;
    
    /**
     * One binder per service instance, so every client that binds gets the same service object.
     */
    private final IBinder mBinder = new LocalBinder();
    
    /**
     * Returns the local binder; clients cast it to LocalBinder and call getService().
     */
    @Override
    public IBinder onBind(Intent intent) 
    {
        return mBinder;
    }
    
    @Override
    public boolean onUnbind(Intent intent) 
    {
        return super.onUnbind(intent);
    }
    
    /**
     * Hands out this very service instance, which only works for clients in the same process.
     */
    public class LocalBinder extends Binder 
    {
        public BluetoothLeService getService() 
        {
            return BluetoothLeService.this;
        }
    }
    
    /**
     * Must be called before connect() or scanLeDevice(): it parses the UUID constants, fetches the
     * adapter, publishes it to MyApplication and builds the connection timeout; it returns false
     * if the manager or adapter is unavailable, leaving later helpers to return early.
     */
    public boolean initialize()
    {
        SERVICE_UUID = UUID.fromString(BLUETOOTH_SERVICE_1950);
        SEND_2A6B_UUID = UUID.fromString(SEND_CHARACTERISTIC_2A6B);
        SEND_2A6C_UUID = UUID.fromString(SEND_CHARACTERISTIC_2A6C);
        RECEIVE_2A6D_UUID = UUID.fromString(RECEIVE_CHARACTERISTIC_2A6D);
        DESCRIPTOR_UUID = UUID.fromString(DESCRIPTOR_2902);
        // Keeps an application reference already set from outside, and otherwise takes the
        // service's own application cast to MyApplication.
        if(myApplication == null)
            myApplication = (MyApplication) getApplication();
        
        if(mBluetoothManager == null)
        {
            mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            if(mBluetoothManager == null)
            {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if(mBluetoothAdapter == null)
        {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");            
            return false;
        }
        // Shares the adapter through a static field so other code can reach it without binding to
        // this service.
        MyApplication.mBluetoothAdapter = mBluetoothAdapter;
        // Recreated on every initialize(), so a timeout posted on an older handler is not removed
        // by removeCallbacks on the new one.
        mHandler = new Handler();
        // When this fires it only clears the in-connection flag; it does not disconnect or close
        // the GATT.
        mRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Log.e("TAG", "进入mRunnable");
                MyApplication.isInConnection = false;
            }
        };
        return true;
    }
    BluetoothGattCharacteristic gattCharacter = null;
    
    BluetoothGattService gattService = null;
    
    final Intent intent = new Intent();
    /**
     * Callbacks run on a Binder thread, not the main thread, so the state written to MyApplication
     * here is shared across threads.
     */
    public BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        // Only the connected and disconnected states are acted on; the status argument is logged
        // indirectly and otherwise ignored.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                int newState)
        {
            Log.e(TAG, newState + "getAddress()=" + gatt.getDevice().getAddress());
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                // 连接成功之后发现服务
                Log.e("TAG", "");
                boolean discoverFlag = gatt.discoverServices(); // 开始查找服务
                Log.e("TAG", "发现服务是否开始=" + discoverFlag);
                // Starts the ten second window in which onServicesDiscovered must arrive;
                // otherwise mRunnable clears MyApplication.isInConnection.
                mHandler.postDelayed(mRunnable, 10000);
            }
            else if(newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                Log.e("TAG", "");
                // Cancels the pending timeout so it cannot fire after the link is already gone.
                mHandler.removeCallbacks(mRunnable);
                // close() releases the GATT and nulls mBluetoothGatt before the broadcast, so
                // receivers see no active connection.
                close();
                MyApplication.isInConnection = false;
                broadcastUpdate(ACTION_GATT_DISCONNECTED); // 断开连接成功                
                MyApplication.isConnBluetooth = false;
            }
        }
        
        // Runs even when discovery failed; the timeout is cancelled first and the characteristics
        // are looked up in any case, each becoming null if the service or characteristic is
        // missing.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) 
        {
            Log.e(TAG, "onServicesDiscovered received: " + status);
            mHandler.removeCallbacks(mRunnable);
            // getWriteGattCharacteristic simply looks up a characteristic under service 1950, so
            // the same method also resolves the receive characteristic two lines below.
            MyApplication.send_characteristic_2A6B = getWriteGattCharacteristic(SEND_2A6B_UUID);
            MyApplication.send_characteristic_2A6C = getWriteGattCharacteristic(SEND_2A6C_UUID);
            MyApplication.receive_characteristic_2A6D = getWriteGattCharacteristic(RECEIVE_2A6D_UUID);            
            // Notifications are enabled only when discovery succeeded and 2A6D exists; otherwise
            // no descriptor write occurs and onDescriptorWrite never reports the link as
            // connected.
            if(status == BluetoothGatt.GATT_SUCCESS && MyApplication.receive_characteristic_2A6D != null)
            {
                Log.e("TAG", "");
                setCharacteristicNotification(MyApplication.receive_characteristic_2A6D, true);
            }
        }
        
        // A successful read goes through the same frame dispatch as a notification.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status)
        {
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }
        
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status)
        {
            Log.e("TAG", "--------onCharacteristicWrite success----- status:" + status);
        }
        
        // This success is treated as the moment the connection is complete: the device is
        // recorded, its MAC persisted, ACTION_GATT_CONNECTED broadcast and the time-sync frame
        // written.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status)
        {
            Log.e("TAG", "onDescriptorWrite status= " + status);
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                Log.e("TAG", "");                
                MyApplication.mBluetoothDevice = gatt.getDevice();
                MyApplication.isConnBluetooth = true;           
                // commit() writes the preference synchronously on this callback thread before the
                // broadcast goes out.
                MyApplication.editor.putString("Current_Device_MAC", MyApplication.mBluetoothDevice.getAddress()).commit();
                broadcastUpdate(ACTION_GATT_CONNECTED); // 连接成功
                if(MyApplication.isConnBluetooth)
                {
                    if(MyApplication.send_characteristic_2A6C != null)
                    {
                        if(MyApplication.mBluetoothLeService != null)
                        {
                            // The time frame from getCurrentTime() goes to 2A6C without waiting
                            // for a write response; the device's reply arrives later as a 2A6D
                            // notification with second byte 0x00.
                            byte[] value = getCurrentTime();
                            MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            MyApplication.send_characteristic_2A6C.setValue(value);
                            MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
                        }
                    }
                }
            }            
        }

        // Notifications from 2A6D land here and are passed to the dispatcher along with the
        // generic data action.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic)
        {
            Log.e("TAG", "onCharacteristicChanged");
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);  
        }        
        
        // RSSI is broadcast only on success, under the literal action "ACTION_GET_RSSI" with the
        // value in the "rssi" extra.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) 
        {           
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                broadcastUpdateRssi("ACTION_GET_RSSI", rssi);  
            }
        }
    };
    
    /**
     * Sends a bare broadcast with only an action and no extras.
     */
    private void broadcastUpdate(final String action)
    {
        final Intent intent = new Intent(action);   
        sendBroadcast(intent);
    }

    private void broadcastUpdateRssi(final String action, final int rssi) 
    {
        final Intent intent = new Intent(action);   
        intent.putExtra("rssi", rssi);
        sendBroadcast(intent);
    }
    
    /**
     * Dispatches a 2A6D frame on its second byte: 0x00 logs the time-sync result from byte 3 and
     * writes an empty value to 2A6C; 0x03 stores light data in MyApplication, broadcasts it and
     * also writes an empty value; 0x0B sets nVersionCode to 2 and stores storm data; 0x02, 0x05,
     * 0x07 and 0x0A are broadcast as ACTION_DATA_SAVE; any other code and any frame failing
     * calibrationData is dropped.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic)
    {
        // Frames from characteristics other than 2A6D are ignored entirely.
        if(RECEIVE_2A6D_UUID.compareTo(characteristic.getUuid()) == 0)
        {
            byte[] data = characteristic.getValue();
            if(calibrationData(data))
            {
                if(data[1] == 0x00)
                {
                    if(data[3] == 0x01)
                        Log.e(TAG, " -------------------同步系统时间成功");
                    else if(data[3] == 0x00)
                        Log.e(TAG, " -------------------同步系统时间失败");
            
                    // Writes to 2A6C assume discovery found it; this path runs only after the link
                    // was set up through onDescriptorWrite.
                    MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    MyApplication.send_characteristic_2A6C.setValue(new byte[]{});
                    MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
                }
                else if(data[1] == 0x02)
                {
                    // The shared intent field is reused for each send, so its action and "data"
                    // extra are overwritten on every broadcast from this method.
                    intent.putExtra("data", data); 
                    intent.setAction(ACTION_DATA_SAVE);
                    sendBroadcast(intent);
                }
                else if(data[1] == 0x03)
                {
                    Log.e("TAG", "同步灯的颜色及日出日落数据成功");
                    // The raw frame is handed to MyApplication for storage before receivers are
                    // notified, so they can read the stored values on receipt.
                    MyApplication.setLightAndTime(data);
                    intent.putExtra("data", data); 
                    intent.setAction(action);
                    sendBroadcast(intent);
                    
                    MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    MyApplication.send_characteristic_2A6C.setValue(new byte[]{});
                    MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
                }
                else if(data[1] == 0x0B)
                {
                    Log.e("TAG", "同步灯的风暴数据成功");
                    MyApplication.nVersionCode = 2;
                    MyApplication.setStormAndMode(data);
                    intent.putExtra("data", data); 
                    intent.setAction(action);
                    sendBroadcast(intent);
                }
                else if(data[1] == 0x05 || data[1] == 0x07 || data[1] == 0x0A)
                {
                    Log.e("TAG", "保存数据成功");
                    intent.putExtra("data", data); 
                    intent.setAction(ACTION_DATA_SAVE);
                    sendBroadcast(intent);
                }
            }
        }
    }
    
    /**
     * Accepts a frame only if it has at least six bytes, starts with 0xAB, has 0x55 right after
     * the checksum byte, and the checksum byte equals the byte-wrapping sum of bytes from index 1
     * up to it; byte 2 sets where the checksum sits.
     */
    public boolean calibrationData(byte[] bytes)        //校验数据
    {
        boolean result = false;
        if (bytes != null && bytes.length >= 6 && bytes[0] == (byte) 0xAB)
        {
            // Byte 2 is read as a signed byte, so values from 0x80 upward give a negative or small
            // index; for example byte 2 = 2 puts the checksum at index 5 and needs the 0x55 at
            // index 6, so at least seven bytes.
            int checksumIndex = bytes[2] + 3;       // 校验位下标
            // The bounds check rejects frames too short for the declared length; for byte 2 = -3
            // the index is 0, which passes this test but then compares byte 0 with an empty sum.
            if (checksumIndex >= 0 && checksumIndex + 1 < bytes.length && bytes[checksumIndex + 1] == 0x55)
            {
                // 从第1字节累加到校验位之前, 按字节溢出
                byte verification_count = 0;
                // Summing into a byte wraps modulo 256, matching the checksum the device sends;
                // for bytes 1 to 4 of 0x01, 0x02, 0x80, 0x90 the sum 275 wraps to 19.
                for (int i = 1; i < checksumIndex; i++)
                {
                    verification_count += bytes[i];
                }
                if (bytes[checksumIndex] == verification_count)
                {
                    result = true;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Builds an eleven byte time-sync frame: bytes 0 to 2 are fixed, bytes 3 to 8 hold year (two
     * digits), month, day, hour, minute and second from the device clock, byte 9 is the
     * byte-wrapping sum of bytes 1 to 8, and byte 10 is 0x55.
     */
    public byte[] getCurrentTime()
    {
        // The pattern uses the default locale and time zone, so the frame carries local wall-clock
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
        String dateStr = sdf.format(new Date(System.currentTimeMillis()));
        String[] time = dateStr.split("-");
        
        // The split yields exactly six numeric fields, which fill indices 3 to 8.
        byte[] resultdate = new byte[11];  
        resultdate[0] = (byte) 0xF1;
        resultdate[1] = 0x00;
        resultdate[2] = 0x06;
        resultdate[3] = (byte) Integer.parseInt(time[0]);
        for(int i = 1; i < time.length; i++)
        {
            resultdate[i+3] = (byte) Integer.parseInt(time[i]);
        }
        
        // Byte 9 starts at zero and accumulates bytes 1 to 8 with wrap-around; if those bytes add
        // up to 300 the checksum byte holds 44.
        resultdate[9] = 0x00;
        for(int i = 1; i < 9; i++)
        {
            resultdate[9] += resultdate[i];
        }
        
        resultdate[10] = 0x55;
        
        return resultdate;
    }
    
    /**
     * Only stores a GATT connection opened elsewhere; the callbacks above fire only if that
     * connection was opened with mGattCallback.
     */
    public boolean connect(BluetoothGatt gatt)
    {
        mBluetoothGatt = gatt;
        Log.e(TAG, "");
        return true;
    }
    
    /**
     * Requests disconnection only; the GATT is closed later, when the disconnected state reaches
     * onConnectionStateChange.
     */
    public void disconnect()
    {
        if(mBluetoothAdapter == null)
        {
            Log.e(TAG, "");
            return;
        }
        if(mBluetoothGatt != null)
        {
            Log.e(TAG, "进入断开蓝牙 disconnect");
            mBluetoothGatt.disconnect();
        }
    }
    
    /**
     * Returns null when no GATT is held, for example after close().
     */
    public String getDeviceAddress()
    {
        if(mBluetoothGatt == null)
        {
            return null;
        }
        return mBluetoothGatt.getDevice().getAddress();
    }
    
    /**
     * Clears the connected flag even when no GATT is held, then releases the GATT so it cannot be
     * reused.
     */
    public void close()
    {
        MyApplication.isConnBluetooth = false;
        if(mBluetoothGatt == null)
            return;
        Log.e("TAG", "mBluetoothGatt.close()");
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }
    
    /**
     * Looks up any characteristic under service 1950 and returns null when there is no GATT, the
     * service was not discovered, or the characteristic is absent.
     */
    public BluetoothGattCharacteristic getWriteGattCharacteristic(UUID uuid)
    {
        if(mBluetoothGatt == null)
        {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    public BluetoothGattCharacteristic getReadGattCharacteristic()
    {
        if(mBluetoothGatt == null)
        {
            return null;
        }
        return null;
    }

    /**
     * Always looks up the 2902 descriptor on 2A6D under service 1950; the characteristic passed in
     * is not consulted.
     */
    public BluetoothGattDescriptor getDescriptor(BluetoothGattCharacteristic gattCharacter)
    {
        if(mBluetoothGatt == null)
        {
            return null;
        }
        return mBluetoothGatt.getService(SERVICE_UUID)
                             .getCharacteristic(RECEIVE_2A6D_UUID)
                             .getDescriptor(DESCRIPTOR_UUID);
    }

    /**
     * Enables local delivery of notifications and then writes ENABLE_NOTIFICATION_VALUE to the
     * 2902 descriptor so the device starts sending; the write's outcome arrives in
     * onDescriptorWrite.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable)
    {
        if(mBluetoothAdapter == null || mBluetoothGatt == null)
        {
            Log.e(TAG, "");
            return false;
        }
        Log.e(TAG, "");
        mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
        // The descriptor is used without a null check, so this relies on 2A6D carrying a 2902
        // descriptor.
        BluetoothGattDescriptor descriptor = getDescriptor(characteristic);                                                                                        
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);        
        return mBluetoothGatt.writeDescriptor(descriptor);
    }
    
    /**
     * Starts an asynchronous read whose result comes back through onCharacteristicRead.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        if(mBluetoothAdapter == null || mBluetoothGatt == null)
        {
            Log.e(TAG, "");
            return;
        }
        Log.e("TAG", "");
        mBluetoothGatt.readCharacteristic(characteristic);
    }
    
    /**
     * Starts an asynchronous write using the characteristic's current value and write type; the
     * result of the underlying call is discarded.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        if(mBluetoothAdapter == null || mBluetoothGatt == null)
        {
            Log.e("TAG", mBluetoothAdapter + "" + mBluetoothGatt);
            return;
        }
        Log.e(TAG, "");
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Unlike setCharacteristicNotification, this writes the descriptor's value as it stands and
     * returns whether the write was started.
     */
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor)
    {
        if(mBluetoothAdapter == null || mBluetoothGatt == null)
        {
            return false;
        }
        Log.e(TAG, "写入writeDescriptor");
        return mBluetoothGatt.writeDescriptor(descriptor);
    }
    
    /**
     * The result arrives asynchronously in onReadRemoteRssi.
     */
    public void readRemoteRssi() 
    {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) 
        {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        
        mBluetoothGatt.readRemoteRssi();
    }

    /**
     * Starting a scan filters on service 1950 and schedules an automatic stop after twelve
     * seconds; stopping cancels that pending stop and stops the scan for the same callback, so the
     * callback passed must match the one used to start.
     */
    public void scanLeDevice(final boolean enable, final BluetoothAdapter.LeScanCallback callback)
    {
        // The scheduled stop also clears MyApplication.isInConnection, which a manual stop does
        // not do.
        final Runnable stopScanRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                MyApplication.isInConnection = false;
                scanLeDevice(false, callback);
            }
        };
        if(enable)
        {
            Log.e("TAG", "");
            mScanRunnable = stopScanRunnable;
            // Only the latest scheduled stop is tracked, so starting twice before a stop leaves
            // the earlier timer still pending.
            scanHandler.postDelayed(stopScanRunnable, 12000);
            mBluetoothAdapter.startLeScan(new UUID[] {SERVICE_UUID}, callback);
        }
        else
        {
            Log.e("TAG", "");
            if(mScanRunnable != null)
                scanHandler.removeCallbacks(mScanRunnable);
            mBluetoothAdapter.stopLeScan(callback);
        }
    }
    
}
