/*
 * Checks how NewScreenActivity builds its main screen from what the back end returns at sign-in:
 * the pager's tabs, the bottom radio bar, the new-mission badge, the profile texts, the drawer
 * header and the version popup. Every test goes through signedIn, which returns only after the
 * pager adapter reports the expected tab count, because tabs arrive asynchronously and views read
 * earlier would still be empty. A test that edits the back end's seed does so before signing in,
 * so the edit shows in the sign-in response.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;

import static org.junit.Assert.assertEquals;

public class MainScreenTest extends AppTestBase {

    /**
     * Signs in with the shared password and blocks until the pager holds tabs pages, the count
     * expected for that login.
     */
    private NewScreenActivity signedIn(String login, final int tabs) throws InterruptedException {
        NewScreenActivity main = signIn(login, "123456");
        final ViewPager pager = (ViewPager) main.findViewById(R.id.main_screen_pager);
        waitFor(() -> pager.getAdapter().getCount() == tabs);
        return main;
    }

    @Test
    public void showsTheBackEndsTabsAndBadge() throws Exception {
        NewScreenActivity main = signedIn("zhangsan", 3);
        TextView badge = (TextView) main.findViewById(R.id.newscreen_newmission_num);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.main_screen_nav);
        // This login gets four bar children against three pager tabs, because child 1 is the add
        // button rather than a tab.
        assertEquals(4, bar.getChildCount());
        assertEquals(R.id.imageButton, bar.getChildAt(1).getId());
        assertEquals("绩效", ((TextView) bar.getChildAt(2)).getText().toString());
        assertEquals("张三", text(main.getWindow().getDecorView(), R.id.newscreen_name));
        assertEquals("杭州子公司", text(main.getWindow().getDecorView(), R.id.newscreen_company));
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("未绑定金融账户", text(header, R.id.phone));
        // The bar's add button and the header's add view both start AddNewClientActivity;
        // nextStarted is read after each click so the second check sees the second launch.
        click(main, R.id.imageButton);
        assertEquals(AddNewClientActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.newscreen_add);
        assertEquals(AddNewClientActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void coAuditingHidesTheAddButtonAndADisabledEntryStaysOut() throws Exception {
        // Main button 2 is switched off in the seed before sign-in; the bar is then expected to
        // lack the performance entry entirely rather than show it disabled.
        for (JsonElement b : server.api.seed.getAsJsonArray("mainButtons")) {
            if (b.getAsJsonObject().get("id").getAsInt() == 2) {
                b.getAsJsonObject().addProperty("enable", false);
            }
        }
        NewScreenActivity main = signedIn("lisi", 3);
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.main_screen_nav);
        // With the add button and the disabled entry both left out, three children remain for this
        // co-auditing login.
        assertEquals(3, bar.getChildCount());
        assertEquals(null, bar.findViewById(R.id.main_screen_performance));
        assertEquals(null, bar.findViewById(R.id.imageButton));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.newscreen_add).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.popup_main_layout).getVisibility());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // This login has a bound account, so the header shows its number instead of the not-bound
        // text seen for the other login.
        assertEquals("6222020000000002", text(header, R.id.phone));
        click(main, R.id.main_screen_co_auditing);
        // Tapping the co-auditing button selects pager index 2, the last of the three tabs.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_screen_pager)).getCurrentItem());
    }

    @Test
    public void versionPopupShowsOncePerVersion() throws Exception {
        NewScreenActivity main = signedIn("zhangsan", 3);
        View popup = main.findViewById(R.id.popup_main_layout);
        assertEquals(View.VISIBLE, popup.getVisibility());
        click(main, R.id.btn_gons);
        assertEquals(View.GONE, popup.getVisibility());
        // A second activity started from the same Intent must keep the popup hidden, so dismissing
        // it has to be remembered for the current version and not only for this activity.
        NewScreenActivity again = start(NewScreenActivity.class, main.getIntent());
        ViewPager pager = (ViewPager) again.findViewById(R.id.main_screen_pager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(View.GONE, again.findViewById(R.id.popup_main_layout).getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        NewScreenActivity main = signedIn("zhangsan", 3);
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.account, 0);
        assertEquals(AccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // nav_over starts AccountSecondaryActivity and passes its own menu id as the "type" extra.
        nav.getMenu().performIdentifierAction(R.id.nav_over, 0);
        Intent next = nextStarted();
        assertEquals(AccountSecondaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.id.nav_over, next.getIntExtra("type", 0));
    }
}
