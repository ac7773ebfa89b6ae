package com.evletix.mzsdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evletix.mzsdk.MZSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A short example game, the game's part only: it starts the SDK with its activity, forwards the
 * activity's events to it, and prints each result the SDK hands back.
 */
public class ExampleGameActivity extends Activity implements MZSDK.SDKListener {
    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MZSDK.getInstance().init(this, this);
        MZSDK.getInstance().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MZSDK.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MZSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MZSDK.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MZSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(String event, Object... data) {
        String result = event + " " + Arrays.toString(data);
        System.out.println("game received: " + result);
        results.add(result);
    }
}
