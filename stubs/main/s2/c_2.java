// Stand-in for the Bluetooth library's device.
package s2;

import android.bluetooth.BluetoothDevice;

public class c_2 {
   
   public enum a_2 { NOT_CONNECTED, CONNECTING, CONNECTED }
   
   private final BluetoothDevice device;
   
   public c_2(BluetoothDevice device, int rssi, a_2 state) {
      this.device = device;
   }
   
   public BluetoothDevice a() {
      return device;
   }
   
   public String b() {
      return device.getName();
   }
}
