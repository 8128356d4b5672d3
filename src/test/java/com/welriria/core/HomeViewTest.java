package com.welriria.core;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import app.lifts.DataUtils;
import app.lifts.ResortApplication;

import model.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the home page divides its width into tiles: column units, spacing, relative and capped heights. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {
   @Test
   public void tilesShareTheRowByColumnUnitsAndKeepTheirHeights() throws Exception {
      ResortApplication.density = 1f;
      // row 1: a double-width tile and two single ones at half their width high; row 2: one tile 40 high, capped at 30
      Dictionary home = (Dictionary) DataUtils.parseJson("{\"insets\":\"{10,8,10,8}\",\"sections\":["
            + "{\"itemSpacing\":8,\"relHeight\":0.5,\"cells\":[{\"widthMultiple\":2},{},{}]},"
            + "{\"cellHeight\":40,\"maxHeight\":30,\"cells\":[{}]}]}");
      FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
      HomeView view = new HomeView(RuntimeEnvironment.getApplication(), null);
      parent.addView(view, new FrameLayout.LayoutParams(-1, -2));
      view.setViews(home);
      for (int i = 0; i < 4; i++) {
         view.addView(new View(RuntimeEnvironment.getApplication()));
      }
      view.measure(View.MeasureSpec.makeMeasureSpec(328, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

      // (328 - 3 * 8) / 4 = 76 a unit
      assertEquals(160, view.getChildAt(0).getWidth());
      assertEquals(76, view.getChildAt(1).getWidth());
      assertEquals(38, view.getChildAt(1).getHeight());
      assertEquals(168, view.getChildAt(1).getLeft());
      assertEquals(252, view.getChildAt(2).getLeft());
      // the next row follows after the default line spacing (top plus bottom inset)
      assertEquals(58, view.getChildAt(3).getTop());
      assertEquals(30, view.getChildAt(3).getHeight());
      assertEquals(328, view.getChildAt(3).getWidth());
      assertEquals(38 + 20 + 30 + 10, view.getMeasuredHeight());
   }
}
