package com.evletix.mzsdk;

import static org.junit.Assert.assertEquals;

import com.evletix.mzsdk.example.ExampleGameActivity;
import com.evletix.mzsdk.example.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Test
    public void initFromTheApplicationReachesTheGame() throws Exception {
        ExampleGameActivity game = GameHost.startGame();
        GameHost.idleUntil(() -> !game.results.isEmpty());
        assertEquals("onInitSuccess [InitResult{supportSwitchAccount=false}]", game.results.get(0));
    }
}
