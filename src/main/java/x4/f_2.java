package x4;

import q4.g1_2;

public class f_2 extends g1_2 {
   
   public final int i;
   public final int j;
   public final long k;
   public final String l;
   public a_2 m;
   
   public f_2(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
      this.i = corePoolSize;
      this.j = maxPoolSize;
      this.k = idleWorkerKeepAliveNs;
      this.l = schedulerName;
      this.m = this.x();
   }
   
   @Override()
   public void c(z3.g_2 context, Runnable block) {
      a_2.g(this.m, block, null, false, 6, null);
   }
   
   public final a_2 x() {
      return new a_2(this.i, this.j, this.k, this.l);
   }
   
   public final void z(Runnable block, i_2 context, boolean fair) {
      this.m.f(block, context, fair);
   }
}
