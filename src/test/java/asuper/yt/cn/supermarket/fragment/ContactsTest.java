/*
 * Signs in and checks the contacts list in two ways. Through the main screen's book tab, five rows
 * appear, and tapping one starts a dial intent for that row's number. Through the phone list
 * screen, 500 added employees fill one page, a pull refresh comes to an end, and scrolling to the
 * end loads a further page. The text helper reads one field from a laid-out row.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.NewScreenActivity;
import asuper.yt.cn.supermarket.activity.PhoneListActivity;
import asuper.yt.cn.supermarket.view.ARecycleView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTestBase {

    @Test
    public void contactTabListsTheCompanysEmployeesAndATapDials() throws Exception {
        final NewScreenActivity main = signIn("zhangsan", "123456");
        // A non-null parent shows the button has been added to the layout, so it is tapped only
        // after that.
        waitFor(() -> main.findViewById(R.id.main_screen_book).getParent() != null);
        main.findViewById(R.id.main_screen_book).performClick();
        final RecyclerView rows = ((ARecycleView) page(main, PhoneListFragment.class).findViewById(R.id.recyclerview)).getRecyclerView();
        // 杭州子公司的五人，宁波的孙八不在其中
        waitFor(() -> rows.getChildCount() == 5);
        assertEquals("王五", text(rows, 2, R.id.name));
        assertEquals("13800000003", text(rows, 2, R.id.phone));
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:13800000003"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // A resolve entry is registered for this exact intent, so the dial intent started by the
        // tap has an activity to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        rows.getChildAt(2).performClick();
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:13800000003", started.getDataString());
    }

    /** 每页500人：下拉刷新后刷新圈收起，上拉加载把第二页接在后面。 */
    @Test
    public void contactsRefreshAndLoadTheNextPage() throws Exception {
        // After hire(500, 1) the list reaches 505 rows: 500 on the first page and 5 more after the
        // next-page load.
        hire(500, 1);
        NewScreenActivity main = signIn("zhangsan", "123456");
        PhoneListActivity activity = start(PhoneListActivity.class, new Intent(main, PhoneListActivity.class));
        final ARecycleView list = (ARecycleView) activity.findViewById(R.id.recyclerview);
        final RecyclerView rows = list.getRecyclerView();
        waitFor(() -> rows.getAdapter().getItemCount() == 500);
        list.refresh();
        // The refresh spinner is the list's first child view.
        final SwipeRefreshLayout spinner = (SwipeRefreshLayout) list.getChildAt(0);
        waitFor(() -> !spinner.isRefreshing());
        // Scrolling to the last of the first 500 rows is what triggers the next-page load.
        rows.scrollToPosition(499);
        waitFor(() -> rows.getAdapter().getItemCount() == 505);
        rows.scrollToPosition(504);
        // The last laid-out row must be 新人499, which shows the second page was appended after the
        // first.
        waitFor(() -> "新人499".equals(text(rows, rows.getChildCount() - 1, R.id.name)));
    }

    private static String text(RecyclerView rows, int i, int id) {
        // When no rows are laid out, getChildCount() - 1 is -1 and an empty string comes back, so
        // waitFor can keep polling without throwing.
        return i < 0 ? "" : ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
    }
}
