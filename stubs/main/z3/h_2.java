// Stand-in for the coroutine library's empty coroutine context.
package z3;

final public class h_2 implements g_2 {
   
   static final public h_2 f = new h_2();
}
