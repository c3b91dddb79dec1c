package com.sellanex.nicm.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.sellanex.nicm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginWithoutSchoolCodeAsksForIt() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((Button) login.findViewById(R.id.login_btn)).performClick();
        assertEquals("Please provide the school code", ShadowToast.getTextOfLatestToast());
    }
}
