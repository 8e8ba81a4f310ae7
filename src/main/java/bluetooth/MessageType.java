/*
 * Response kinds; sendResponse writes each constant's name string as the type field, so changing a
 * string changes what the sink receives.
 */
package bluetooth;

public enum MessageType {
   
   MOBILE_BT_STATUS("mobileBTStatus"),
   
   CONNECT("connect"),
   
   CONNECTA2DP("connectA2DP"),
   
   DISCONNECT("disconnect"),
   
   IS_CONNECTED("isConnected"),
   
   PAIRED_DEVICES("getPairedDevices"),
   
   SCAN_DEVICES("scanDevices"),
   
   WRITE_DATA("writeData"),
   
   UNPAIR("unpair");
   
   public String name;
   
   MessageType(String name) {
      this.name = name;
   }
}
