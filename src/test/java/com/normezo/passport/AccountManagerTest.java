package com.normezo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.normezo.passport.entity.LoginInfo;
import com.normezo.passport.entity.LoginToken;
import com.normezo.passport.entity.Message;
import com.normezo.passport.entity.TokenInfo;
import com.normezo.passport.server.StandInAccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The account jobs against the stand-in account service: sign-up and login by e-mail and by phone,
 * a third-party login, logout, and the token rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private StandInAccountServer mServer;
    private AccountManager mManager;

    /** Records the one result of a call; get() runs the main looper until it has come. */
    static class Result<S> implements IAccount.Callback<S, ErrorCode> {
        private Object mValue;

        @Override
        public void onSuccess(S result) {
            mValue = result;
        }

        @Override
        public void onError(ErrorCode error) {
            mValue = error;
        }

        Object get() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 20000; mValue == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return mValue;
        }

        String code() throws InterruptedException {
            return ((ErrorCode) get()).getErrorCode();
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = StandInAccountServer.start();
        Configs.setServer(mServer.url());
        Field instance = AccountManager.class.getDeclaredField("mDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mManager = AccountManager.getDefault(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void loginByMail() throws InterruptedException {
        Result<LoginInfo> signUp = new Result<>();
        mManager.registrations("Ann", "secret", null, "ann@mail.example", null, signUp);
        assertNotNull(signUp.get());
        Result<String> login = new Result<>();
        mManager.login("ann@mail.example", "secret", login);
        assertEquals("ok", login.get());
    }

    @Test
    public void signsUpAndLogsInByMailThenLogsOut() throws Exception {
        Result<String> wrong = new Result<>();
        mManager.login("ann@mail.example", "secret", wrong);
        assertEquals("404", wrong.code());
        loginByMail();
        Result<String> badPassword = new Result<>();
        mManager.login("ann@mail.example", "guess", badPassword);
        assertEquals("401", badPassword.code());

        assertTrue(mManager.isLogin());
        assertEquals("normezo", mManager.getProvider());
        assertNotNull(mManager.getCurrentUid());
        assertEquals("Ann", mManager.getUserInfo().getNickName());
        assertEquals("us-west-2", mManager.getCurrentRegion());
        Result<String> token = new Result<>();
        mManager.getToken(token);
        assertTrue(((String) token.get()).startsWith("at-"));

        Result<String> logout = new Result<>();
        mManager.logout(logout);
        assertEquals("ok", logout.get());
        assertFalse(mManager.isLogin());
        assertNull(mServer.userOfAppToken((String) token.get()));
    }

    @Test
    public void signsUpWithSmsCodeAndLogsInByPhone() throws Exception {
        Result<Message> sms = new Result<>();
        mManager.checkSmsBinding("+8613800000000", "CN", sms);
        assertNotNull(sms.get());
        Result<LoginInfo> wrongCode = new Result<>();
        mManager.getPhoneService().registrations("Bo", "+8613800000000", "pw", null, "cn-north-1", "000000", wrongCode);
        assertEquals("400:1", wrongCode.code());

        Result<LoginInfo> signUp = new Result<>();
        mManager.getPhoneService().registrations("Bo", "+8613800000000", "pw", null, "cn-north-1",
                mServer.smsSentTo("+8613800000000"), signUp);
        assertNotNull(signUp.get());
        Result<String> login = new Result<>();
        mManager.login("+8613800000000", "pw", login);
        assertEquals("ok", login.get());
        assertEquals("normezo_phone", mManager.getProvider());
        assertEquals("cn-north-1", mManager.getCurrentRegion());
        assertEquals("Bo", mManager.getUserInfo().getNickName());
        assertEquals("+8613800000000", mManager.getPhoneService().getLastLoginPhone());
    }

    @Test
    public void logsInThroughThirdPartyProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result<String> login = new Result<>();
        mManager.login(activity, "xiaomi", login);
        assertEquals("ok", login.get());
        assertEquals("xiaomi", mManager.getProvider());
        assertTrue(mManager.getUserInfo().getThirdId().startsWith("xiaomi:"));
        assertEquals("Mi User", mManager.getUserInfo().getNickName());
        assertNotNull(mManager.getCurrentUid());

        Result<String> unknown = new Result<>();
        mManager.login(activity, "line", unknown);
        assertEquals("C030005", unknown.code());
    }

    @Test
    public void renewsTokensPastTheirBoundsAndReportsRefusedRenewal() throws Exception {
        loginByMail();
        Context app = RuntimeEnvironment.getApplication();
        LoginToken stored = Keeper.getTokenCache(app);
        TokenInfo info = stored.getTokenInfo();
        Result<String> fresh = new Result<>();
        mManager.getToken(fresh);
        assertEquals(info.getAppToken(), fresh.get());

        info.setLastUpdateAppTtl(System.currentTimeMillis() - (info.getAppTtl() / 2 + 10) * 1000);
        Keeper.saveToken(app, stored);
        Result<String> appRenewed = new Result<>();
        mManager.getToken(appRenewed);
        assertNotEquals(info.getAppToken(), appRenewed.get());
        assertEquals(info.getLoginToken(), Keeper.getTokenCache(app).getTokenInfo().getLoginToken());

        stored = Keeper.getTokenCache(app);
        stored.getTokenInfo().setLastUpdateTtl(System.currentTimeMillis() - (info.getTtl() / 4 + 10) * 1000);
        Keeper.saveToken(app, stored);
        Result<String> loginRenewed = new Result<>();
        mManager.getToken(loginRenewed);
        assertNotNull(loginRenewed.get());
        assertNotEquals(info.getLoginToken(), Keeper.getTokenCache(app).getTokenInfo().getLoginToken());

        stored.getTokenInfo().setLoginToken("lt-unknown");
        Keeper.saveToken(app, stored);
        Result<String> refused = new Result<>();
        mManager.refreshToken(refused);
        assertEquals("0105", refused.code());
    }
}
