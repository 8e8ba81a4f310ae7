package x4;

import java.util.concurrent.Executor;

import q4.g0_2;
import q4.g1_2;

import v4.i0_2;

public final class b_2 extends g1_2 implements Executor {
   
   public static final b_2 i = new b_2();
   
   public static final g0_2 j = m_2.h.f(i0_2.g("kotlinx.coroutines.io.parallelism", m4.e_2.a(64, i0_2.a()), 0, 0, 12,
         null));
   
   @Override()
   public void c(z3.g_2 context, Runnable block) {
      j.c(context, block);
   }
   
   @Override()
   public void close() {
      throw new IllegalStateException("Cannot be invoked on Dispatchers.IO".toString());
   }
   
   @Override()
   public void execute(Runnable block) {
      this.c(z3.h_2.f, block);
   }
   
   @Override()
   public String toString() {
      return "Dispatchers.IO";
   }
}
