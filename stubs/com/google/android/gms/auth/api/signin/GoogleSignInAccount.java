/* Stand-in for Google Sign-In's GoogleSignInAccount (see GoogleSignIn): the signed-in account, parcelable as in a sign-in result. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries and parcels only e-mail, display name and scopes; the real class also parcels id, ID
 * token and photo URL.
 */
public class GoogleSignInAccount implements Parcelable {
    private final String email;
    private final String displayName;
    private final ArrayList<Scope> scopes;

    GoogleSignInAccount(String email, String displayName, List<Scope> scopes) {
        this.email = email;
        this.displayName = displayName;
        this.scopes = new ArrayList<>(scopes);
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(email);
        out.writeString(displayName);
        out.writeTypedList(scopes);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            String email = in.readString();
            String displayName = in.readString();
            return new GoogleSignInAccount(email, displayName, in.createTypedArrayList(Scope.CREATOR));
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
