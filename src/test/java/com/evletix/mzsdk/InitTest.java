/*
 * Checks that, after start, the game's first result is a successful init with no account
 * switching, compared as the listener's formatted text.
 */
package com.evletix.mzsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTest {
    @Test
    public void initFromTheApplicationReachesTheGame() throws Exception {
        startGame();
        assertEquals("onInitSuccess [InitResult{supportSwitchAccount=false}]", game.results.get(0));
    }
}
