// Stand-in for ConstraintLayout (its library isn't served here): a FrameLayout that finds its children by id.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
   
   public ConstraintLayout(Context context) {
      super(context);
   }
   
   public View k(int id) {
      return findViewById(id);
   }
}
