/*
 * Covers the path from launch to the main screen and back: the splash filling the region table and
 * handing over to login, signing in with a right or a wrong password, signing out from the drawer,
 * and saving and restoring MApplication's global data. Tests judge where the app went by the next
 * started Intent.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.Addres;
import asuper.yt.cn.supermarket.tools.ToolDatabase;
import asuper.yt.cn.supermarket.tools.ToolFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTestBase {

    @Test
    public void splashStoresRegionsAndOpensLogin() throws Exception {
        start(SplashActivity.class, null);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Dao<Addres, String> dao = new ToolDatabase(RuntimeEnvironment.getApplication()).getDao(Addres.class);
        // More than ten region rows in the local table shows the splash import ran, without fixing
        // the exact count.
        assertTrue(dao.countOf() > 10);
    }

    @Test
    public void signInOpensMainScreenWithTheBackEndsTabs() throws Exception {
        NewScreenActivity main = signIn("lisi", "123456");
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_screen_pager);
        // The lisi login gets four tabs, the fourth being co-auditing.
        waitFor(() -> pager.getAdapter().getCount() == 4);
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.main_screen_nav);
        assertEquals(4, bar.getChildCount());
        assertEquals("协同审核", ((RadioButton) bar.getChildAt(3)).getText().toString());
    }

    @Test
    public void wrongPasswordStays() throws Exception {
        LoginActivity activity = start(LoginActivity.class, null);
        type(activity, R.id.login_name, "zhangsan");
        type(activity, R.id.login_password, "bad");
        click(activity, R.id.login_submit);
        // The error arrives asynchronously as a toast, so the test waits for it; afterwards no
        // activity may have been started.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signOutFromTheDrawerClearsTheLoginAndReturnsToLogin() throws Exception {
        NewScreenActivity main = signIn("zhangsan", "123456");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_qeit, 0);
        // Sign-out first asks for confirmation; only the positive button returns to login and
        // empties the stored login entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", ToolFile.readShrePerface(main, "login").get("login"));
    }

    @Test
    public void globalDataComesBackUnderItsNames() {
        MApplication.assignData("userId", "1001");
        MApplication.assignData("companyId", "1");
        // Saving must happen before the values are removed so resumeGlobalData can bring both keys
        // back under their own names.
        MApplication.saveGlobalData();
        MApplication.removeData("userId");
        MApplication.removeData("companyId");
        MApplication.resumeGlobalData();
        assertEquals("1001", MApplication.gainData("userId"));
        assertEquals("1", MApplication.gainData("companyId"));
    }
}
