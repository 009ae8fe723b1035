/*
 * Walks the app through splash, login and main screen against the back end named by system
 * properties, printing where each screen leads and what the main screen shows. Each screen is
 * built by hand from the intent the previous one started, and next() waits for that intent by
 * running the main looper.
 */
package asuper.yt.cn.supermarket;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import asuper.yt.cn.supermarket.activity.LoginActivity;
import asuper.yt.cn.supermarket.activity.NewScreenActivity;
import asuper.yt.cn.supermarket.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of `mvn test`): runs the app in Robolectric, the host, against a
 * running back end (-Dbackend.url, default Config.CLIENT_URL): splash, login as -Dapp.login/-Dapp.password,
 * main screen, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        String url = System.getProperty("backend.url", Config.CLIENT_URL);
        Config.CLIENT_URL = url;
        // The image address is the base plus "files/", so the base URL needs its trailing slash.
        Config.URL_IMG = url + "files/";
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = next();
        System.out.println("Splash -> " + next.getComponent().getShortClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(System.getProperty("app.login", "zhangsan"));
        ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("app.password", "123456"));
        login.findViewById(R.id.login_submit).performClick();
        next = next();
        System.out.println("Login -> " + next.getComponent().getShortClassName());
        NewScreenActivity main = Robolectric.buildActivity(NewScreenActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_screen_pager);
        // Gives the main screen up to 500 idle rounds, about five seconds, to fill its pager;
        // after that it prints anyway.
        for (int i = 0; i < 500 && pager.getAdapter().getCount() == 0; i++) {
            idle();
        }
        System.out.println("Main screen: " + ((TextView) main.findViewById(R.id.newscreen_name)).getText()
                + " / " + ((TextView) main.findViewById(R.id.newscreen_company)).getText());
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.main_screen_nav);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // This check also matches the app's own RadioButton, which extends this class; other
            // kinds of child are skipped.
            if (bar.getChildAt(i) instanceof RadioButton) {
                System.out.println("  tab: " + ((RadioButton) bar.getChildAt(i)).getText());
            }
        }
    }

    private static Intent next() throws InterruptedException {
        // Up to 1000 rounds of about 10 ms each; getNextStartedActivity takes the intent off the
        // queue, so each call returns the next start in order.
        for (int i = 0; i < 1000; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            idle();
        }
        throw new IllegalStateException("no screen opened; is the back end running?");
    }

    private static void idle() throws InterruptedException {
        // Runs what is due on the main looper, then sleeps so the HTTP threads can answer.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
