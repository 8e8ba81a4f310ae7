// Stand-in for the Bluetooth library's log.
package w2;

import android.util.Log;

final public class a_2 {
   
   static public void a(String tag, String message) {
      Log.d(tag, message);
   }
   
   static public void b(String tag, String message) {
      Log.e(tag, message);
   }
}
