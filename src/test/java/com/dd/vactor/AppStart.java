package com.dd.vactor;

import android.app.Activity;
import android.content.Intent;

import com.dd.vactor.activity.LoginActivity;
import com.dd.vactor.activity.SplashActivity;

import org.junit.Test;

import java.io.File;

/**
 * The start command (not run by default: surefire picks *Test classes only):
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dvactor.login=13900000001]}.
 * Starts the backend and IM stand-ins, launches the manifest's launcher activity as Android does and
 * follows the screens the app opens (splash, then login or the main screen): for each it prints its
 * class and visible texts and writes a screenshot under {@code <buildDir>/screenshots/}. With
 * vactor.login set to a seeded mobile, it signs that user in on the login screen (the SMS code the
 * backend logged, typed in) and follows to the screen the app lands on.
 */
public class AppStart extends AppTestCase {

    @Test
    public void run() {
        // The intent Android sends when the launcher icon is tapped. start resolves it through the
        // manifest.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        String mobile = System.getProperty("vactor.login", "").trim();
        Activity screen = start(launcher);
        // One screen per pass. The loop ends at the first screen that is neither the splash nor a
        // login still to be signed in on.
        for (int n = 1; ; n++) {
            // 1.5 s lets the screen's loads and timers run before it is printed and drawn.
            pass(1500);
            show(n, screen);
            if (screen instanceof SplashActivity) {
                screen = next();
            } else if (screen instanceof LoginActivity && !mobile.isEmpty()) {
                System.out.println("signing in " + mobile + " on the login screen");
                screen = signIn(screen, mobile);
                // Signs in only once. If the app comes back to the login screen, the loop ends
                // there.
                mobile = "";
            } else {
                return;
            }
        }
    }

    private static void show(int n, Activity screen) {
        File png = screenshot(screen, "start-" + n + "-" + screen.getClass().getSimpleName());
        System.out.println("== screen " + n + ": " + screen.getClass().getName());
        System.out.println("   texts: " + texts(screen));
        System.out.println("   screenshot: " + png.getAbsolutePath());
    }
}
