// Stand-in for the coroutine library's system properties: the processor count and int properties.
package v4;

final public class i0_2 {
   
   static public int a() {
      return Runtime.getRuntime().availableProcessors();
   }
   
   // Kotlin's default-argument form: mask bit 4 leaves min at 1, bit 8 leaves max at Integer.MAX_VALUE
   static public int g(String name, int defaultValue, int min, int max, int mask, Object unused) {
      if ((mask & 4) != 0) min = 1;
      if ((mask & 8) != 0) max = Integer.MAX_VALUE;
      
      String property = System.getProperty(name);
      
      if (property == null) return defaultValue;
      
      int value;
      
      try {
         value = Integer.parseInt(property);
      }
      catch (NumberFormatException e) {
         throw new IllegalStateException("System property '" + name + "' is not a number: '" + property + "'");
      }
      
      if (value < min || value > max) {
         throw new IllegalStateException("System property '" + name + "' should be in " + min + ".." + max
               + ", but is " + value);
      }
      
      return value;
   }
}
