package app.lifts;

import android.content.DialogInterface;

import app.home.DialogCancelListener;
import app.home.MainActivity;
import com.welriria.apis.AccountDialogFragment;
import h.d_2;
import h.g_2;

public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final AccountManager manager;
    public final MainActivity host;

    public ProfileDialogClickListener(AccountManager accountManager, MainActivity mainActivity) {
        this.manager = accountManager;
        this.host = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String[] options = AccountManager.manageOptionsWithDelete;
        MainActivity mainActivity = this.host;
        if (i == 0) {
            mainActivity.showDialog(AccountDialogFragment.newInstance(true), "profileDialog");
            return;
        }
        g_2 builder = new g_2(mainActivity, 2132017469);
        if (i == 1) {
            g_2 title = builder.setTitle(options[1]);
            d_2 alertParams = title.a;
            alertParams.g = mainActivity.getString(ResortApplication.useAltAccountText ? 2131952007 : 2131952006);
            alertParams.c = 2131231355;
            title.b("Sign Out", new SignOutListener(this.manager, 0));
            title.a("Cancel", new DialogCancelListener(3));
        } else if (i == 2) {
            g_2 title2 = builder.setTitle(options[2]);
            d_2 alertParams2 = title2.a;
            alertParams2.g = mainActivity.getString(ResortApplication.useAltAccountText ? 2131952005 : 2131952004);
            alertParams2.c = 2131231355;
            title2.b("Delete Account", new SignOutListener(this.manager, 1));
            title2.a("Cancel", new DialogCancelListener(3));
        }
        mainActivity.showAlert(builder.create(), "ProfileActionAlert", false, false);
    }
}
