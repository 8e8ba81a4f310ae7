// Stand-in for the standard library's coerceAtLeast.
package m4;

final public class e_2 {
   
   static public int a(int value, int minimum) {
      return Math.max(value, minimum);
   }
}
