/*
 * Tests the subsidy form of client 5, opened with group 6, through TabTestBase: saving a draft
 * locally, restoring it, submitting it, and withdrawing a pending submission. open waits for
 * shopName to fill as the sign that the client's data has loaded. Results are checked on the fake
 * back end's form "subsidy:5", the client's applyStep and the local subsidy table.
 */
package asuper.yt.cn.supermarket.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subsidy tab (补贴信息) of client 5, whose contract has passed.
 */
public class SubsidyTabTest extends TabTestBase {

    @Test
    public void draftIsSavedAndRestoredAndTheSubmitIsStored() throws Exception {
        View form = open();
        assertEquals("XC100005", text(form, R.id.xcCode));
        type(form, R.id.accpetTime, "2026-12-01");
        type(form, R.id.attachmentState, "门头发票一张");
        // Adds one picture to the first attachment row, so after reopening its title reads (1/3).
        pickPhoto(form);
        confirm(form, R.id.btnSave, "检查无误后保存至本地");
        View again = open();
        assertEquals("2026-12-01", text(again, R.id.accpetTime));
        assertEquals("门头发票一张", text(again, R.id.attachmentState));
        RecyclerView rows = (RecyclerView) again.findViewById(R.id.pic_list);
        // The picture list has no children until it is measured and laid out.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals("发票照片(1/3)", ((TextView) rows.getChildAt(0).findViewById(R.id.textName)).getText().toString());
        // Saving locally must send nothing to the back end.
        assertNull(server.api.forms.get("subsidy:5"));
        confirm(again, R.id.btnCommit, "检查无误后提交至服务器");
        assertEquals(100, shadowOf(details).getResultCode());
        JsonObject record = server.api.forms.get("subsidy:5");
        assertEquals("2026-12-01", record.get("accpetTime").getAsString());
        assertEquals("门头发票一张", record.get("attachmentState").getAsString());
        // The invoice pictures are sent as a one-element L[...] list whose path is upload/
        // followed by digits and .jpg.
        assertTrue(record.get("invoicePhoto").getAsString().matches("L\\[\"upload/\\d+\\.jpg\"]"));
        assertEquals("step_12", server.api.client("5").get("applyStep").getAsString());
        // The submit deletes the local draft keyed by the client id "5".
        assertNull(ToolDbOperation.getSubsidyDao().queryForId("5"));
    }

    @Test
    public void pendingSubsidyIsWithdrawnByItsStoreCode() throws Exception {
        // Seeds a pending submission straight on the back end, so the form opens in its auditing
        // state.
        submitted("app/subsidy/addSubsidy.htm", "intentionId", "5", "shopName", "邻里生活馆", "accpetTime", "2026-12-01",
                "invoicePhoto", "L[\"upload/1.jpg\"]");
        View form = open();
        assertEquals(View.VISIBLE, form.findViewById(R.id.pending_auditing).getVisibility());
        // While auditing, the banner shows and the save and submit buttons are hidden; only the
        // withdraw button acts.
        assertEquals(View.GONE, form.findViewById(R.id.layoutBtn).getVisibility());
        form.findViewById(R.id.btnCancel).performClick();
        waitFor(details::isFinishing);
        assertEquals("撤回成功", ShadowToast.getTextOfLatestToast());
        // Withdrawing clears the record's status to "" and moves the client back to step_8.
        assertEquals("", server.api.forms.get("subsidy:5").get("status").getAsString());
        assertEquals("step_8", server.api.client("5").get("applyStep").getAsString());
    }

    private View open() throws Exception {
        return open("5", 6, NewSubsidyFragment.class, R.id.shopName);
    }
}
