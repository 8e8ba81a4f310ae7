/*
 * Sends every block, whether it comes through dispatch or execute, to limitedDispatcher, a view of
 * UnlimitedIoScheduler capped by the kotlinx.coroutines.io.parallelism system property. Without
 * the property the cap is max(64, available processors), so 8 processors give 64 and 96 give 96; a
 * value outside 1 to Integer.MAX_VALUE fails class initialization. getExecutor returns the object
 * itself and close always throws, so this shared instance cannot be shut down.
 */
package x4;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ranges.RangesKt;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;

public final class DefaultIoScheduler extends ExecutorCoroutineDispatcher implements Executor {
   
   public static final DefaultIoScheduler INSTANCE = new DefaultIoScheduler();
   
   public static final CoroutineDispatcher limitedDispatcher = UnlimitedIoScheduler.INSTANCE.limitedParallelism(
         SystemPropsKt.systemProp("kotlinx.coroutines.io.parallelism",
               RangesKt.coerceAtLeast(64, SystemPropsKt.getAVAILABLE_PROCESSORS()), 1, Integer.MAX_VALUE));
   
   @Override()
   public void dispatch(CoroutineContext context, Runnable block) {
      limitedDispatcher.dispatch(context, block);
   }
   
   @Override()
   public void close() {
      throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
   }
   
   @Override()
   public void execute(Runnable block) {
      this.dispatch(EmptyCoroutineContext.INSTANCE, block);
   }
   
   @Override()
   public Executor getExecutor() {
      return this;
   }
   
   @Override()
   public String toString() {
      return "Dispatchers.IO";
   }
}
