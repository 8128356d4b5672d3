/*
 * One tab listener serves two owners, selected by mode: mode 0 sets PushViewController's active
 * tab and rebuilds its adapter, while any other mode copies the tab position into
 * AccountDialogFragment.displayMode and calls applyMode. The owner must match the mode, because it
 * is cast without a check. Reselecting a tab repeats the selection only in mode 0.
 */
package com.welriria.apis;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectedListener implements TabLayout.OnTabSelectedListener
{
	public final int mode;
	public final Fragment owner;

	public TabSelectedListener(Fragment owner, int id)
	{
		this.mode = id;
		this.owner = owner;
	}

	@Override
	public final void onTabReselected(TabLayout.Tab tab)
	{
        switch (this.mode) {
        	// Mode 0 treats a reselect like a fresh selection, so the list is rebuilt again.
        	case 0:
                onTabSelected(tab);
                return;
            default:
                return;
        }
	}

	@Override
	public final void onTabSelected(TabLayout.Tab tab)
	{
        switch (this.mode) {
            case 0:
                PushViewController pushViewController = (PushViewController)this.owner;
                pushViewController.activeTabIndex = tab.getPosition();
                pushViewController.resetAdapter();
                return;
            default:
                AccountDialogFragment accountDialogFragment = (AccountDialogFragment)this.owner;
                // The tab position becomes the dialog mode directly, so tab 0 means sign up and
                // tab 1 means sign in.
                accountDialogFragment.displayMode = tab.getPosition();
                accountDialogFragment.applyMode();
                return;
        }
	}

	@Override
	public final void onTabUnselected(TabLayout.Tab tab)
	{
	}
}
