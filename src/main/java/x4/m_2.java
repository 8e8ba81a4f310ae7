package x4;

import q4.g0_2;

import v4.p_2;

public final class m_2 extends g0_2 {
   
   public static final m_2 h = new m_2();
   
   @Override()
   public void c(z3.g_2 context, Runnable block) {
      c_2.n.z(block, l_2.h, false);
   }
   
   @Override()
   public g0_2 f(int parallelism) {
      p_2.a(parallelism);
      return parallelism >= l_2.d ? (g0_2)this : super.f(parallelism);
   }
}
