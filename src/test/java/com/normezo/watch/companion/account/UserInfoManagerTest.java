package com.normezo.watch.companion.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

    /** As after the app's restart: the profile is read from storage again. */
    private static UserInfo reload() throws Exception {
        Field saved = UserInfoManager.class.getDeclaredField("savedInfo");
        saved.setAccessible(true);
        saved.set(null, null);
        return UserInfoManager.get();
    }

    @Test
    public void theProfileIsStoredAndReadBackAndUnsetPartsStayMarked() throws Exception {
        UserInfo info = reload();
        assertEquals(-1, info.getGender());
        assertEquals(-1f, info.getWeight(), 0f);
        assertTrue(UserInfoManager.hasEmptyInfo(info));

        info.setNickname("Ann");
        info.setGender(0);
        info.setBirthday(new UserInfo.Birthday("1990-5-12"));
        info.setHeight(168);
        UserInfoManager.save(info);
        UserInfo read = reload();
        assertNotSame(info, read);
        assertEquals("Ann", read.getNickname());
        assertEquals("1990-5", read.getBirthday().format());
        assertEquals(-1f, read.getWeight(), 0f);
        assertTrue(UserInfoManager.hasEmptyInfo(read));
        read.setWeight(55.5f);
        UserInfoManager.save(read);
        assertFalse(UserInfoManager.hasEmptyInfo(reload()));

        UserInfoManager.clear();
        assertTrue(UserInfoManager.hasEmptyInfo(reload()));
    }

    @Test
    public void aBirthdayThatDoesNotParseIsUnsetWhole() {
        assertEquals(-1, new UserInfo.Birthday("1990").getYear());
        assertEquals(-1, new UserInfo.Birthday("x-5").getMonth());
        assertEquals(0, new UserInfo.Birthday("").getAge());
    }
}
