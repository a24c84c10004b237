/*
 * Checks that UserLocalData stores a User and a token and returns them for the same context. After
 * clearUser and clearToken, the user reads back as null while the token reads back as an empty
 * string rather than null.
 */
package com.gallebex.scanningschool.util;

import android.content.Context;

import com.gallebex.scanningschool.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserLocalDataTest {

    @Test
    public void keepsUserAndTokenUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test fresh preferences, so no user is stored at the start.
        assertNull(UserLocalData.getUser(context));
        String json = "{\"phone_number\":\"13800000001\",\"nickname\":\"小明\",\"sex\":\"男\",\"grade\":8,\"area0\":\"北京市\"}";
        UserLocalData.putUser(context, JSONUtil.fromJson(json, User.class));
        UserLocalData.putToken(context, "t0k3n");

        // Serialising the User read back gives the input JSON exactly, so every field survives the
        // round trip with the same order and form.
        assertEquals(json, JSONUtil.toJSON(UserLocalData.getUser(context)));
        assertEquals("t0k3n", UserLocalData.getToken(context));

        UserLocalData.clearUser(context);
        UserLocalData.clearToken(context);
        assertNull(UserLocalData.getUser(context));
        // isEmpty is called on the cleared token, so the test would fail with a
        // NullPointerException if getToken returned null here.
        assertTrue(UserLocalData.getToken(context).isEmpty());
    }
}
