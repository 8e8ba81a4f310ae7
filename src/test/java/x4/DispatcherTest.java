package x4;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.Test;

public class DispatcherTest {
   
   private static volatile String worker;
   
   // runs blocks that hold their workers until expected of them run, and a little after; the most that ran at once
   private static int mostAtOnce(Consumer<Runnable> dispatch, int blocks, int expected) throws Exception {
      AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
      CountDownLatch gate = new CountDownLatch(1), done = new CountDownLatch(blocks);
      
      for (int loop = 0; loop < blocks; ++loop) {
         dispatch.accept(() -> {
            worker = Thread.currentThread().getName();
            most.accumulateAndGet(running.incrementAndGet(), Math::max);
            
            try {
               gate.await();
            }
            catch (InterruptedException e) {
               throw new RuntimeException(e);
            }
            
            running.decrementAndGet();
            done.countDown();
         });
      }
      
      for (int loop = 0; running.get() < expected && loop < 500; ++loop) {
         Thread.sleep(10);
      }
      
      Thread.sleep(100);
      gate.countDown();
      assertTrue(done.await(5, TimeUnit.SECONDS));
      return most.get();
   }
   
   // Dispatchers.IO as a fresh class loader makes it, with the parallelism property set
   private static Executor io(String parallelism) throws Exception {
      URL classes = b_2.class.getProtectionDomain().getCodeSource().getLocation();
      System.setProperty("kotlinx.coroutines.io.parallelism", parallelism);
      
      try {
         return (Executor) new URLClassLoader(new URL[] { classes }, null).loadClass("x4.b_2").getField("i").get(null);
      }
      finally {
         System.clearProperty("kotlinx.coroutines.io.parallelism");
      }
   }
   
   @Test
   public void pairHoldsBothValues() {
      x3.g_2<Integer, String> pair = x3.k_2.a(1, "two");
      assertEquals(1, (int) pair.first);
      assertEquals("two", pair.second);
   }
   
   @Test
   public void ioRunsBlocksOnWorkersUpToItsParallelism() throws Exception {
      int parallelism = Math.max(64, Runtime.getRuntime().availableProcessors());
      assertEquals(parallelism, mostAtOnce(b_2.i::execute, parallelism + 6, parallelism));
      assertTrue(worker.startsWith("DefaultDispatcher-worker-"));
      assertEquals(2, mostAtOnce(block -> b_2.i.c(z3.h_2.f, block), 2, 2));
      assertEquals("Dispatchers.IO", b_2.i.toString());
      assertThrows(IllegalStateException.class, b_2.i::close);
   }
   
   @Test
   public void ioParallelismComesFromItsProperty() throws Exception {
      Executor io = io("3");
      assertEquals(3, mostAtOnce(io::execute, 6, 3));
      
      for (String wrong: new String[] { "many", "0" }) {
         Throwable failure = assertThrows(ExceptionInInitializerError.class, () -> io(wrong)).getCause();
         assertTrue(failure instanceof IllegalStateException);
         assertTrue(failure.getMessage().contains("kotlinx.coroutines.io.parallelism"));
      }
   }
   
   @Test
   public void schedulerDispatcherRunsBlocksOnItsWorkers() throws Exception {
      f_2 dispatcher = new f_2(2, 4, TimeUnit.SECONDS.toNanos(1), "Speakers");
      assertEquals(2, mostAtOnce(block -> dispatcher.c(z3.h_2.f, block), 4, 2));
      assertTrue(worker.startsWith("Speakers-worker-"));
      assertEquals(4, mostAtOnce(block -> dispatcher.z(block, l_2.h, false), 4, 4));
   }
   
   @Test
   public void limitedViewRunsAtMostItsParallelism() throws Exception {
      assertSame(m_2.h, m_2.h.f(l_2.d));
      q4.g0_2 view = m_2.h.f(2);
      assertEquals(2, mostAtOnce(block -> view.c(z3.h_2.f, block), 5, 2));
      assertThrows(IllegalArgumentException.class, () -> m_2.h.f(0));
   }
}
