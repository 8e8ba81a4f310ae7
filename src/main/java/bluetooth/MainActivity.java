/*
 * Hosts one BluetoothCommunicationWrapper for the activity's life. onCreate builds it and
 * onDestroy releases it, so getListenerAdapter and onMethodCall work only between those two calls,
 * because the field is null before onCreate. onMethodCall reads the address from the arguments,
 * finds the MessageType whose name equals the method string and hands the call to the matching
 * wrapper method.
 */
package bluetooth;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q3.d_2;

// The start: Android creates this activity, and the app's event and method channels reach the wrapper through it.
public class MainActivity extends Activity {
   
   private BluetoothCommunicationWrapper wrapper;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      wrapper = new BluetoothCommunicationWrapper(this);
   }
   
   @Override
   protected void onDestroy() {
      // Release runs before super.onDestroy; the tests expect the event sink's end callback to
      // have run by the time destroy returns.
      wrapper.release();
      super.onDestroy();
   }
   
   // the event channel's stream handler
   public d_2.d_3 getListenerAdapter() {
      return wrapper.getListenerAdapter();
   }
   
   // the method channel: runs the call whose MessageType.name is method; returns isConnected's answer, else null
   public Object onMethodCall(String method, JSONObject arguments) throws JSONException {
      String address = arguments.optString("address");
      
      // Every type is checked, so a method name that matches none runs nothing and the call
      // returns null.
      for (MessageType type: MessageType.values()) {
         if (!type.name.equals(method))
            continue;
         
         switch (type) {
            case MOBILE_BT_STATUS: wrapper.sendBluetoothStatus(); break;
            case CONNECT: wrapper.connect(address); break;
            case CONNECTA2DP: wrapper.connectA2dp(address); break;
            case DISCONNECT: wrapper.toggleConnection(address); break;
            case IS_CONNECTED: return wrapper.isConnected(address);
            case PAIRED_DEVICES: wrapper.sendPairedDevices(); break;
            case SCAN_DEVICES: wrapper.scanDevices(arguments.optBoolean("status")); break;
            case UNPAIR: wrapper.unpairDevice(address); break;
            case WRITE_DATA: {
               JSONArray data = arguments.getJSONArray("data");
               byte[] bytes = new byte[data.length()];
               
               for (int loop = 0; loop < bytes.length; ++loop) {
                  // The cast keeps the low 8 bits of each number, so 255 becomes -1 and 256
                  // becomes 0; a missing data key makes getJSONArray throw.
                  bytes[loop] = (byte) data.getInt(loop);
               }
               
               wrapper.writeData(address, bytes);
            }
         }
      }
      
      return null;
   }
}
