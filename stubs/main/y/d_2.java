// Stand-in for the layout library's styleable of the helper: its attributes and their indices.
package y;

final public class d_2 {
   
   static final public int[] n1 = { android.R.attr.visibility, android.R.attr.elevation };
   
   static final public int p1 = 0;
   
   static final public int u1 = 1;
}
