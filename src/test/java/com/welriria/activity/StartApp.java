package com.welriria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welriria.app.R;

import java.io.File;
import java.io.FileOutputStream;

import model.Dictionary;
import model.JsonArray;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.LocalServer;

/**
 * The app's start command (README): starts the local server, then under Robolectric the launcher
 * activity that the manifest names, opens the page named by -Dpage (a controllerName or
 * fragmentTitle of the MasterViews plist) from the page list, prints the texts on screen and writes
 * target/screens/&lt;page&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   /** Lets the main looper and the app's HTTP threads run for the given time. */
   public static void settle(long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      do {
         ShadowLooper.idleMainLooper();
         Thread.sleep(50);
      } while (System.currentTimeMillis() < end);
      ShadowLooper.idleMainLooper();
   }

   /**
    * The app's start as the host does it: the content providers the manifest declares (androidx.startup's
    * InitializationProvider runs RTConfigManagerInitializer), then the launcher activity of the manifest,
    * created, started and resumed.
    */
   public static Activity launch() throws Exception {
      Context context = RuntimeEnvironment.getApplication();
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
      for (ProviderInfo provider : info.providers) {
         Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
      }
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
      settle(1500);
      return activity;
   }

   /** Opens a page as a user does: the page list's item whose controllerName or title is given. */
   public static void openPage(MasterViewController activity, String page) throws InterruptedException {
      JsonArray pages = activity.pageRegistry;
      for (int i = 0; i < pages.items.size(); i++) {
         Dictionary entry = (Dictionary) pages.get(i);
         if (page.equals(entry.getString("controllerName")) || page.equals(entry.getString("fragmentTitle"))) {
            ListView list = activity.findViewById(R.id.page_list);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            settle(1500);
            return;
         }
      }
      throw new IllegalArgumentException("no page " + page + " in MasterViews");
   }

   public static void printTexts(View view, StringBuilder out) {
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
         out.append(((TextView) view).getText()).append('\n');
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i), out);
         }
      }
   }

   public static File screenshot(View root, String name) throws Exception {
      Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File file = new File("target/screens/" + name + ".png");
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      return file;
   }

   @Test
   public void start() throws Exception {
      MasterViewController activity = (MasterViewController) launch();
      String page = System.getProperty("page", "Home");
      if (!page.equals("Home")) {
         openPage(activity, page);
      }
      StringBuilder texts = new StringBuilder();
      View root = activity.getWindow().getDecorView();
      printTexts(root, texts);
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
         texts.append("-- dialog --\n");
         printTexts(dialog.getWindow().getDecorView(), texts);
      }
      System.out.println("== " + page + " ==\n" + texts + "== screen: " + screenshot(root, page));
   }
}
