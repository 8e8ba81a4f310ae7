/*
 * Builds a kotlin Pair holding first and second, in that order.
 */
package x3;

import kotlin.Pair;

public final class Tuples {
   
   public static final <A, B> Pair<A, B> to(A first, B second){
      return new Pair<>(first, second);
   }
   
}
