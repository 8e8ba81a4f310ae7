package x4;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

public class f_2 extends ExecutorCoroutineDispatcher {
   
   public final int i;
   public final int j;
   public final long k;
   public final String l;
   public CoroutineScheduler m;
   
   public f_2(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
      this.i = corePoolSize;
      this.j = maxPoolSize;
      this.k = idleWorkerKeepAliveNs;
      this.l = schedulerName;
      this.m = this.x();
   }
   
   @Override()
   public void dispatch(CoroutineContext context, Runnable block) {
      this.m.dispatch(block, TasksKt.NonBlockingContext, false);
   }
   
   public final CoroutineScheduler x() {
      return new CoroutineScheduler(this.i, this.j, this.k, this.l);
   }
   
   public final void z(Runnable block, TaskContext context, boolean fair) {
      this.m.dispatch(block, context, fair);
   }
   
   @Override()
   public Executor getExecutor() {
      return this.m;
   }
   
   @Override()
   public void close() {
      this.m.close();
   }
}
