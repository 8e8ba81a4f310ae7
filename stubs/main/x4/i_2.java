// Stand-in for the coroutine library's task context: whether a block may block its thread.
package x4;

final public class i_2 {
   
   final public boolean blocking;
   
   public i_2(boolean blocking) {
      this.blocking = blocking;
   }
}
