package com.soltenor.ytnovel.jingjia;

import static org.junit.Assert.assertTrue;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityLoginByPassword;
import com.soltenor.ytnovel.activity.ActivityLoginByPhone;
import com.soltenor.ytnovel.activity.ActivityMine1;

import org.junit.Test;

public class OneKeyLoginTest extends AdSteps {

    /**
     * 个人 → 点击登录 → 手机号登录: the one-key login page is configured and requested; no carrier
     * login can be had here, so the app moves on to its phone-and-code login.
     */
    @Test
    public void oneKeyLoginFallsBackToPhoneAndCode() {
        start();
        ActivityMine1 mine = (ActivityMine1) showTab(3);
        mine.findViewById(R.id.llUserInfo).performClick();
        ActivityLoginByPassword login = next(mine, ActivityLoginByPassword.class);
        login.findViewById(R.id.tvPhone).performClick();
        assertTrue(login.isFinishing());
        idle();
        ActivityLoginByPhone phone = next(mine, ActivityLoginByPhone.class);
        assertTrue(text(phone), !phone.isFinishing());
    }
}
