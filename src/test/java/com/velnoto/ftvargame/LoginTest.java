package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.velnoto.ftvargame.tool.UserData;
import com.velnoto.ftvargame.view.Home;
import com.velnoto.ftvargame.view.Login;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void guestLoginStoresTokenAndOpensHome() throws Exception {
        Login login = start(Login.class, new Intent());
        login.findViewById(R.id.ID_LOGIN_GUEST_IV).performClick();
        waitFor(() -> login.isFinishing());
        assertFalse(UserData.getToken().isEmpty());
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }
}
