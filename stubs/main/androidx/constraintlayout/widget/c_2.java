// Stand-in for ConstraintLayout's helper base: a view that refers to other views of its layout by id.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

public abstract class c_2 extends View {
   
   // the referenced ids and their count, set by the subclass
   public int[] f;
   public int g;
   
   public c_2(Context context, AttributeSet attrs) {
      super(context, attrs);
      m(attrs);
   }
   
   public void m(AttributeSet attrs) {
   }
   
   public void g() {
      ViewParent parent = getParent();
      
      if (parent instanceof ConstraintLayout) {
         h((ConstraintLayout) parent);
      }
   }
   
   // gives each referenced view this helper's visibility and elevation
   public void h(ConstraintLayout parent) {
      for (int loop = 0; loop < g; ++loop) {
         View view = parent.k(f[loop]);
         
         if (view != null) {
            view.setVisibility(getVisibility());
            
            if (getElevation() > 0) {
               view.setTranslationZ(view.getTranslationZ() + getElevation());
            }
         }
      }
   }
   
   public void i(ConstraintLayout parent) {
   }
}
