package asuper.yt.cn.supermarket.activity;

import android.content.Intent;
import android.widget.RadioGroup;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.Addres;
import asuper.yt.cn.supermarket.tools.ToolDatabase;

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
        assertTrue(dao.countOf() > 10);
    }

    @Test
    public void signInOpensMainScreenWithTheBackEndsTabs() throws Exception {
        NewScreenActivity main = signIn("zhangsan", "123456");
        waitFor(() -> ((RadioGroup) main.findViewById(R.id.main_screen_nav)).getChildCount() == 4);
    }

    @Test
    public void wrongPasswordStays() throws Exception {
        LoginActivity activity = start(LoginActivity.class, null);
        type(activity, R.id.login_name, "zhangsan");
        type(activity, R.id.login_password, "bad");
        click(activity, R.id.login_submit);
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
