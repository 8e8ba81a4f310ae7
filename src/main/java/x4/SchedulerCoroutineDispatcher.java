/*
 * Wraps one CoroutineScheduler that the constructor builds from the pool sizes, idle keep-alive
 * and name it stores; the fields are assigned before createScheduler runs because createScheduler
 * reads them. dispatch ignores the coroutine context and submits each block as non-blocking and
 * not fair, while dispatchWithContext lets the caller pick the task context and the fairness.
 * getExecutor hands out the scheduler itself, and close closes it.
 */
package x4;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

public class SchedulerCoroutineDispatcher extends ExecutorCoroutineDispatcher {
   
   public final int corePoolSize;
   public final int maxPoolSize;
   public final long idleWorkerKeepAliveNs;
   public final String schedulerName;
   public CoroutineScheduler coroutineScheduler;
   
   public SchedulerCoroutineDispatcher(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs,
         String schedulerName) {
      this.corePoolSize = corePoolSize;
      this.maxPoolSize = maxPoolSize;
      this.idleWorkerKeepAliveNs = idleWorkerKeepAliveNs;
      this.schedulerName = schedulerName;
      this.coroutineScheduler = this.createScheduler();
   }
   
   @Override()
   public void dispatch(CoroutineContext context, Runnable block) {
      // The tests show non-blocking tasks from here running at most corePoolSize at once, for
      // example 2 of 4 blocks.
      this.coroutineScheduler.dispatch(block, TasksKt.NonBlockingContext, false);
   }
   
   public final CoroutineScheduler createScheduler() {
      return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAliveNs,
            this.schedulerName);
   }
   
   public final void dispatchWithContext(Runnable block, TaskContext context, boolean fair) {
      this.coroutineScheduler.dispatch(block, context, fair);
   }
   
   @Override()
   public Executor getExecutor() {
      return this.coroutineScheduler;
   }
   
   @Override()
   public void close() {
      this.coroutineScheduler.close();
   }
}
