package com.normezo.watch.companion.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.normezo.passport.AccountManager;
import com.normezo.watch.companion.cloud.SignedInCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginHelperTest {

    private static List<Integer> reLogin(Context context) throws InterruptedException {
        List<Integer> states = new CopyOnWriteArrayList<>();
        AccountLoginHelper.getHelper().reLogin(context, states::add);
        for (long end = System.currentTimeMillis() + 10000; states.size() < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return states;
    }

    @Test
    public void reLoginReportsItsStartAndThenSuccessOrFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SignedInCloud cloud = SignedInCloud.start();
        assertEquals("[1, -1]", reLogin(context).toString());

        AccountManager.getDefault(context).offlineLogout();
        assertEquals("[1, -2]", reLogin(context).toString());
        cloud.stop();
    }

    @Test
    public void signUpAndLoginInputIsCheckedNameMailThenPassword() {
        assertEquals(AccountUtil.USER_INPUT_OK, AccountUtil.isSignUpInfoValid("Ann", "ann@mail.example", "12345678"));
        assertEquals(AccountUtil.USER_INPUT_ERR_EMPTY_NAME, AccountUtil.isSignUpInfoValid("", "bad", ""));
        assertEquals(AccountUtil.USER_INPUT_ERR_INVALID_NAME, AccountUtil.isSignUpInfoValid(new String(new char[31]).replace('\0', 'a'), "ann@mail.example", "12345678"));
        assertEquals(AccountUtil.USER_INPUT_ERR_EMPTY_MAIL, AccountUtil.isLoginInfoValid(null, "12345678"));
        assertEquals(AccountUtil.USER_INPUT_ERR_INVALID_MAIL, AccountUtil.isLoginInfoValid("ann@mail", ""));
        assertEquals(AccountUtil.USER_INPUT_ERR_EMPTY_PWD, AccountUtil.isLoginInfoValid("ann@mail.example", ""));
        assertEquals(AccountUtil.USER_INPUT_ERR_INVALID_PWD, AccountUtil.isLoginInfoValid("ann@mail.example", "1234567"));
        assertEquals(AccountUtil.USER_INPUT_ERR_INVALID_PWD, AccountUtil.isLoginInfoValid("ann@mail.example", new String(new char[61])));
    }
}
