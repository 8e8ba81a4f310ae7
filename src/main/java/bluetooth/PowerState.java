/*
 * Power states whose string becomes the data of MOBILE_BT_STATUS responses.
 */
package bluetooth;

public enum PowerState {
   ON("on"),
   OFF("off");
   
   final public String value;
   
   PowerState(String status) {
      value = status;
   }
}
