/*
 * JUnit tests of Tuples and the x4 dispatchers, most of them measured by mostAtOnce. mostAtOnce
 * dispatches blocks that all wait on one gate, counts how many run at the same time, and releases
 * them once the expected number is running. worker keeps the thread name of the last block that
 * started, which the tests check against the scheduler's naming. io loads DefaultIoScheduler in
 * its own class loader so that its static parallelism is read again with a chosen property value.
 */
package x4;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.scheduling.TasksKt;

import org.junit.Test;

public class DispatcherTest {
   
   private static final EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;
   
   /**
    * Volatile because worker threads write it and the test thread reads it.
    */
   private static volatile String worker;
   
   // runs blocks that hold their workers until expected of them run, and a little after; the most that ran at once
   private static int mostAtOnce(Consumer<Runnable> dispatch, int blocks, int expected) throws Exception {
      AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
      CountDownLatch gate = new CountDownLatch(1), done = new CountDownLatch(blocks);
      
      for (int loop = 0; loop < blocks; ++loop) {
         dispatch.accept(() -> {
            worker = Thread.currentThread().getName();
            // most keeps the highest running count that any block saw when it started.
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
      
      // The extra 100 ms gives any block past the limit time to start, so running more blocks than
      // allowed would raise most above expected.
      Thread.sleep(100);
      gate.countDown();
      // Blocks left waiting get their turn after the gate opens, and all must end within 5
      // seconds.
      assertTrue(done.await(5, TimeUnit.SECONDS));
      return most.get();
   }
   
   private static URL where(Class<?> type) {
      return type.getProtectionDomain().getCodeSource().getLocation();
   }
   
   // Dispatchers.IO as a fresh class loader makes it, with the parallelism property set
   private static Executor io(String parallelism) throws Exception {
      // These are the code locations of these classes, of kotlinx coroutines and of the kotlin
      // standard library; the null parent keeps the test's own loaded copies out.
      URL[] classes = { where(DefaultIoScheduler.class), where(CoroutineDispatcher.class), where(Pair.class) };
      System.setProperty("kotlinx.coroutines.io.parallelism", parallelism);
      
      try {
         // Reading INSTANCE initializes the new copy of the class, which reads the property set
         // just above.
         return (Executor) new URLClassLoader(classes, null).loadClass("x4.DefaultIoScheduler").getField("INSTANCE")
               .get(null);
      }
      finally {
         // Cleared so that later loads and other tests see the default again.
         System.clearProperty("kotlinx.coroutines.io.parallelism");
      }
   }
   
   @Test
   public void pairHoldsBothValues() {
      Pair<Integer, String> pair = x3.Tuples.to(1, "two");
      assertEquals(1, (int) pair.getFirst());
      assertEquals("two", pair.getSecond());
   }
   
   @Test
   public void ioRunsBlocksOnWorkersUpToItsParallelism() throws Exception {
      int parallelism = Math.max(64, Runtime.getRuntime().availableProcessors());
      DefaultIoScheduler io = DefaultIoScheduler.INSTANCE;
      // On a machine with up to 64 processors the parallelism is 64, so 70 blocks are dispatched
      // and 64 are expected running at once while the other 6 wait.
      assertEquals(parallelism, mostAtOnce(io::execute, parallelism + 6, parallelism));
      assertTrue(worker.startsWith("DefaultDispatcher-worker-"));
      assertEquals(2, mostAtOnce(block -> io.dispatch(context, block), 2, 2));
      assertEquals("Dispatchers.IO", io.toString());
      assertThrows(IllegalStateException.class, io::close);
   }
   
   @Test
   public void ioParallelismComesFromItsProperty() throws Exception {
      Executor io = io("3");
      assertEquals(3, mostAtOnce(io::execute, 6, 3));
      
      for (String wrong: new String[] { "many", "0" }) {
         // The bad value makes class initialization fail, and the cause is an
         // IllegalStateException that names the property.
         Throwable failure = assertThrows(ExceptionInInitializerError.class, () -> io(wrong)).getCause();
         assertTrue(failure instanceof IllegalStateException);
         assertTrue(failure.getMessage().contains("kotlinx.coroutines.io.parallelism"));
      }
   }
   
   @Test
   public void schedulerDispatcherRunsBlocksOnItsWorkers() throws Exception {
      SchedulerCoroutineDispatcher dispatcher = new SchedulerCoroutineDispatcher(2, 4, TimeUnit.SECONDS.toNanos(1),
            "Speakers");
      // Plain dispatch marks blocks non-blocking, and the test expects them capped at corePoolSize
      // 2; blocking tasks may use all 4 workers.
      assertEquals(2, mostAtOnce(block -> dispatcher.dispatch(context, block), 4, 2));
      assertTrue(worker.startsWith("Speakers-worker-"));
      assertEquals(4, mostAtOnce(block -> dispatcher.dispatchWithContext(block, TasksKt.BlockingContext, false), 4, 4));
   }
   
   @Test
   public void limitedViewRunsAtMostItsParallelism() throws Exception {
      UnlimitedIoScheduler unlimited = UnlimitedIoScheduler.INSTANCE;
      // A cap as large as MAX_POOL_SIZE returns the scheduler itself.
      assertSame(unlimited, unlimited.limitedParallelism(TasksKt.MAX_POOL_SIZE));
      CoroutineDispatcher view = unlimited.limitedParallelism(2);
      assertEquals(2, mostAtOnce(block -> view.dispatch(context, block), 5, 2));
      assertThrows(IllegalArgumentException.class, () -> unlimited.limitedParallelism(0));
   }
}
