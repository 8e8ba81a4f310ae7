package x3;

public final class k_2 {
   
   public static final <A, B> g_2<A, B> a(A first, B second){
      return new g_2<>(first, second);
   }
   
}
