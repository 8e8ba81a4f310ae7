// Stand-in for the Bluetooth library's device found by a BLE scan, with its advertising data.
package s2;

import android.bluetooth.BluetoothDevice;

public class a_2 extends c_2 {
   
   private final byte[] advertisement;
   
   public a_2(BluetoothDevice device, int rssi, byte[] advertisement) {
      super(device, rssi, c_2.a_2.NOT_CONNECTED);
      this.advertisement = advertisement;
   }
   
   public byte[] c() {
      return advertisement;
   }
}
