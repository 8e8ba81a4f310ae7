// Stand-in for the standard library's pair.
package x3;

final public class g_2<A, B> {
   
   final public A first;
   final public B second;
   
   public g_2(A first, B second) {
      this.first = first;
      this.second = second;
   }
}
