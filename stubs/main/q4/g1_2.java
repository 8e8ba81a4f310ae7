// Stand-in for the coroutine library's executor dispatcher, a dispatcher that can be closed.
package q4;

public abstract class g1_2 extends g0_2 {
   
   public void close() {
   }
}
