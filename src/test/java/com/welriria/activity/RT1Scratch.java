package com.welriria.activity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

/** RT1 scratch (temporary; removed before the report). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RT1Scratch {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      System.setProperty("server.log", "1");
      server = LocalServer.startForApp();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   static void dump(View v, String indent, StringBuilder out) {
      out.append(indent).append(v.getClass().getSimpleName());
      if (v.getId() > 0) {
         try { out.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) { }
      }
      out.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
      if (v.getVisibility() != View.VISIBLE) out.append(" vis=").append(v.getVisibility());
      if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
      out.append('\n');
      if (v instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
      }
   }

   @Test
   public void run() throws Exception {
      System.out.println("before: call=" + app.lifts.ResortApplication.resortConfigCall + " client=" + app.lifts.ResponseCache.client);
      MasterViewController activity = (MasterViewController) StartApp.launch();
      System.out.println("sameApp=" + (app.lifts.ResortApplication.appContext == org.robolectric.RuntimeEnvironment.getApplication()) + " current=" + (app.lifts.ResortApplication.currentActivity == activity));
      System.out.println("after: call=" + app.lifts.ResortApplication.resortConfigCall + " queued=" + app.lifts.ResponseCache.client.dispatcher().queuedCallsCount() + " running=" + app.lifts.ResponseCache.client.dispatcher().runningCallsCount());
      try (okhttp3.Response r = app.lifts.ResponseCache.client.newCall(new okhttp3.Request.Builder().url("https://config.app-backend.example/getResortConfig?resortId=x").build()).execute()) {
         System.out.println("manual: " + r.code() + " " + r.request().url() + " prop=" + System.getProperty("server.url"));
      }
      String page = System.getProperty("page", "Home");
      if (!page.equals("Home")) {
         StartApp.openPage(activity, page);
      }
      StringBuilder out = new StringBuilder();
      dump(activity.getWindow().getDecorView(), "", out);
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
         out.append("-- dialog --\n");
         dump(dialog.getWindow().getDecorView(), "", out);
      }
      System.out.println("== " + page + " ==\n" + out + "== screen: " + StartApp.screenshot(activity.getWindow().getDecorView(), "rt1-" + page));
   }
}
