/*
 * Handles a confirm-button press for one membership item. Mode 0 leaves the group named by the
 * item's "id"; every other mode updates the membership given by "group_id" and "id" with a null
 * status.
 */
package app.lifts;

import android.content.DialogInterface;

import model.Dictionary;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
public final LeaderboardManager owner;
public final Dictionary item;
public final int mode;

public DialogClickListener(LeaderboardManager owner,Dictionary item,int mode)
    {
    this.mode = mode;
    this.owner = owner;
    this.item = item;
    }

@Override
public void onClick(DialogInterface dialog,int which)
    {
    switch(mode)
        {
        case 0://Leave
            Dictionary itm = this.item;
            String id = itm.getString("id");
            owner.leaveGroup(itm,id);
            break;
        default:
            // itm and id are declared in the case above but must be assigned again here.
            itm = this.item;
            String groupId = itm.getString("group_id");
            id = itm.getString("id");
            owner.updateMembershipStatus(groupId,id,null);
            break;
        }
    }
}
