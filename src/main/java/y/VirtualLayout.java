/*
 * Abstract layout helper that, once attached inside a ConstraintLayout, copies its own visibility
 * and elevation onto other views of that parent. m reads the two apply flags from the XML
 * attributes, and onAttachedToWindow uses them. With neither flag set, or with a parent of another
 * type, attaching changes nothing. The overrides of setElevation and setVisibility call g() after
 * the superclass setter.
 */
package y;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

import u.k_2;

public abstract class VirtualLayout extends androidx.constraintlayout.widget.c_2 {
   
   public boolean applyVisibilityOnAttach;
   public boolean applyElevationOnAttach;
   
   protected VirtualLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
   
   @Override
   public void i(ConstraintLayout parent) {
      h(parent);
   }
   
   @Override
   public void m(AttributeSet attrs) {
      super.m(attrs);
      
      if (attrs != null) {
         TypedArray ta = this.getContext().obtainStyledAttributes(attrs, d_2.n1);
         int qty = ta.getIndexCount();
         
         for (int loop = 0; loop < qty; ++loop) {
            int index = ta.getIndex(loop);
            
            // Only the attribute's presence is checked, not its value, so any visibility or
            // elevation given in XML turns its flag on.
            if (index == d_2.p1) {
               applyVisibilityOnAttach = true;
            }
            else if (index == d_2.u1) {
               applyElevationOnAttach = true;
            }
         }
         
         // The TypedArray goes back to the system here and must not be read after this.
         ta.recycle();
      }
   }
   
   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      
      if (applyVisibilityOnAttach || applyElevationOnAttach) {
         ViewParent parent = this.getParent();
         
         if (parent instanceof ConstraintLayout) {
            ConstraintLayout container = (ConstraintLayout) parent;
            int visibility = this.getVisibility();
            float elevation = this.getElevation();
            
            // apply this helper's visibility and elevation to the referenced views
            for (int loop = 0; loop < g; ++loop) {
               // Entries f[0] to f[g-1] are taken as view ids, and an id with no view in the
               // container is skipped.
               int id = f[loop];
               View view = container.k(id);
               
               if (view != null) {
                  if (applyVisibilityOnAttach) {
                     view.setVisibility(visibility);
                  }
                  
                  if (applyElevationOnAttach && elevation > 0) {
                     // Elevation is added to the view's existing translationZ, so a translationZ
                     // of 2 plus an elevation of 4 gives 6; a zero or negative elevation leaves it
                     // alone.
                     view.setTranslationZ(view.getTranslationZ() + elevation);
                  }
               }
            }
         }
      }
   }
   
   @Override
   public void setElevation(float elevation) {
      super.setElevation(elevation);
      g();
   }
   
   @Override
   public void setVisibility(int visibility) {
      super.setVisibility(visibility);
      g();
   }
   
   public void t(k_2 ids, int layoutWidget, int modelWidget) {
   }
}
