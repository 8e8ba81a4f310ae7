package x3;

import kotlin.Pair;

public final class k_2 {
   
   public static final <A, B> Pair<A, B> a(A first, B second){
      return new Pair<>(first, second);
   }
   
}
