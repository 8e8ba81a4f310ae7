// Stand-in for the coroutine library's dispatcher: runs blocks through c, and gives limited views of itself.
package q4;

import java.util.ArrayDeque;

public abstract class g0_2 {
   
   public abstract void c(z3.g_2 context, Runnable block);
   
   // a view of this dispatcher that runs at most parallelism blocks at once
   public g0_2 f(int parallelism) {
      v4.p_2.a(parallelism);
      g0_2 outer = this;
      
      return new g0_2() {
         private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
         private int running = 0;
         
         @Override
         public void c(z3.g_2 context, Runnable block) {
            synchronized (queue) {
               queue.add(block);
               
               if (running == parallelism) return;
               
               ++running;
            }
            
            outer.c(context, () -> {
               for (Runnable next = next(); next != null; next = next()) {
                  next.run();
               }
            });
         }
         
         private Runnable next() {
            synchronized (queue) {
               Runnable next = queue.poll();
               
               if (next == null) --running;
               
               return next;
            }
         }
      };
   }
}
