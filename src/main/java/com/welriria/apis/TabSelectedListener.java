package com.welriria.apis;

import androidx.fragment.app.Fragment;

import tabs.OnTabListener;
import tabs.TabItem;

/**
 * mode 0 expects a PushViewController owner; any other mode expects an AccountDialogFragment. The
 * cast fails on a mismatch.
 */
public final class TabSelectedListener implements OnTabListener
{
	public final int mode;
	public final Fragment owner;

	public TabSelectedListener(Fragment owner, int id)
	{
		this.mode = id;
		this.owner = owner;
	}

	@Override
	public final void onTabReselected(TabItem tab)
	{
        // Only mode 0 treats a reselect as a select, which resets the adapter again.
        switch (this.mode) {
        	case 0:
                onTabSelected(tab);
                return;
            default:
                return;
        }
	}

	@Override
	public final void onTabSelected(TabItem tab)
	{
        switch (this.mode) {
            case 0:
                PushViewController pushViewController = (PushViewController)this.owner;
                pushViewController.activeTabIndex = tab.position;
                pushViewController.resetAdapter();
                return;
            default:
                AccountDialogFragment accountDialogFragment = (AccountDialogFragment)this.owner;
                // Tab position becomes displayMode directly.
                accountDialogFragment.displayMode = tab.position;
                accountDialogFragment.applyMode();
                return;
        }
	}
}
