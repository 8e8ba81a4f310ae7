/*
 * Dispatches every block to the shared DefaultScheduler, marked as blocking and ignoring the
 * context, so its blocks run on the default dispatcher's workers.
 */
package x4;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;
import kotlinx.coroutines.scheduling.DefaultScheduler;
import kotlinx.coroutines.scheduling.TasksKt;

public final class UnlimitedIoScheduler extends CoroutineDispatcher {
   
   public static final UnlimitedIoScheduler INSTANCE = new UnlimitedIoScheduler();
   
   @Override()
   public void dispatch(CoroutineContext context, Runnable block) {
      DefaultScheduler.INSTANCE.dispatchWithContext$kotlinx_coroutines_core(block, TasksKt.BlockingContext, false);
   }
   
   @Override()
   public CoroutineDispatcher limitedParallelism(int parallelism) {
      LimitedDispatcherKt.checkParallelism(parallelism);
      // checkParallelism rejects values below 1; a cap of MAX_POOL_SIZE or more could never bind,
      // so the dispatcher itself is returned.
      return parallelism >= TasksKt.MAX_POOL_SIZE ? this : super.limitedParallelism(parallelism);
   }
}
