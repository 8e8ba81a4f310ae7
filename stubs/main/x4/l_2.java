// Stand-in for the coroutine library's scheduler constants.
package x4;

final public class l_2 {
   
   // the largest pool size
   static final public int d = (1 << 21) - 2;
   
   static final public i_2 h = new i_2(true);
   
   static final public i_2 nonBlocking = new i_2(false);
}
