package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.util.UUID;

import standin.StandInServer;

/**
 * Stand-in for Facebook's login screen (a sign-in service these machines lack): given the intent
 * that LoginManager started, it hands back the result data the real screen would, a token for the
 * user, which the Graph stand-in in StandInServer then knows.
 */
public class FacebookLoginStandIn {
    public static Intent signIn(Intent started, String userId, String name) throws Exception {
        Bundle bundle = started.getBundleExtra("com.facebook.LoginFragment:Request");
        LoginClient.Request request = bundle.getParcelable("request");
        String token = "standin-" + UUID.randomUUID();
        StandInServer.start().registerFacebookUser(token, userId, name);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId, request.getPermissions(),
                null, null, null, null, null);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, accessToken));
    }
}
