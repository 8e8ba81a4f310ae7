/*
 * Models accepted by sendPairedDevices, each holding the string that a paired device's name is
 * checked against.
 */
package bluetooth;

public enum SupportedDevice {
   
   t40("Samsung Party T40"),
   t50("Samsung Party T50"),
   t70("Samsung Party T70"),
   
   t40_2("MX-T40"),
   t50_2("MX-T50"),
   t70_2("MX-T70"),
   
   b40("MX-ST4B"),
   b50("MX-ST5B"),
   b90("MX-ST9B");
   
   final public String modelName;
   
   SupportedDevice(String name) {
      modelName = name;
   }
   
   /**
    * Substring match: any name containing a listed model string passes, even with extra text
    * around it, and the loop returns at the first hit.
    */
   static public boolean isSupportedModel(String modelName) {
      for (SupportedDevice connectableDevice: SupportedDevice.values()) {
         if (modelName.contains(connectableDevice.modelName)) {
            return true;
         }
      }
      
      return false;
   }
}
