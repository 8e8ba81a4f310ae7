// Stand-in for the coroutine library's default scheduler dispatcher.
package x4;

import java.util.concurrent.TimeUnit;

final public class c_2 extends f_2 {
   
   static final public c_2 n = new c_2();
   
   private c_2() {
      super(m4.e_2.a(v4.i0_2.a(), 2), l_2.d, TimeUnit.SECONDS.toNanos(60), "DefaultDispatcher");
   }
}
