/*
 * Covers new missions, the notices a user receives when another employee hands them a client. give
 * posts a hand-over straight to the back end's Api, so the mission exists before any screen loads.
 * The tests then follow it through the main screen's badge, NewMissionsActivity's paged list and
 * NewMissionDetailActivity. Opening a detail marks the mission read and returns result code 100,
 * after which the list reloads.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.view.ARecycleView;
import backend.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewMissionsTest extends AppTestBase {

    /** Another employee gives a client to a user, as the change of follow-up person does. */
    private void give(String client, int to, int from) {
        // franchiseeNumber names the client, employeeId the receiver and updateEmployeeId the
        // giver, as the change of follow-up person sends them.
        Api.Req r = new Api.Req();
        r.p.put("franchiseeNumber", client);
        r.p.put("employeeId", String.valueOf(to));
        r.p.put("updateEmployeeId", String.valueOf(from));
        server.api.answer("oles/app/myClient/updateOwnerHistory.htm", r);
    }

    private static RecyclerView list(NewMissionsActivity activity) {
        return ((ARecycleView) activity.findViewById(R.id.recyclerview)).getRecyclerView();
    }

    @Test
    public void aGivenClientShowsAsNewMissionAndOpeningItMarksItRead() throws Exception {
        // One hand-over from 1003 to user 1001, who signs in as zhangsan, lifts the badge to 3;
        // reading it later brings the badge back to 2.
        give("7", 1001, 1003);
        NewScreenActivity main = signIn("zhangsan", "123456");
        final TextView badge = (TextView) main.findViewById(R.id.newscreen_newmission_num);
        waitFor(() -> "3".equals(badge.getText().toString()));

        click(main, R.id.newscreen_newmission);
        final NewMissionsActivity missions = start(NewMissionsActivity.class, nextStarted());
        waitFor(() -> list(missions).getChildCount() == 3);
        TextView title = (TextView) list(missions).getChildAt(0).findViewById(R.id.newmissions_item_title);
        // The newest mission comes first, and its title starts with the giver, the hand-over
        // words, then the client's name.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("王五  给您分配了  冯七"));

        list(missions).getChildAt(0).performClick();
        Intent open = shadowOf(missions).getNextStartedActivity();
        NewMissionDetailActivity detail = start(NewMissionDetailActivity.class, open);
        final TextView shop = (TextView) detail.findViewById(R.id.new_mission_detail_shop);
        waitFor(() -> "店铺：便民小卖部".equals(shop.getText().toString()));
        assertEquals("分配人：王五", ((TextView) detail.findViewById(R.id.new_mission_detail_giver)).getText().toString());
        // The last entry of the back end's missions is the one just created; viewing its detail
        // must set isRead to "1".
        assertEquals("1", server.api.missions.get(server.api.missions.size() - 1).get("isRead").getAsString());
        detail.finish();
        assertEquals(100, shadowOf(detail).getResultCode());

        // Resuming the main screen by hand is what makes it fetch the badge again after the
        // mission was read.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> "2".equals(badge.getText().toString()));
    }

    @Test
    public void comingBackFromADetailReloadsTheFirstPageInsteadOfAppendingTheNext() throws Exception {
        // Nine new missions for 1001, on top of the seeded ones, fill more than one page of ten,
        // so appending a second page would push the count past 10.
        for (int i = 0; i < 9; i++) {
            give("7", 1001, 1003);
            give("7", 1003, 1001);
        }
        MApplication.assignData("userId", "1001");
        final NewMissionsActivity missions = start(NewMissionsActivity.class, null);
        final RecyclerView.Adapter adapter = list(missions).getAdapter();
        waitFor(() -> list(missions).getChildCount() > 0 && adapter.getItemCount() == 10);
        list(missions).getChildAt(0).performClick();
        // Counts onChanged calls to know when the reload after the result has landed; registering
        // after the first load keeps that load out of the count.
        final int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        shadowOf(missions).receiveResult(shadowOf(missions).getNextStartedActivity(), 100, null);
        waitFor(() -> changes[0] > 0);
        // Still ten items: the result reloaded page one instead of adding page two.
        assertEquals(10, adapter.getItemCount());
    }
}
