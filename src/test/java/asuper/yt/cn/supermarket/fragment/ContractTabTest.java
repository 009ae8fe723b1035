/*
 * Tests the signing tab of client 4, whose join form has passed, using the shared tab helpers. One
 * test loads the stored amounts with their maximums shown as hints and refuses an amount over the
 * door maximum. It then submits with a photo and checks the stored record, the uploaded file and
 * applyStep step_6. Another saves a draft from the action bar and reopens it from the
 * unsubmitted-signing list, where the local values win over the server copy. The last starts from
 * a pending record, checks that the form is locked, and withdraws it back to step_5.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.TabListActivity;
import asuper.yt.cn.supermarket.view.ARecycleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contract tab (签约信息) of client 4, whose join form has passed.
 */
public class ContractTabTest extends TabTestBase {

    @Test
    public void contractLoadsRefusesAnAmountOverItsMaximumAndStoresTheSubmit() throws Exception {
        View form = open();
        // The door amount starts at its maximum, 3000, which the hint also states.
        assertEquals("3000", text(form, R.id.doorAllowanceAmount));
        assertEquals("不超过3000", ((EditText) form.findViewById(R.id.doorAllowanceAmount)).getHint().toString());
        assertEquals("6000", text(form, R.id.rentAllowanceAmount));
        // 3000.5 is above 3000 by half a yuan, which is enough for a refusal toast and no confirm
        // dialog.
        type(form, R.id.doorAllowanceAmount, "3000.5");
        form.findViewById(R.id.btnCommit).performClick();
        assertEquals("门头补贴金额不能超过3000元", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        type(form, R.id.doorAllowanceAmount, "2800");
        pickPhoto(form);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        confirm(form, R.id.btnCommit, "检查无误后提交至服务器");
        // Result code 100 is what the screen returns after the successful submit.
        assertEquals(100, shadowOf(details).getResultCode());
        JsonObject record = server.api.forms.get("contract:4");
        assertEquals("2800", record.get("doorAllowanceAmount").getAsString());
        assertEquals("6000", record.get("rentAllowanceAmount").getAsString());
        // Only the first uploaded path in the stored photo string is checked against the server's
        // files.
        Matcher photo = Pattern.compile("upload/\\d+\\.jpg").matcher(record.get("contractPhoto").getAsString());
        assertTrue(photo.find());
        assertNotNull(server.api.file(photo.group()));
        assertEquals("step_6", server.api.client("4").get("applyStep").getAsString());
    }

    @Test
    public void draftSavedFromTheActionBarComesBackOverTheServerCopy() throws Exception {
        View form = open();
        type(form, R.id.doorAllowanceAmount, "2000");
        type(form, R.id.rentAllowanceAmount, "5000");
        shadowOf(details).clickMenuItem(R.id.action_submit);
        // This dialog saves to the local store, and nothing is sent, as the null server record at
        // the end of the test shows.
        dialog("检查无误后保存至本地").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        // These extras open the unsubmitted-signing list, where the saved draft is expected as the
        // only row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabListActivity.class)
                .putExtra("step", "step3").putExtra("title", "签约未提交").putExtra("group_id", 6).putExtra("isDelete", "YES");
        RecyclerView rows = ((ARecycleView) start(TabListActivity.class, intent).findViewById(R.id.recyclerview)).getRecyclerView();
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("快乐超市", ((TextView) rows.getChildAt(0).findViewById(R.id.shopName)).getText().toString());
        rows.getChildAt(0).performClick();
        View again = open(nextStarted(), ContractFragment.class, R.id.doorAllowanceAmount);
        assertEquals("2000", text(again, R.id.doorAllowanceAmount));
        assertEquals("5000", text(again, R.id.rentAllowanceAmount));
        // The rent hint still shows the maximum, 6000, even though the field now holds the draft's
        // 5000.
        assertEquals("不超过6000", ((EditText) again.findViewById(R.id.rentAllowanceAmount)).getHint().toString());
        assertNull(server.api.forms.get("contract:4"));
    }

    @Test
    public void pendingContractShowsItsNodesAndIsWithdrawnToTheEarlierStep() throws Exception {
        // A record already submitted on the server puts the tab in its pending state before it
        // opens.
        submitted("oles/app/agreementApproveAction/addAgreementApprove.htm", "intentionId", "4",
                "doorAllowanceAmount", "2000", "rentAllowanceAmount", "5000", "contractPhoto", "L[\"upload/1.jpg\"]");
        View form = open();
        waitFor(() -> ((ViewGroup) form.findViewById(R.id.node_infos_container)).getChildCount() == 1);
        assertEquals(View.VISIBLE, form.findViewById(R.id.pending_auditing).getVisibility());
        assertFalse(form.findViewById(R.id.doorAllowanceAmount).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.btnCommit).getVisibility());
        form.findViewById(R.id.btnCancel).performClick();
        waitFor(details::isFinishing);
        assertEquals("撤回成功", ShadowToast.getTextOfLatestToast());
        // Withdrawing clears the status to an empty string and moves applyStep back to step_5.
        assertEquals("", server.api.forms.get("contract:4").get("status").getAsString());
        assertEquals("step_5", server.api.client("4").get("applyStep").getAsString());
    }

    private View open() throws Exception {
        return open("4", 5, ContractFragment.class, R.id.doorAllowanceAmount);
    }
}
