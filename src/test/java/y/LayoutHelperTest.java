/*
 * Robolectric tests of VirtualLayout through an anonymous subclass that refers to two views, with
 * ids 1 and 2, in one ConstraintLayout. attach puts all three into the layout and makes the
 * activity visible, which attaches them to a window. visibilityAndElevation takes its attributes
 * from an element of a framework layout that sets both visibility and elevation.
 */
package y;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LayoutHelperTest {
   
   private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
   private final ConstraintLayout layout = new ConstraintLayout(controller.get());
   private final View first = new View(controller.get()), second = new View(controller.get());
   
   // the library's caller: a helper referring to both views, in the layout, attached
   private VirtualLayout attach(AttributeSet attrs) {
      VirtualLayout helper = new VirtualLayout(controller.get(), attrs) {
         {
            f = new int[] { 1, 2 };
            // A g of 2 makes VirtualLayout's attach loop read both ids in f.
            g = 2;
         }
      };
      
      first.setId(1);
      second.setId(2);
      layout.addView(first);
      layout.addView(second);
      layout.addView(helper);
      controller.get().setContentView(layout);
      // Making the activity visible attaches the layout to a window, which runs the helper's
      // onAttachedToWindow.
      controller.visible();
      return helper;
   }
   
   // Robolectric builds no attribute set here: a framework layout's element gives visibility gone and an elevation
   private AttributeSet visibilityAndElevation() throws Exception {
      Resources resources = controller.get().getResources();
      XmlResourceParser parser = resources.getLayout(resources.getIdentifier("resolver_list", "layout", "android"));
      String android = "http://schemas.android.com/apk/res/android";
      
      // Reads forward until a start tag that carries both attributes; the parser stays on that tag
      // when returned, so it serves as that element's attribute set.
      while (parser.next() != XmlResourceParser.START_TAG || parser.getAttributeValue(android, "elevation") == null
            || parser.getAttributeValue(android, "visibility") == null) {
      }
      
      return parser;
   }
   
   @Test
   public void helperHandsOnItsVisibilityAndElevation() throws Exception {
      VirtualLayout helper = attach(visibilityAndElevation());
      float elevation = helper.getElevation();
      assertTrue(elevation > 0);
      
      for (View view: new View[] { first, second }) {
         // The element's visibility, gone, and its elevation are expected on both views, each
         // having started at translationZ 0.
         assertEquals(View.GONE, view.getVisibility());
         assertEquals(elevation, view.getTranslationZ(), 0);
      }
      
      helper.setElevation(1);
      // After setElevation(1), the second view is expected at the first elevation plus 1.
      assertEquals(elevation + 1, second.getTranslationZ(), 0);
      helper.setVisibility(View.INVISIBLE);
      assertEquals(View.INVISIBLE, second.getVisibility());
      
      first.setVisibility(View.VISIBLE);
      // first was made visible by hand, and calling i on the layout is expected to make it
      // invisible again, like the helper.
      helper.i(layout);
      assertEquals(View.INVISIBLE, first.getVisibility());
   }
   
   @Test
   public void helperWithoutAttributesLeavesViewsAlone() {
      attach(null);
      assertEquals(View.VISIBLE, first.getVisibility());
      assertEquals(0, first.getTranslationZ(), 0);
   }
}
