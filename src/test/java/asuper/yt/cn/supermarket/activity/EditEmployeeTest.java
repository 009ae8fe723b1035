/*
 * Drives handing a client to another colleague from start to finish. It signs in, opens the step_2
 * client list, taps the first row to reach DetailsActivity, follows the follow-up person entry
 * into EditEmployeeActivity, then picks and confirms a colleague. Each activity is started by hand
 * from the Intent the previous one launched, so the steps only work in this order.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.entity.Phone;
import asuper.yt.cn.supermarket.fragment.ClientDetailsFragment;
import asuper.yt.cn.supermarket.view.ARecycleView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EditEmployeeTest extends AppTestBase {

    @Test
    public void theDetailsPageGivesTheClientToTheChosenColleague() throws Exception {
        signIn("zhangsan", "123456");
        TabListActivity list = start(TabListActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabListActivity.class)
                .putExtra("step", "step_2").putExtra("title", "列表").putExtra("group_id", 4));
        RecyclerView rows = ((ARecycleView) list.findViewById(R.id.recyclerview)).getRecyclerView();
        // The list fills asynchronously, so the test first waits for an item and then idles the
        // main looper so the RecyclerView lays out its view holders; without the idle,
        // findViewHolderForAdapterPosition(0) can return null.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailsActivity details = start(DetailsActivity.class, nextStarted());
        View page = page(details, ClientDetailsFragment.class);
        assertEquals("张三", ((TextView) page.findViewById(R.id.followPersonName)).getText().toString());
        page.findViewById(R.id.followPerson).performClick();
        EditEmployeeActivity activity = start(EditEmployeeActivity.class, nextStarted());
        click(activity, R.id.phone);
        ListView contacts = (ListView) activity.findViewById(R.id.mListView);
        waitFor(() -> contacts.getCount() == 5);
        // The wanted colleague is found by name rather than at a fixed position, so the loop
        // depends on that name being among the five loaded contacts.
        int wang = 0;
        while (!"王五".equals(((Phone) contacts.getItemAtPosition(wang)).getEmployeeName())) {
            wang++;
        }
        shadowOf(contacts).performItemClick(wang);
        assertEquals("王五", ((TextView) activity.findViewById(R.id.employeeName)).getText().toString());
        click(activity, R.id.btnOk);
        waitFor(() -> activity.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Client "1" is the first row opened above: the back end must now hold 1003 as its
        // employee id and the chosen name first in historicalPersonnel.
        assertEquals(1003, server.api.client("1").get("employeeId").getAsInt());
        assertEquals("王五", server.api.client("1").getAsJsonArray("historicalPersonnel").get(0).getAsString());
    }
}
