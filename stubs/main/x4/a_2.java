// Stand-in for the coroutine library's scheduler, handing on to java.util.concurrent's executors:
// non-blocking blocks run on at most core workers, blocking ones on more, up to max.
package x4;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final public class a_2 {
   
   private final ThreadPoolExecutor cpu;
   private final ThreadPoolExecutor io;
   
   public a_2(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
      AtomicInteger count = new AtomicInteger();
      ThreadFactory factory = block -> {
         Thread worker = new Thread(block, schedulerName + "-worker-" + count.incrementAndGet());
         worker.setDaemon(true);
         return worker;
      };
      
      cpu = new ThreadPoolExecutor(corePoolSize, corePoolSize, idleWorkerKeepAliveNs, TimeUnit.NANOSECONDS,
            new LinkedBlockingQueue<>(), factory);
      cpu.allowCoreThreadTimeOut(true);
      io = new ThreadPoolExecutor(0, maxPoolSize, idleWorkerKeepAliveNs, TimeUnit.NANOSECONDS,
            new SynchronousQueue<>(), factory);
   }
   
   public void f(Runnable block, i_2 context, boolean fair) {
      (context.blocking ? io : cpu).execute(block);
   }
   
   // Kotlin's default-argument form: mask bit 2 gives the non-blocking context, bit 4 fair false
   static public void g(a_2 scheduler, Runnable block, i_2 context, boolean fair, int mask, Object unused) {
      if ((mask & 2) != 0) context = l_2.nonBlocking;
      if ((mask & 4) != 0) fair = false;
      
      scheduler.f(block, context, fair);
   }
}
