package asuper.yt.cn.supermarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import asuper.yt.cn.supermarket.activity.LoginActivity;
import asuper.yt.cn.supermarket.activity.NewScreenActivity;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import backend.Server;
import cn.finalteam.galleryfinal.PhotoPickActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the real app (MApplication) in Robolectric against the back-end stand-in, started per test on a
 * free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Server server;

    public interface Condition {
        boolean met();
    }

    @Before
    public void startBackend() throws Exception {
        server = new Server(0).start();
        Config.CLIENT_URL = server.url();
        Config.URL_IMG = server.url() + "files/";
    }

    @After
    public void stopBackend() throws Exception {
        // This test's answers and the models' shared worker finish here, not in the next test, whose app
        // would get them (or the app's crash handler, once the database is opened again).
        settle();
        Field pool = ModelImpl.class.getDeclaredField("dbOpreationThreadPool");
        pool.setAccessible(true);
        ((ExecutorService) pool.get(null)).submit(new Runnable() {
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
        settle();
        server.stop();
        // A device starts each run in a new process: the next test's app gets an event bus without this
        // test's screens (still registered, as the tests leave them open) and sticky events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Lets the HTTP threads answer and runs what they post to the main looper, until the condition holds; the
     * app's clock moves on with the real one, so frames and delayed tasks run as on a device.
     */
    protected void waitFor(Condition condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out; the latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(10);
        }
    }

    /** Waits until none of the app's requests is under way and what their answers posted has run. */
    protected void settle() throws Exception {
        Field client = ToolHTTP.class.getDeclaredField("client");
        client.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds n employees of a company to the back end: 新人0, 新人1..., user ids from 3000, phones from 13700000000. */
    protected void hire(int n, int companyId) {
        for (int i = 0; i < n; i++) {
            JsonObject u = new JsonObject();
            u.addProperty("userId", 3000 + i);
            u.addProperty("employeeName", "新人" + i);
            u.addProperty("employeePhonenumber", String.valueOf(13700000000L + i));
            u.addProperty("companyId", companyId);
            server.api.users.add(u);
        }
    }

    /** Takes the back end off the network, so the app's requests are refused as with no connection, or puts it back. */
    protected void online(boolean on) throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            Config.CLIENT_URL = on ? server.url() : "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
    }

    /** Puts n small jpg files into the device's Pictures folder, where the photo picker looks. */
    protected static void putPictures(int n) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 0; i < n; i++) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "shop" + i + ".jpg"));
        }
    }

    /** Taps the add button of an attachment group on the photo page, ticks the first n pictures and confirms. */
    protected void pick(View group, int n) throws Exception {
        group.findViewById(R.id.upload_item_add).performClick();
        ActivityController<PhotoPickActivity> picker = Robolectric.buildActivity(PhotoPickActivity.class, nextStarted()).setup();
        View window = picker.get().getWindow().getDecorView();
        for (int i = 0; i < n; i++) {
            ((GridView) window.findViewWithTag("grid")).performItemClick(null, i, i);
        }
        window.findViewWithTag("ok").performClick();
        picker.pause().stop().destroy();
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            public boolean met() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits until the screen shows a page of the given fragment type and returns that page's view. */
    protected View page(FragmentActivity screen, Class<? extends Fragment> type) throws InterruptedException {
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Signs in through LoginActivity as a person would and returns the main screen it opens. */
    protected NewScreenActivity signIn(String login, String password) throws InterruptedException {
        LoginActivity activity = start(LoginActivity.class, null);
        type(activity, R.id.login_name, login);
        type(activity, R.id.login_password, password);
        click(activity, R.id.login_submit);
        Intent next = nextStarted();
        assertEquals(NewScreenActivity.class.getName(), next.getComponent().getClassName());
        return start(NewScreenActivity.class, next);
    }
}
