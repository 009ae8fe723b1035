/*
 * Exercises the my-expand board on the main screen under Robolectric. Each test seeds clients on
 * the fake back end (server.api) or drafts in the local database, then signs in and waits for the
 * board's group rows to render. It then reads the count under a node title, or taps a node and
 * checks the Intent it starts. Rows are addressed by group index and cells by title text, so the
 * tests rely on the board's row order and node titles, not on cell positions within a row.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.NewScreenActivity;
import asuper.yt.cn.supermarket.activity.TabListActivity;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.entity.Contract;
import asuper.yt.cn.supermarket.entity.MerchantJoinScoretableVO;
import asuper.yt.cn.supermarket.entity.SubsidyLocalVO;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.view.ARecycleView;
import backend.Api;

import com.google.gson.JsonObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.RuntimeEnvironment.getApplication;

public class MyExpandTest extends AppTestBase {

    /**
     * Set by showBoard, which every test calls first; cell and num read board, so calling them
     * before showBoard fails.
     */
    private NewScreenActivity main;
    private ARecycleView board;

    /** Signs in as 1001 and waits for the my-expand board. */
    private void showBoard() throws Exception {
        main = signIn("zhangsan", "123456");
        // The board is looked up again on each poll because the view may not exist yet. Requiring
        // the "未提交" cell of row 0 means callers never see an unbound board.
        waitFor(() -> (board = (ARecycleView) main.findViewById(R.id.myexpand_list)) != null && cell(0, "未提交") != null);
    }

    /** The cell of a group row named by its node title, or null while the board is not shown. */
    private View cell(int row, String name) {
        // Scrolling makes the RecyclerView bind the row, and idling the main looper runs the
        // pending layout. Without both, findViewHolderForAdapterPosition gives null for a row that
        // is off screen.
        board.getRecyclerView().scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = board.getRecyclerView().findViewHolderForAdapterPosition(row);
        // A missing holder leaves cells null, which skips the loop and returns null, so waitFor
        // can keep polling instead of failing.
        RecyclerView cells = holder == null ? null : (RecyclerView) holder.itemView.findViewById(R.id.main_screen_item_list);
        for (int i = 0; cells != null && i < cells.getChildCount(); i++) {
            if (name.equals(((TextView) cells.getChildAt(i).findViewById(R.id.main_screen_subitem_title)).getText().toString())) {
                return cells.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Gives the count text of the named cell, or null while it is not shown, so it fits inside
     * waitFor conditions ("1".equals(null) is false).
     */
    private String num(int row, String name) {
        View cell = cell(row, name);
        return cell == null ? null : ((TextView) cell.findViewById(R.id.main_screen_subitem_num)).getText().toString();
    }

    /**
     * Adds a client for employee 1001 straight through the back end's addMyClient handler,
     * bypassing the UI. The interest value decides the node that counts it: the tests expect "3"
     * under 意向加盟 and "1" under 暂无意向.
     */
    private void addClient(String interest) {
        Api.Req add = new Api.Req();
        add.p.put("employeeId", "1001");
        add.p.put("shopName", "新店");
        add.p.put("legalpersonName", "王五");
        add.p.put("phoneNumber", "13800000009");
        add.p.put("isInterested", interest);
        server.api.answer("oles/app/myClient/addMyClient.htm", add);
    }

    @Test
    public void countsIncludeABackEndClientAndALocalDraft() throws Exception {
        // Both the back-end client and the local ClientInfoDetail draft of user 1001 exist before
        // the board loads. The first load must therefore merge them: the draft shows as 1 under
        // 未提交, and the added client raises 意向加盟 to 2.
        addClient("3");
        ClientInfoDetail draft = new ClientInfoDetail();
        draft.setUser_id("1001");
        ToolDbOperation.getClientDao().create(draft);
        showBoard();
        waitFor(() -> "1".equals(num(0, "未提交")));
        assertEquals("2", num(0, "意向加盟"));
        // Tapping the draft node must open TabListActivity at step1 for group 4, with delete
        // allowed ("YES").
        cell(0, "未提交").performClick();
        Intent next = nextStarted();
        assertEquals(TabListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("step1", next.getStringExtra("step"));
        assertEquals("未提交", next.getStringExtra("title"));
        assertEquals(4, next.getIntExtra("group_id", 0));
        assertEquals("YES", next.getStringExtra("isDelete"));
    }

    @Test
    public void eachFormsDraftsCountInItsGroupAndAnEmptyNodeOpensNothing() throws Exception {
        // One join score table draft and one contract draft each give 1 under 未提交 in rows 1 and 2.
        // The two subsidy drafts, for intentions 5 and 6, give 2 in row 3, so each form's drafts
        // count only in their own group.
        MerchantJoinScoretableVO join = new MerchantJoinScoretableVO();
        join.setShopId(2);
        join.setUser_id("1001");
        ToolDbOperation.getJoinDao().create(join);
        Contract contract = new Contract();
        contract.setIntentionId(4);
        contract.user_id = "1001";
        ToolDbOperation.getRactDao().create(contract);
        for (String id : new String[]{"5", "6"}) {
            SubsidyLocalVO subsidy = new SubsidyLocalVO();
            subsidy.intentionId = id;
            subsidy.user_id = "1001";
            ToolDbOperation.getSubsidyDao().create(subsidy);
        }
        showBoard();
        waitFor(() -> "2".equals(num(3, "未提交")));
        assertEquals("1", num(1, "未提交"));
        assertEquals("1", num(2, "未提交"));
        cell(2, "已通过").performClick();
        Intent next = nextStarted();
        assertEquals("step_8", next.getStringExtra("step"));
        assertEquals("签约审批已通过", next.getStringExtra("title"));
        // The test treats this node as empty: tapping it must queue no activity, which assertNull
        // checks on the application's shadow.
        cell(1, "待审核").performClick();
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshReloadsTheCountsAndTheBadge() throws Exception {
        showBoard();
        TextView badge = (TextView) main.findViewById(R.id.newscreen_newmission_num);
        // A visible badge means the back end reports unread missions at sign-in.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        addClient("1");
        // Marking every mission read on the back end and adding a client change nothing on screen
        // until refresh reloads both. The badge must end INVISIBLE, not GONE, and 暂无意向 must reach
        // 2.
        for (JsonObject m : server.api.missions) {
            m.addProperty("isRead", "1");
        }
        board.refresh();
        waitFor(() -> "2".equals(num(0, "暂无意向")) && badge.getVisibility() == View.INVISIBLE);
    }
}
