/*
 * Tests the co-auditing flow. Forms are created and decided by calling the back end's handlers
 * directly, then the signed-in auditor's tab, task lists and task pages are read and used.
 * Sub-buttons are addressed by position: 0 is the to-do list, 1 the done list and 2 the notify
 * list. The field main holds the one signed-in screen for the whole test, so later helper calls
 * reuse it and tap the tab again.
 */
package asuper.yt.cn.supermarket.activity;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.fragment.JoinAuditingFragment;
import asuper.yt.cn.supermarket.view.ARecycleView;
import backend.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Co-auditing as lisi (1002) does it for the forms zhangsan (1001) submits: the tab, the task lists, the task pages.
 */
public class CoAuditingTest extends AppTestBase {

    private NewScreenActivity main;

    /** Calls a path of the back end as another device would (params as key, value, ...). */
    private void call(String path, String... kv) {
        Api.Req r = new Api.Req();
        // kv must hold pairs; an odd count reads past its end and throws.
        for (int i = 0; i < kv.length; i += 2) {
            r.p.put(kv[i], kv[i + 1]);
        }
        // The path is the failure message, so a refused call names itself.
        assertTrue(path, server.api.answer(path, r).get("success").getAsBoolean());
    }

    /** zhangsan submits the join form of his client (the submit itself is the join form's job); lisi gets the task. */
    private void submitJoin(String client) {
        // The rent of 2000 is what the task page later shows in its form.
        call("app/ratingScale/addRatingScaleNew.htm", "intentionId", client, "employeeId", "1001", "shopMonthRent", "2000");
    }

    private String lastTaskId() {
        // Tasks are appended, so the last one is the newest.
        return server.api.tasks.get(server.api.tasks.size() - 1).get("taskId").getAsString();
    }

    private static RecyclerView rows(View root, int id) {
        return ((ARecycleView) root.findViewById(id)).getRecyclerView();
    }

    private static String title(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Signs lisi in once, opens the co-auditing tab once its button has come, and waits for the sub-buttons. */
    private RecyclerView coAuditingTab() throws Exception {
        // JUnit makes a new instance for each test, so this signs in once per test.
        if (main == null) {
            main = signIn("lisi", "123456");
        }
        final View tab = main.findViewById(R.id.main_screen_co_auditing);
        waitFor(() -> tab.getVisibility() == View.VISIBLE);
        tab.performClick();
        final RecyclerView subs = rows(main.getWindow().getDecorView(), R.id.coauditing_list);
        // All three sub-buttons must be bound before any is tapped by position.
        waitFor(() -> subs.getChildCount() == 3);
        return subs;
    }

    /** Taps a sub-button and waits for that many tasks. */
    private RecyclerView openList(int sub, final int count) throws Exception {
        coAuditingTab().getChildAt(sub).performClick();
        MissionsActivity list = start(MissionsActivity.class, nextStarted());
        final RecyclerView tasks = rows(list.getWindow().getDecorView(), R.id.recyclerview);
        // Both checks are needed: the count can be reached before any row is laid out, and callers
        // read rows by position.
        waitFor(() -> tasks.getAdapter().getItemCount() == count && tasks.getChildCount() > 0);
        return tasks;
    }

    /** Taps a task row and waits until its last page shows the submitted form and the audit trail. */
    private MymissionActivity openTask(RecyclerView tasks, int row) throws Exception {
        // The list lives in the tasks screen, so its context is that activity, whose shadow holds
        // the task page's intent.
        MissionsActivity list = (MissionsActivity) tasks.getContext();
        tasks.getChildAt(row).performClick();
        final MymissionActivity task = start(MymissionActivity.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> {
            List<JoinAuditingFragment> pages = pages(task);
            // Only the last created page is checked, and it must show both audit nodes and form
            // rows before the task counts as loaded.
            View last = pages.isEmpty() ? null : pages.get(pages.size() - 1).getView();
            return last != null && ((LinearLayout) last.findViewById(R.id.auditing_nodes)).getChildCount() > 0
                    && ((LinearLayout) last.findViewById(R.id.auditing_form)).getChildCount() > 0;
        });
        return task;
    }

    private static List<JoinAuditingFragment> pages(MymissionActivity task) {
        List<JoinAuditingFragment> pages = new ArrayList<>();
        for (Fragment f : task.getSupportFragmentManager().getFragments()) {
            // Fragments whose view is not yet created are left out, so indexes follow the created
            // pages.
            if (f instanceof JoinAuditingFragment && f.getView() != null) {
                pages.add((JoinAuditingFragment) f);
            }
        }
        return pages;
    }

    @Test
    public void coAuditingTabListsItsSubButtons() throws Exception {
        RecyclerView subs = coAuditingTab();
        assertEquals("待我审核", title(subs, 0, R.id.coauditing_item_title));
        assertEquals("我已审核", title(subs, 1, R.id.coauditing_item_title));
        assertEquals("知会我的", title(subs, 2, R.id.coauditing_item_title));
        // The notify button opens the tasks screen titled after it.
        subs.getChildAt(2).performClick();
        MissionsActivity list = start(MissionsActivity.class, nextStarted());
        assertEquals("知会我的", list.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void taskListShowsTheTaskMadeByASubmission() throws Exception {
        submitJoin("1");
        // One submission makes exactly one to-do task.
        RecyclerView tasks = openList(0, 1);
        assertEquals("张三  提交的  入网信息（好邻居便利店），当前节点：子公司审核", title(tasks, 0, R.id.newmissions_item_title));
    }

    @Test
    public void approvingCompletesTheTaskAndMovesTheClientToItsAuditedStep() throws Exception {
        submitJoin("1");
        final RecyclerView tasks = openList(0, 1);
        MymissionActivity task = openTask(tasks, 0);
        assertEquals("当前节点：子公司审核    状态：待审核", ((TextView) task.findViewById(R.id.auditing_info)).getText().toString());
        LinearLayout form = (LinearLayout) task.findViewById(R.id.auditing_form);
        String shown = "";
        // Each form row is joined with a trailing newline, so the check below matches 2000 exactly
        // and not as the start of 20000.
        for (int i = 0; i < form.getChildCount(); i++) {
            shown += ((TextView) form.getChildAt(i)).getText() + "\n";
        }
        assertTrue(shown, shown.contains("月租金：2000\n"));
        type(task, R.id.auditing_reason, "资料齐全");
        click(task, R.id.auditing_agree);
        waitFor(task::isFinishing);
        // The only task is complete, the client has moved to step_5, and its join form is marked
        // complete.
        assertTrue(server.api.tasks.get(0).get("complete").getAsBoolean());
        assertEquals("step_5", server.api.client("1").get("applyStep").getAsString());
        assertEquals("complete", server.api.forms.get("join:1").get("status").getAsString());
        // Back on the to-do list, which reloads on the result and no longer holds the task.
        shadowOf((MissionsActivity) tasks.getContext()).receiveResult(task.getIntent(), shadowOf(task).getResultCode(), null);
        waitFor(() -> tasks.getAdapter().getItemCount() == 0);
    }

    @Test
    public void rejectingWithoutAReasonIsRefusedAndWithOneMovesTheClientToItsRejectedStep() throws Exception {
        submitJoin("1");
        MymissionActivity task = openTask(openList(0, 1), 0);
        // Rejecting without a reason shows a toast and leaves the client at step_3, as before.
        click(task, R.id.auditing_reject);
        assertEquals("请填写驳回原因", ShadowToast.getTextOfLatestToast());
        assertEquals("step_3", server.api.client("1").get("applyStep").getAsString());
        type(task, R.id.auditing_reason, "证照不全");
        click(task, R.id.auditing_reject);
        waitFor(task::isFinishing);
        // With a reason, the client moves to step_4 and the reason is stored on the join form.
        assertEquals("step_4", server.api.client("1").get("applyStep").getAsString());
        assertEquals("证照不全", server.api.forms.get("join:1").get("rejectReson").getAsString());
    }

    @Test
    public void aTaskDecidedElsewhereIsRefusedAndTheScreenStays() throws Exception {
        submitJoin("1");
        MymissionActivity task = openTask(openList(0, 1), 0);
        // Decides the task on the back end first, so the app's agree meets a task already handled.
        call("app/workflow/agree.htm", "taskId", lastTaskId());
        click(task, R.id.auditing_agree);
        waitFor(() -> "该任务已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(task.isFinishing());
    }

    @Test
    public void toDoDoneAndNotifyListsSplitTheTasks() throws Exception {
        submitJoin("1");
        // Client 1's task is approved and goes to the done list, client 2's task waits in the
        // to-do list, and the notify list holds both, hence 2.
        call("app/workflow/agree.htm", "taskId", lastTaskId());
        submitJoin("2");
        assertEquals("张三  提交的  入网信息（万家食杂店），当前节点：子公司审核", title(openList(0, 1), 0, R.id.newmissions_item_title));
        assertEquals("张三  提交的  入网信息（好邻居便利店），当前节点：子公司审核", title(openList(1, 1), 0, R.id.newmissions_item_title));
        openList(2, 2);
    }

    @Test
    public void theDoneListPagesToTheEnd() throws Exception {
        // Eleven rejected submissions make eleven done tasks: a first page of 10, then a second
        // page of 1 after scrolling to the bottom.
        for (int i = 0; i < 11; i++) {
            submitJoin("1");
            call("app/workflow/reject.htm", "taskId", lastTaskId(), "rejectMessage", "重填");
        }
        final RecyclerView tasks = openList(1, 10);
        tasks.scrollBy(0, 10000);
        waitFor(() -> tasks.getAdapter().getItemCount() == 11);
        // A short page ends the list: a later task is not fetched by scrolling on.
        submitJoin("1");
        call("app/workflow/reject.htm", "taskId", lastTaskId(), "rejectMessage", "重填");
        tasks.scrollBy(0, -100);
        tasks.scrollBy(0, 10000);
        // For one second the main looper keeps running, giving any further load time to arrive,
        // before the count must still be 11.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            waitFor(() -> true);
        }
        assertEquals(11, tasks.getAdapter().getItemCount());
    }

    @Test
    public void onlyTheToDoTaskCanBeAuditedAndOnlyOnItsOwnForm() throws Exception {
        // A contract submission for client 4; afterwards the notify and to-do lists each hold one
        // task.
        call("oles/app/agreementApproveAction/addAgreementApprove.htm", "intentionId", "4", "employeeId", "1001",
                "doorAllowanceAmount", "1000", "rentAllowanceAmount", "1000");
        List<JoinAuditingFragment> pages = pages(openTask(openList(2, 1), 0));
        // The notified task shows two pages, neither with audit buttons.
        assertEquals(2, pages.size());
        for (JoinAuditingFragment page : pages) {
            assertEquals(View.GONE, page.getView().findViewById(R.id.auditing_buttons).getVisibility());
        }
        pages = pages(openTask(openList(0, 1), 0));
        // On the to-do task only the contract page, the one under audit, shows its buttons; the
        // join page stays read-only.
        assertEquals("join", pages.get(0).getArguments().getString("processType"));
        assertEquals(View.GONE, pages.get(0).getView().findViewById(R.id.auditing_buttons).getVisibility());
        assertEquals("contract", pages.get(1).getArguments().getString("processType"));
        assertEquals(View.VISIBLE, pages.get(1).getView().findViewById(R.id.auditing_buttons).getVisibility());
    }
}
