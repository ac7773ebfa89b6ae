/*
 * Checks, under Robolectric, that ZmUtils resolves the app's resource ids from a name and a type.
 * getResId takes the name then the type, getResById takes the type then the name, and a name asked
 * for under the wrong type gives 0.
 */
package com.evletix.mzsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.facebook.common.ZmUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZmUtilsTest {
    @Test
    public void resourcesAreFoundByNameAndTypeInEitherOrder() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.layout.soeasy_login_layout_yn, ZmUtils.getResId(context, "soeasy_login_layout_yn", "layout"));
        assertEquals(R.string.zm_res_opensharetip, ZmUtils.getResById(context, "string", "zm_res_opensharetip"));
        assertEquals(0, ZmUtils.getResId(context, "zm_res_opensharetip", "layout"));
    }
}
