/*
 * Outcomes whose integer code becomes the status field of each response.
 */
package bluetooth;

public enum ResultCode {
   
   SUCCESS(1),
   FAILURE(0),
   REQUEST(2);
   
   public int code;
   
   ResultCode(final int code) {
      this.code = code;
   }
}
