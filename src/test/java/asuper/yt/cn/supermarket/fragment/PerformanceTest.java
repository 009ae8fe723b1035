/*
 * Checks the performance screens: the main screen's performance tab, with its subsidiary ranking
 * and the user's own counts, and PerforManceActivity, whose ranking pages differ by their FIRMTYPE
 * argument. page polls a FragmentManager for a shown fragment of a given type and ranking type.
 * period switches between this month and total through the ranking's popup, and row joins a
 * ranking row's visible columns with spaces. Expected numbers come from the clients and staff
 * seeded on the fake back end, plus those added by hire.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.NewScreenActivity;
import asuper.yt.cn.supermarket.activity.PerforManceActivity;
import asuper.yt.cn.supermarket.view.ARecycleView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PerformanceTest extends AppTestBase {

    @Test
    public void performanceTabRanksTheStoredClientsThisMonthOrInTotal() throws Exception {
        // FIRMTYPE 0 is the subsidiary ranking inside the tab.
        Fragment ranking = page(tab(signIn("zhangsan", "123456")).getChildFragmentManager(), FirmRankingFragment.class, 0);
        final RecyclerView rows = rows(ranking);
        // 本月：杭州的客户1、2、7、9，宁波的10、11
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("杭州子公司 4家", row(rows, 0));
        assertEquals("宁波子公司 2家", row(rows, 1));
        // radio2 switches to totals: the first subsidiary rises from 4 to 9 while the second stays
        // at 2, so the order is unchanged.
        period(ranking, R.id.radio2);
        waitFor(() -> row(rows, 0).equals("杭州子公司 9家"));
        assertEquals("宁波子公司 2家", row(rows, 1));
    }

    @Test
    public void myPerformanceShowsTheUsersCounts() throws Exception {
        final Fragment mine = page(tab(signIn("zhangsan", "123456")).getChildFragmentManager(), MyFirmFragment.class, -1);
        // Waits on the total because the counts load asynchronously; the month count is read only
        // once it is shown.
        waitFor(() -> "6家".equals(text(mine.getView(), R.id.devCountTotal)));
        assertEquals("2家", text(mine.getView(), R.id.devCountMonth));
        ViewGroup months = (ViewGroup) mine.getView().findViewById(R.id.firm_list);
        assertEquals(3, months.getChildCount());
        // The first month row must be the current month in yyyy-MM form, and it carries the same 2
        // as the month count.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(months.getChildAt(0), R.id.firm_month));
        assertEquals("2家", text(months.getChildAt(0), R.id.firm_num));
    }

    /** 排名每页10行：上拉加载第二页接在后面；切换本月/累计从第一页重新取；公司内部排名只含本公司人员。 */
    @Test
    public void rankingsPageOnLoadMoreAndRestartOnPeriodSwitch() throws Exception {
        // Adds staff through the base class so the developer ranking (FIRMTYPE 1) spans more than
        // one page.
        hire(10, 2);
        NewScreenActivity main = signIn("zhangsan", "123456");
        PerforManceActivity activity = start(PerforManceActivity.class, new Intent(main, PerforManceActivity.class));
        Fragment developers = page(activity.getSupportFragmentManager(), FirmRankingFragment.class, 1);
        final RecyclerView rows = rows(developers);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // Scrolling to the last loaded row loads the next page, which is appended: 10 + 6 = 16.
        rows.scrollToPosition(9);
        waitFor(() -> rows.getAdapter().getItemCount() == 16);
        period(developers, R.id.radio2);
        // A period switch restarts at the first page, so the appended rows are dropped and the
        // count returns to 10.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // row reads laid-out children, so the list must be back at the top for child 0 to be item
        // 0.
        rows.scrollToPosition(0);
        waitFor(() -> row(rows, 0).equals("张三 杭州子公司 6家"));
        final RecyclerView company = rows(page(activity.getSupportFragmentManager(), FirmRankingFragment.class, 2));
        // FIRMTYPE 2 is the in-company ranking: five rows with name and count only, from 2 down to
        // 0.
        waitFor(() -> company.getChildCount() == 5);
        assertEquals("张三 2家", row(company, 0));
        assertEquals("钱七 0家", row(company, 4));
    }

    /** Opens the performance tab of the main screen. */
    private PerformanceFragment tab(final NewScreenActivity main) throws InterruptedException {
        waitFor(() -> main.findViewById(R.id.main_screen_performance).getParent() != null);
        main.findViewById(R.id.main_screen_performance).performClick();
        return page(main.getSupportFragmentManager(), PerformanceFragment.class, -1);
    }

    /** Waits for the shown page of this type (and ranking type, -1 for any). */
    private <T extends Fragment> T page(final FragmentManager fm, final Class<T> type, final int firmType) throws InterruptedException {
        // A one-element array lets the lambda store its result. The loop keeps the last match, so
        // when several fragments qualify, the later one in getFragments wins.
        final Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : fm.getFragments()) {
                // With firmType below 0 the arguments are never read, so only then may a matching
                // fragment have no arguments.
                if (type.isInstance(f) && f.getView() != null && (firmType < 0 || f.getArguments().getInt("FIRMTYPE") == firmType)) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static void period(Fragment ranking, int radio) {
        ranking.getView().findViewById(R.id.firmBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RadioGroup) popup.getContentView().findViewById(R.id.ra_group)).check(radio);
    }

    private static RecyclerView rows(Fragment ranking) {
        return ((ARecycleView) ranking.getView().findViewById(R.id.recyclerview)).getRecyclerView();
    }

    /** The shown columns of a row: name, subsidiary, count. */
    private static String row(RecyclerView rows, int i) {
        View row = rows.getChildAt(i);
        if (row == null) {
            // An unbound child gives "" rather than null, so waitFor conditions that call equals
            // on the result stay false instead of throwing.
            return "";
        }
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.tv_name, R.id.tv_ziName, R.id.tv_num}) {
            // Hidden columns are skipped. The tab's subsidiary ranking therefore reads "subsidiary
            // count", and the in-company ranking reads "name count".
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                s.append(s.length() > 0 ? " " : "").append(text(row, id));
            }
        }
        return s.toString();
    }
}
