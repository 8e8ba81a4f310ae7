// Stand-in for the Bluetooth library's manager (the library can't be had), one a process, over android.bluetooth:
// power, BLE scan, SPP links over RFCOMM, bonding and A2DP, each reported to its listener.
package r2;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static s2.c_2.a_2.*;

final public class a_2 {
   
   private static a_2 instance;
   
   private final String logTag = "BTManager";
   private final Context context;
   private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
   private final Map<String, Link> links = new ConcurrentHashMap<>();
   private volatile BluetoothProfile a2dp;
   private g_2 powerListener;
   private e_2 scanListener;
   private t2.c_2 linkListener;
   private t2.d_2 dataListener;
   private d_2 bondListener;
   private c_2 a2dpListener;
   
   private final BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
         
         switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
               switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                  case BluetoothAdapter.STATE_ON: powerListener.b(); break;
                  case BluetoothAdapter.STATE_OFF: powerListener.close();
               }
               break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
               switch (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                  case BluetoothProfile.STATE_CONNECTED: a2dpListener.n(device.getAddress(), device.getName()); break;
                  case BluetoothProfile.STATE_DISCONNECTED: a2dpListener.j(device.getAddress());
               }
         }
      }
   };
   
   private final ScanCallback scanCallback = new ScanCallback() {
      @Override
      public void onScanResult(int callbackType, ScanResult result) {
         scanListener.i(new s2.a_2(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes()));
      }
   };
   
   private a_2(Context context) {
      this.context = context;
      
      IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
      filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
      context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
      
      adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
         @Override
         public void onServiceConnected(int profile, BluetoothProfile proxy) {
            a2dp = proxy;
         }
         
         @Override
         public void onServiceDisconnected(int profile) {
            a2dp = null;
         }
      }, BluetoothProfile.A2DP);
   }
   
   static public synchronized a_2 f(Context context) {
      if (instance == null) {
         instance = new a_2(context.getApplicationContext());
      }
      
      return instance;
   }
   
   public void q(g_2 listener) {
      powerListener = listener;
   }
   
   public void s(e_2 listener) {
      scanListener = listener;
   }
   
   public void r(t2.c_2 listener) {
      linkListener = listener;
   }
   
   public void t(t2.d_2 listener) {
      dataListener = listener;
   }
   
   public void p(d_2 listener) {
      bondListener = listener;
   }
   
   public void o(c_2 listener) {
      a2dpListener = listener;
   }
   
   public boolean k() {
      return adapter.isEnabled();
   }
   
   public List<s2.c_2> g() {
      List<s2.c_2> devices = new ArrayList<>();
      
      for (BluetoothDevice device: adapter.getBondedDevices()) {
         devices.add(new s2.c_2(device, 0, i(device.getAddress())));
      }
      
      return devices;
   }
   
   public void m(boolean start) {
      BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
      
      if (start) {
         scanner.startScan(scanCallback);
      }
      else {
         scanner.stopScan(scanCallback);
         scanListener.m();
      }
   }
   
   // the SPP link is CONNECTING before this returns; it connects and reads on its own thread
   public void c(String address, String uuid) {
      Link link = new Link(adapter.getRemoteDevice(address), UUID.fromString(uuid));
      
      links.put(address, link);
      link.start();
   }
   
   public s2.c_2.a_2 i(String address) {
      Link link = links.get(address);
      
      return link == null ? NOT_CONNECTED : link.state;
   }
   
   public boolean j(String address) {
      return i(address) == CONNECTED;
   }
   
   public void n(String address, byte[] bytes) {
      Link link = links.get(address);
      
      if (link == null || link.state != CONNECTED) {
         w2.a_2.b(logTag, "write: not connected to " + address);
         return;
      }
      
      try {
         OutputStream output = link.socket.getOutputStream();
         output.write(bytes);
         output.flush();
         dataListener.c(address, false, bytes);
      }
      catch (IOException e) {
         w2.a_2.b(logTag, "write: " + e);
      }
   }
   
   public int h(s2.c_2 device) {
      BluetoothProfile proxy = a2dp;
      
      return proxy == null ? BluetoothProfile.STATE_DISCONNECTED : proxy.getConnectionState(device.a());
   }
   
   public void b(s2.c_2 device) {
      hidden(a2dp, "connect", device.a());
   }
   
   // pairs when not bonded, then connects A2DP
   public void d(String address) {
      BluetoothDevice device = adapter.getRemoteDevice(address);
      
      if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
         device.createBond();
      }
      
      b(new s2.c_2(device, 0, i(address)));
   }
   
   // the SPP link first, then A2DP
   public void e(s2.c_2 device) {
      Link link = links.remove(device.a().getAddress());
      
      if (link != null) {
         link.close();
      }
      
      hidden(a2dp, "disconnect", device.a());
   }
   
   public void a(BluetoothDevice device) {
      if (hidden(device, "removeBond")) {
         bondListener.f(device.getAddress());
      }
   }
   
   public void l() {
      BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
      
      if (scanner != null) {
         scanner.stopScan(scanCallback);
      }
      
      for (Link link: links.values()) {
         link.close();
      }
      
      links.clear();
      
      if (a2dp != null) {
         adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
      }
      
      context.unregisterReceiver(receiver);
      
      synchronized (a_2.class) {
         instance = null;
      }
   }
   
   // a method that the framework hides, by reflection: with a device as its argument, or none
   private boolean hidden(Object target, String method, BluetoothDevice... device) {
      try {
         Class<?>[] types = device.length == 0 ? new Class<?>[0] : new Class<?>[] { BluetoothDevice.class };
         
         return target != null && (Boolean) target.getClass().getMethod(method, types).invoke(target, (Object[]) device);
      }
      catch (ReflectiveOperationException e) {
         w2.a_2.b(logTag, method + ": " + e);
         return false;
      }
   }
   
   private class Link extends Thread {
      private final BluetoothDevice device;
      private final UUID uuid;
      private volatile s2.c_2.a_2 state = CONNECTING;
      private volatile BluetoothSocket socket;
      
      Link(BluetoothDevice device, UUID uuid) {
         this.device = device;
         this.uuid = uuid;
      }
      
      @Override
      public void run() {
         String address = device.getAddress();
         boolean bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
         
         try {
            socket = device.createRfcommSocketToServiceRecord(uuid);
            socket.connect();
            state = CONNECTED;
            linkListener.a(address, bonded, true);
            
            InputStream input = socket.getInputStream();
            byte[] buffer = new byte[1024];
            
            for (int count = input.read(buffer); count >= 0; count = input.read(buffer)) {
               dataListener.e(address, true, Arrays.copyOf(buffer, count));
            }
         }
         catch (IOException e) {
            w2.a_2.b(logTag, "link " + address + ": " + e);
         }
         
         state = NOT_CONNECTED;
         links.remove(address, this);
         close();
         linkListener.a(address, bonded, false);
      }
      
      void close() {
         try {
            if (socket != null) socket.close();
         }
         catch (IOException e) {
            w2.a_2.b(logTag, "close: " + e);
         }
         
         interrupt();
      }
   }
}
