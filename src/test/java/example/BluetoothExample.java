/*
 * Runs the real MainActivity beside one advertising Speaker, with Bluetooth permissions granted
 * and the adapter enabled, and prints every event the listener adapter receives and every call's
 * return value. Commands come from the commands system property, split on semicolons, with
 * mobileBTStatus used when the property is unset. After each call the main looper is idled for
 * about 3 seconds, so its answers print before the next command runs.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bluetooth.MainActivity;
import q3.d_2;
import speaker.Speaker;

// Starts the app as Flutter's host does (the host isn't rebuilt), beside one speaker stand-in at 00:11:22:33:44:55,
// and runs the calls in -Dcommands, e.g. "connect 00:11:22:33:44:55; writeData 00:11:22:33:44:55 1,2,3".
@RunWith(RobolectricTestRunner.class)
public class BluetoothExample {
   
   @Test
   public void run() throws Exception {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_SCAN");
      shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
      new Speaker("00:11:22:33:44:55", "Samsung Party T50").advertise();
      ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
      
      controller.get().getListenerAdapter().b(null, new d_2.b_2() {
         @Override
         public void b(Object event) {
            System.out.println("event: " + (event instanceof byte[] ? Arrays.toString((byte[]) event) : event));
         }
         
         @Override
         public void c() {
            System.out.println("events end");
         }
      });
      
      for (String command: System.getProperty("commands", "mobileBTStatus").split(";")) {
         // The appended dash gives a one-word command a second word: "mobileBTStatus -" splits
         // into two words and uses "-" as its address.
         String[] words = (command.trim() + " -").split(" +");
         // status is true only when the second word is "true", as in "scanDevices true".
         JSONObject arguments = new JSONObject().put("address", words[1]).put("status", words[1].equals("true"));
         
         // More than three words means a byte list came third: "writeData <address> 1,2,3 -" has
         // four words and sends data [1,2,3].
         if (words.length > 3) arguments.put("data", new JSONArray("[" + words[2] + "]"));
         
         System.out.println(command.trim() + " -> " + controller.get().onMethodCall(words[0], arguments));
         
         // the answers arrive
         for (int loop = 0; loop < 300; ++loop, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
         }
      }
      
      controller.destroy();
   }
}
