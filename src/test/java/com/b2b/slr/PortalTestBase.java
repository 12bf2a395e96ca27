package com.b2b.slr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.b2b.slr.Activities.SignIn;
import com.b2b.slr.Activities.otp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in portal server, started once in-process on a free port and
 * seeded afresh before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

    protected static PortalServer portal;

    @BeforeClass
    public static void startPortal() throws IOException {
        if (portal == null) {
            portal = PortalServer.start(0);
            System.setProperty("slr.server", portal.url());
        }
    }

    @Before
    public void resetPortal() throws IOException {
        portal.reset();
    }

    /**
     * Forgets a Snackbar that an earlier test left on screen. Material's SnackbarManager outlives each test and,
     * while an old Snackbar is being dismissed, holds the new one only weakly, so a garbage collection then would
     * lose it and the test would wait for it in vain.
     */
    @Before
    public void forgetSnackbars() throws ClassNotFoundException {
        Object manager = ReflectionHelpers.callStaticMethod(
                Class.forName("com.google.android.material.snackbar.SnackbarManager"), "getInstance");
        ReflectionHelpers.setField(manager, "currentSnackbar", null);
        ReflectionHelpers.setField(manager, "nextSnackbar", null);
    }

    /** Runs the main looper, where Volley delivers replies, until done holds; fails after twenty seconds. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            SystemClock.sleep(10);
        }
    }

    /** The activity that activity started last, waiting for it. */
    protected static Intent awaitStarted(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in on SignIn as a user does, as far as the otp screen that it opens. */
    protected static void enterPassword(String mobile, String password) {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) signIn.findViewById(R.id.mobileEdit)).setText(mobile);
        ((EditText) signIn.findViewById(R.id.passwordEdit)).setText(password);
        signIn.findViewById(R.id.loginBtn).performClick();
        assertEquals(otp.class.getName(), awaitStarted(signIn).getComponent().getClassName());
    }

    /** Signs in through SignIn and the otp screen as a user does, with the OTP the server sent. */
    protected static void signIn(String mobile, String password) {
        enterPassword(mobile, password);
        otp otp = Robolectric.buildActivity(otp.class).setup().get();
        ((EditText) otp.findViewById(R.id.otpEdit)).setText(portal.state.users.get(mobile).otp);
        otp.findViewById(R.id.verifyBtn).performClick();
        awaitStarted(otp);
    }
}
