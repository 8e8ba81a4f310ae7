// Stand-in for the coroutine library's parallelism check.
package v4;

final public class p_2 {
   
   static public void a(int parallelism) {
      if (parallelism < 1) {
         throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
      }
   }
}
