/*
 * Exercises TabListActivity, the paged client list, against back-end clients and local drafts.
 * open starts the list as user 1001 and waits for the first load; row scrolls a position into view
 * and idles the main looper so its view holder exists; confirm taps a row button and then the
 * confirm view in the latest popup. Clients go to the back end through addClients and drafts to
 * the local table through draft, before open when the first load must include them. In these tests
 * step_2 shows back-end clients ten per page, and step1 shows drafts.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.view.ARecycleView;
import backend.Api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TabListTest extends AppTestBase {

    private TabListActivity list;
    private RecyclerView rv;

    /** Opens the list as the my-expand board does, for user 1001. */
    private void open(String step) throws InterruptedException {
        MApplication.assignData("userId", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabListActivity.class)
                .putExtra("step", step).putExtra("title", "列表").putExtra("group_id", 4).putExtra("isDelete", "YES");
        list = start(TabListActivity.class, intent);
        rv = ((ARecycleView) list.findViewById(R.id.recyclerview)).getRecyclerView();
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
    }

    /** The row at a position, scrolled into view. */
    private View row(int position) {
        // Without scrolling, a position outside the laid-out range has no view holder and the
        // lookup below returns null.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String shop(int position) {
        return ((TextView) row(position).findViewById(R.id.shopName)).getText().toString();
    }

    /** Taps the row's button and confirms in the popup. */
    private void confirm(int position, int button) {
        row(position).findViewById(button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_confirm).performClick();
    }

    /** Adds clients at step_2 for 1001 on the back end and returns the last one's number. */
    private String addClients(int count) {
        String id = null;
        for (int i = 0; i < count; i++) {
            Api.Req add = new Api.Req();
            add.p.put("employeeId", "1001");
            add.p.put("shopName", "店" + i);
            add.p.put("legalpersonName", "王五");
            add.p.put("phoneNumber", "13800000009");
            add.p.put("isInterested", "3");
            // Each add returns the new client's number in resultObject; only the last is kept, so
            // the result is null when count is 0.
            id = server.api.answer("oles/app/myClient/addMyClient.htm", add).get("resultObject").getAsString();
        }
        return id;
    }

    private void draft(String shopName) throws Exception {
        ClientInfoDetail draft = new ClientInfoDetail();
        draft.setUser_id("1001");
        draft.setShopName(shopName);
        ToolDbOperation.getClientDao().create(draft);
    }

    @Test
    public void pagesPastTenRowsAndMovesARowToTheBottom() throws Exception {
        // Eleven new clients plus the seeded one make twelve: page one holds ten, the next page
        // two.
        addClients(11);
        open("step_2");
        assertEquals(10, rv.getAdapter().getItemCount());
        // Bringing row 9, the last of the page, into view triggers loading the next page.
        row(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("店10", shop(0));
        // Moving the newest client to the bottom reloads page one, which then starts with the next
        // one; after paging again the moved row is last, at index 11, with its recover button
        // shown.
        confirm(0, R.id.to_bottom);
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && "店9".equals(shop(0)));
        row(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("店10", shop(11));
        assertEquals(View.VISIBLE, row(11).findViewById(R.id.recover).getVisibility());
    }

    @Test
    public void pullToRefreshRestartsAtPageOneAndLoadMoreStillPages() throws Exception {
        addClients(11);
        open("step_2");
        // Added after the first load, so only the refresh can bring it in; once the second page
        // loads the count is thirteen.
        addClients(1);
        ARecycleView view = (ARecycleView) list.findViewById(R.id.recyclerview);
        view.refresh();
        waitFor(() -> "店0".equals(shop(0)));
        assertEquals(10, rv.getAdapter().getItemCount());
        row(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
    }

    @Test
    public void restoreBringsAServerRowBack() throws Exception {
        String id = addClients(1);
        // A client marked deleted on the back end sits below the seeded row, at position 1;
        // recover must clear the flag and bring it to the top.
        server.api.client(id).addProperty("isDeleted", "1");
        open("step_2");
        assertEquals("店0", shop(1));
        confirm(1, R.id.recover);
        waitFor(() -> "店0".equals(shop(0)));
        assertEquals("0", server.api.client(id).get("isDeleted").getAsString());
    }

    @Test
    public void aDraftMovesToTheBottomAndBackThroughIsBottom() throws Exception {
        draft("草稿一");
        draft("草稿二");
        open("step1");
        // Moving the first draft down stores is_bottom "1" in the local table, and recover puts it
        // first again.
        confirm(0, R.id.to_bottom);
        assertEquals("草稿一", shop(1));
        assertEquals("1", ToolDbOperation.getClientDao().queryForEq("shopName", "草稿一").get(0).is_bottom);
        confirm(1, R.id.recover);
        assertEquals("草稿一", shop(0));
        row(0).performClick();
        Intent next = nextStarted();
        assertEquals(AddNewClientActivity.class.getName(), next.getComponent().getClassName());
        // A draft opens the add-client screen in edit mode, with isNew false.
        assertEquals(false, next.getBooleanExtra("isNew", true));
    }

    @Test
    public void aRowOpensDetailsAndAResultOf100Reloads() throws Exception {
        open("step_2");
        assertEquals(1, rv.getAdapter().getItemCount());
        row(0).performClick();
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The seeded client "1" opens details with its number and the isover value the assertion
        // expects.
        assertEquals("1", details.getStringExtra("franchiseeNumber"));
        assertEquals("000xc", details.getStringExtra("isover"));
        addClients(1);
        // Result 100 from details makes the list reload and pick up the client added in the
        // meantime.
        shadowOf(list).receiveResult(details, 100, null);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
    }

    @Test
    public void longPressDeleteRemovesADraft() throws Exception {
        draft("草稿一");
        draft("草稿二");
        open("step1");
        // A long press reveals the delete container; deleting removes the draft from both the
        // adapter and the local table, leaving the other draft first.
        row(0).performLongClick();
        View container = row(0).findViewById(R.id.tablist_delete_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        container.findViewById(R.id.tablist_delete).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, ToolDbOperation.getClientDao().countOf());
        assertEquals("草稿二", shop(0));
    }
}
