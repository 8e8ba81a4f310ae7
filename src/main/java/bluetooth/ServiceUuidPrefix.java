package bluetooth;

public enum ServiceUuidPrefix {
   
   // a placeholder: the speakers' own service UUID prefix isn't in these files
   speaker("0000abcd");
   
   final public String prefix;
   
   ServiceUuidPrefix(String prefix) {
      this.prefix = prefix;
   }
   
   static public boolean matches(String prefix) {
      for (ServiceUuidPrefix servicePrefix: ServiceUuidPrefix.values()) {
         if (servicePrefix.prefix.equals(prefix)) {
            return true;
         }
      }
      
      return false;
   }
}
