package standin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

/**
 * Stand-in for Google's sign-in screen (a sign-in service these machines lack): the result data
 * the real screen hands back, a signed-in account or a failure status.
 */
public class GoogleSignInStandIn {
    public static Intent signIn(String id, String email, String displayName) throws Exception {
        JSONObject json = new JSONObject().put("id", id).put("email", email).put("displayName", displayName)
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600).put("obfuscatedIdentifier", id)
                .put("grantedScopes", new org.json.JSONArray().put("email"));
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json.toString()));
    }

    public static Intent fail() {
        return new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED));
    }
}
