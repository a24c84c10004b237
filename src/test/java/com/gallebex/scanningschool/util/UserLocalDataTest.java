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
        assertNull(UserLocalData.getUser(context));
        User user = new User();
        user.setPhone_number("13800000001");
        user.setNickname("小明");
        user.setSex("男");
        user.setGrade(8);
        user.setArea0("北京市");
        UserLocalData.putUser(context, user);
        UserLocalData.putToken(context, "t0k3n");

        User back = UserLocalData.getUser(context);
        assertEquals("13800000001", back.getPhone_number());
        assertEquals("小明", back.getNickname());
        assertEquals("男", back.getSex());
        assertEquals(8, back.getGrade());
        assertEquals("北京市", back.getArea0());
        assertEquals("t0k3n", UserLocalData.getToken(context));

        UserLocalData.clearUser(context);
        UserLocalData.clearToken(context);
        assertNull(UserLocalData.getUser(context));
        assertTrue(UserLocalData.getToken(context).isEmpty());
    }
}
