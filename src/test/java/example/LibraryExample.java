/*
 * Prints a Tuples pair, then runs one block through DefaultIoScheduler, a
 * SchedulerCoroutineDispatcher and a parallelism-1 view of UnlimitedIoScheduler, waiting on a
 * latch of 3 until all three have run. It then puts a view with id 1 and a VirtualLayout helper
 * into a ConstraintLayout and prints the view's visibility and translationZ after changing the
 * helper.
 */
package example;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.concurrent.CountDownLatch;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Shows the library parts: a pair, blocks on Dispatchers.IO, a scheduler dispatcher and a limited view, a layout helper.
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
   
   @Test
   public void run() throws Exception {
      Pair<String, Integer> pair = x3.Tuples.to("speakers", 3);
      System.out.println("pair: " + pair.getFirst() + ", " + pair.getSecond());
      
      CountDownLatch done = new CountDownLatch(3);
      Runnable block = () -> {
         System.out.println("block on " + Thread.currentThread().getName());
         done.countDown();
      };
      
      x4.DefaultIoScheduler.INSTANCE.execute(block);
      // The dispatcher has a core pool of 2 and at most 4 workers, and keeps idle workers for 1
      // second, given in nanoseconds.
      new x4.SchedulerCoroutineDispatcher(2, 4, 1000000000L, "Example").dispatch(EmptyCoroutineContext.INSTANCE,
            block);
      x4.UnlimitedIoScheduler.INSTANCE.limitedParallelism(1).dispatch(EmptyCoroutineContext.INSTANCE, block);
      done.await();
      System.out.println(x4.DefaultIoScheduler.INSTANCE);
      
      Activity activity = Robolectric.setupActivity(Activity.class);
      ConstraintLayout layout = new ConstraintLayout(activity);
      View view = new View(activity);
      view.setId(1);
      y.VirtualLayout helper = new y.VirtualLayout(activity, null) {
         {
            // VirtualLayout's attach loop reads the first g entries of f as view ids, so it would
            // reach only the view with id 1.
            f = new int[] { 1 };
            g = 1;
         }
      };
      
      // The layout is not put into the activity's content, so the helper's onAttachedToWindow does
      // not run here.
      layout.addView(view);
      layout.addView(helper);
      helper.setVisibility(View.INVISIBLE);
      helper.setElevation(4);
      System.out.println("helper applied: visibility " + view.getVisibility() + ", translationZ " + view.getTranslationZ());
   }
}
