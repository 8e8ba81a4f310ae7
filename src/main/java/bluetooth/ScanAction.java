/*
 * Scan actions whose integer code becomes SCAN_DEVICES response data.
 */
package bluetooth;

public enum ScanAction {
   
   start(0),
   stop(1),
   received(2),
   scanning(3);
   
   public int code;
   
   ScanAction(int code) {
      this.code = code;
   }
}
