package com.welriria.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welriria.apis.InfoListAdapter;
import com.welriria.app.R;

import app.home.MainActivity;
import app.lifts.ContactsManager;
import app.lifts.ResortApplication;
import app.tasks.RunnableTask;
import model.JsonArray;

/**
 * The launcher activity: the page registry of the season (MasterViews plist, first page Home),
 * the home page in the main container, the other pages in a drawer list, the toolbar as action bar
 * and the app's options menu.
 */
public final class MasterViewController extends MainActivity implements AdapterView.OnItemClickListener {
    /**
     * Nonzero while the night theme is on: the page list then has light text.
     */
    public int themeMode;
    public DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.master_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bottomBarController = getSupportActionBar();
        handler = new Handler(Looper.getMainLooper());
        hideBarsRunnable = new RunnableTask(this, 25);
        pageRegistry = (JsonArray) ResortApplication.dataStore.seasonData.get("viewItems");
        tintColor = ResortApplication.dataStore.tintColor;
        themeMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
        bottomBarController.setTitle(ResortApplication.dataStore.getDisplayName());
        bottomBarController.setDisplayHomeAsUpEnabled(true);
        bottomBarController.setHomeAsUpIndicator(R.drawable.ic_menu);

        drawerLayout = findViewById(R.id.drawer_layout);
        ListView pageList = findViewById(R.id.page_list);
        pageList.setAdapter(new InfoListAdapter(this, pageRegistry));
        pageList.setOnItemClickListener(this);

        // The contacts manager loads the resort's contacts from the foreground on: the emergency
        // alert of the options menu and of the home page needs them before any contacts page opens.
        ContactsManager.getInstance();

        // The first page of the registry (Home) is the root of the container.
        Fragment home = openPage(0);
        if (home != null) {
            fragmentManager.beginTransaction().add(R.id.screen, home, "home").commit();
        }
    }

    /**
     * A page picked from the list becomes the root page of the container (the pages treat a page
     * with an empty back stack as a tab page), in place of Home and whatever was open above it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        drawerLayout.closeDrawer(GravityCompat.START);
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment page = openPage(position);
        if (page != null) {
            fragmentManager.beginTransaction().replace(R.id.screen, page, position == 0 ? "home" : null).commitNow();
            onBackStackChanged();
        }
    }

    /**
     * One pane: the page on top owns the options menu.
     */
    @Override
    public boolean isTrackingAllowed() {
        return true;
    }

    @Override
    public void onBackStackChanged() {
        Fragment top = fragmentManager.findFragmentById(R.id.screen);
        String title = top != null && top.getArguments() != null && !"home".equals(top.getTag()) ? top.getArguments().getString("pageTitle") : null;
        boolean root = fragmentManager.getBackStackEntryCount() == 0;
        bottomBarController.setTitle(title == null ? ResortApplication.dataStore.getDisplayName() : title);
        bottomBarController.setHomeAsUpIndicator(root ? R.drawable.ic_menu : 0);
        if (top != null) {
            applyOrientation(top);
        }
        hideBarsDelayed();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        tintMenuIcons(menu);
        return true;
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        paused = false;
    }
}
