/*
 * Tests the join rating form on the details screen against the test back end. open(client) starts
 * DetailsActivity with the list's extras, and join waits until the relationship spinner has its
 * adapter. fill sets every spinner to its second choice, types the required fields and enters the
 * SMS code the server recorded for PHONE. pickPhotos adds pictures group by group through the
 * upload page. The tests cover loading a stored record, checking the code, submitting and its
 * stored record, required fields and photo minimums, drafts in the local database, withdrawal, the
 * derived area and rent fields, and resubmitting after a rejection.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.DetailsActivity;
import asuper.yt.cn.supermarket.activity.NewUploadActivity;
import asuper.yt.cn.supermarket.activity.TabListActivity;
import asuper.yt.cn.supermarket.entity.MerchantJoinScoretableVO;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.view.ARecycleView;
import asuper.yt.cn.supermarket.view.SingleSpinner;
import backend.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The join rating form (入网信息), the first form tab of DetailsActivity, as zhangsan fills it for his clients.
 */
public class JoinFormTest extends TabTestBase {

    /**
     * The phone that client 1's code requests go to; server.lastCode(PHONE) reads the newest code
     * sent to it.
     */
    private static final String PHONE = "13911110001";
    /**
     * fill sets each of these to position 1; real_man is chosen first through relation and set to
     * the same position again here.
     */
    private static final int[] SPINNERS = {R.id.real_man, R.id.cityXing, R.id.sp_xingx, R.id.shopType, R.id.takeOut, R.id.getmoney,
            R.id.shopping, R.id.subsidy, R.id.saoPay, R.id.onlineShopping, R.id.lamplight, R.id.sales, R.id.bossAge, R.id.appreciation,
            R.id.manner, R.id.shopDoorheadMaterial};

    @Test
    public void storedRecordLoadsIntoTheForm() throws Exception {
        View form = open("4");
        assertEquals("快乐超市", text(form, R.id.shopName));
        assertEquals("浙江省杭州市滨江区", text(form, R.id.sqCity));
        assertEquals("3000", text(form, R.id.rent_monthly));
        // The stored area is shown with two decimals even though it is a whole number.
        assertEquals("10.00", text(form, R.id.shopDoorArea));
        assertEquals("二线城市", spinner(form, R.id.cityXing).getSelectedLabel());
        assertEquals("法人本人", spinner(form, R.id.real_man).getSelectedLabel());
        // A stored record locks the shop name field.
        assertFalse(form.findViewById(R.id.shopName).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.complete).getVisibility());
        assertEquals("84", text(form, R.id.shopTotalScore));
        assertEquals("XC100004", text(form, R.id.xcCode));
    }

    @Test
    public void backEndCodeVerifiesThePhoneAndAWrongOneIsRefused() throws Exception {
        View form = open("1");
        spinner(form, R.id.real_man).setSelection(1);
        form.findViewById(R.id.join_get_verifycode).performClick();
        // The countdown reads 60S right after the request, which shows the code has been sent.
        waitFor(() -> "60S".equals(text(form, R.id.join_get_verifycode_countdown)));
        // A leading 0 makes the code wrong while keeping all of the real digits.
        type(form, R.id.join_verifycode, "0" + server.lastCode(PHONE));
        shadowOf(details).clickMenuItem(R.id.action_submit);
        // Declining the save leaves the phone unverified; only the accepted save below marks it
        // verified.
        dialog("检查无误后保存至本地").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(verified(PHONE));
        type(form, R.id.join_verifycode, server.lastCode(PHONE));
        shadowOf(details).clickMenuItem(R.id.action_submit);
        dialog("检查无误后保存至本地").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        assertTrue(verified(PHONE));
        // Once the phone is verified, the row holding the code button, two levels up, becomes
        // hidden.
        View row = (View) open("1").findViewById(R.id.join_get_verifycode).getParent().getParent();
        waitFor(() -> row.getVisibility() == View.GONE);
    }

    @Test
    public void submitWithPhotosStoresTheRecordAndMovesTheClientOn() throws Exception {
        View form = fill(open("1"));
        pickPhotos(form, 1, 2, 1);
        submit(form);
        waitFor(details::isFinishing);
        assertEquals(100, shadowOf(details).getResultCode());
        JsonObject record = server.api.forms.get("join:1");
        assertEquals("pending_auditing", record.get("status").getAsString());
        assertEquals("法人本人", record.get("relationShip").getAsString());
        // 1.5 is the value fill types into make, stored here under shopFloatingRatio.
        assertEquals("1.5", record.get("shopFloatingRatio").getAsString());
        // Two paths must be found in the stored ID-card field, and the server must keep a file for
        // each.
        Matcher photos = Pattern.compile("upload/\\d+\\.jpg").matcher(record.get("legalIdCardPhoto").getAsString());
        for (int i = 0; i < 2; i++) {
            assertTrue(photos.find());
            assertNotNull(server.api.file(photos.group()));
        }
        assertEquals("step_3", server.api.client("1").get("applyStep").getAsString());
    }

    @Test
    public void missingRequiredFieldStopsTheSubmit() throws Exception {
        View form = fill(open("1"));
        // Clearing this one required field is enough for the commit to show an error dialog and
        // send nothing.
        type(form, R.id.businessLicenseName, "");
        form.findViewById(R.id.btnCommit).performClick();
        dialog("营业执照名称不能为空");
        assertNull(server.api.forms.get("join:1"));
    }

    @Test
    public void savedDraftComesBackOnReopening() throws Exception {
        View form = open("1");
        type(form, R.id.describe, "临街，客流大");
        type(form, R.id.shopChainCount, "");
        // Position 2 gives 二线城市, the label checked after reopening; fill would have chosen
        // position 1.
        spinner(form, R.id.cityXing).setSelection(2);
        pickPhotos(form, 1);
        shadowOf(details).clickMenuItem(R.id.action_submit);
        dialog("检查无误后保存至本地").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        // The step2 list holds local drafts of the join form, and its first row reopens the draft
        // just saved.
        Intent step2 = new Intent(RuntimeEnvironment.getApplication(), TabListActivity.class).putExtra("step", "step2").putExtra("title", "入网信息");
        RecyclerView drafts = ((ARecycleView) start(TabListActivity.class, step2).findViewById(R.id.recyclerview)).getRecyclerView();
        waitFor(() -> drafts.findViewHolderForAdapterPosition(0) != null);
        drafts.findViewHolderForAdapterPosition(0).itemView.performClick();
        View again = join(nextStarted());
        assertEquals("临街，客流大", text(again, R.id.describe));
        assertEquals("二线城市", spinner(again, R.id.cityXing).getSelectedLabel());
        ViewGroup summary = (ViewGroup) again.findViewById(R.id.fujian);
        // The summary gains its two group labels only once the reopened draft has loaded.
        waitFor(() -> summary.getChildCount() == 2);
        assertEquals("*法人身份证(0/2)", ((TextView) summary.getChildAt(0)).getText().toString());
    }

    @Test
    public void withdrawChangesTheStoredStatus() throws Exception {
        // A submitted record makes the form show its audit node and a withdraw button.
        submitted("app/ratingScale/addRatingScaleNew.htm", "shopId", "1", "shopName", "好邻居便利店");
        View form = open("1");
        waitFor(() -> ((ViewGroup) form.findViewById(R.id.node_infos_container)).getChildCount() == 1);
        assertEquals("子公司审核", text(form, R.id.currentAuditingNodeName));
        form.findViewById(R.id.btnCancel).performClick();
        waitFor(details::isFinishing);
        assertEquals(100, shadowOf(details).getResultCode());
        assertEquals("", server.api.forms.get("join:1").get("status").getAsString());
        // Withdrawing clears the status and moves applyStep back to step_2, one step before the
        // step_3 that a submit sets.
        assertEquals("step_2", server.api.client("1").get("applyStep").getAsString());
    }

    @Test
    public void doorAreaAndRentPerSquareMetreFollowTheTyping() throws Exception {
        View form = open("1");
        // 3.33 × 3.33 = 11.0889, which is shown as 11.08, so the area is cut to two decimals
        // rather than rounded to 11.09.
        type(form, R.id.shopDoorLength, "3.33");
        type(form, R.id.shopDoorWidth, "3.33");
        assertEquals("11.08", text(form, R.id.shopDoorArea));
        type(form, R.id.area, "30");
        // The rent per square metre is 2000 / 30 = 66.666…, shown as 66.66, again cut to two
        // decimals.
        type(form, R.id.rent_monthly, "2000");
        assertEquals("66.66", text(form, R.id.rent));
        // With the area empty, the rent shows 0 rather than the result of dividing by zero.
        type(form, R.id.area, "");
        assertEquals("0", text(form, R.id.rent));
    }

    @Test
    public void tooFewPhotosStopTheSubmit() throws Exception {
        View form = fill(open("1"));
        // One picture in the first group alone trips a photo minimum, giving a toast and no
        // confirm dialog.
        pickPhotos(form, 1);
        form.findViewById(R.id.btnCommit).performClick();
        assertEquals("法人身份证不能少于1张", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void failedSubmitAsksToSaveADraftOnLeaving() throws Exception {
        View form = fill(open("1"));
        // The wrong code is found only after submit, so the pictures have already been uploaded
        // when the error toast appears.
        type(form, R.id.join_verifycode, "0" + server.lastCode(PHONE));
        pickPhotos(form, 1, 1, 1);
        submit(form);
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // finish is held back: the screen stays open and asks whether to keep the uploaded
        // pictures locally.
        details.finish();
        assertFalse(details.isFinishing());
        dialog("您已经上传了图片，是否需要将数据保存到本地？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        MerchantJoinScoretableVO draft = ToolDbOperation.getJoinDao().queryForId("1");
        // The local draft row, keyed by the client number, keeps the uploaded paths inside its
        // selection JSON.
        assertTrue(new JSONObject(draft.getSelectListDataJson()).getString("businessLicense").contains("upload/"));
        assertNull(server.api.forms.get("join:1"));
    }

    @Test
    public void agentsSubmitWithoutTheProxyLetterIsStopped() throws Exception {
        View form = fill(open("1"));
        // Position 2 picks an agent, so the agent's name, phone and ID are typed and a code is
        // sent to that phone.
        relation(form, 2);
        type(form, R.id.fname, "陈一");
        type(form, R.id.phone, "13911110009");
        type(form, R.id.shopLegalIdcard, "330106199001011235");
        form.findViewById(R.id.join_get_verifycode).performClick();
        waitFor(() -> server.lastCode("13911110009") != null);
        type(form, R.id.join_verifycode, server.lastCode("13911110009"));
        // The third group is left empty, and the submit is refused with the proxy-letter toast.
        pickPhotos(form, 1, 1, 0, 1);
        submit(form);
        waitFor(() -> "请上传法人委托书".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.api.forms.get("join:1"));
    }

    @Test
    public void rejectedRecordComesBackWithItsReasonAndIsSentAgain() throws Exception {
        View form = fill(open("1"));
        pickPhotos(form, 1, 1, 1);
        submit(form);
        waitFor(details::isFinishing);
        Api.Req reject = new Api.Req();
        // The newest workflow task is the one this submit created; rejecting it with a reason
        // sends the record back.
        reject.p.put("taskId", server.api.tasks.get(server.api.tasks.size() - 1).get("taskId").getAsString());
        reject.p.put("rejectMessage", "照片不清晰");
        server.api.answer("app/workflow/reject.htm", reject);
        View again = open("1");
        // The reason shows when the form is reopened, and the same form can be edited and
        // submitted again.
        assertEquals("照片不清晰", text(again, R.id.rejectReson));
        type(again, R.id.describe, "临街，已补拍照片");
        submit(again);
        waitFor(details::isFinishing);
        JsonObject record = server.api.forms.get("join:1");
        assertEquals("pending_auditing", record.get("status").getAsString());
        assertEquals("临街，已补拍照片", record.get("shopDesc").getAsString());
    }

    /** Opens a client's details as TabListActivity's 意向加盟 list does and returns the join tab once its choices are loaded. */
    private View open(String client) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        intent.putExtra("franchiseeNumber", client);
        intent.putExtra("group_id", 4);
        intent.putExtra("isover", "000xc");
        intent.putExtra("title", "基本信息意向加盟");
        return join(intent);
    }

    private View join(Intent intent) throws Exception {
        details = start(DetailsActivity.class, intent);
        View form = page(details, NewJoinFragment.class);
        // The form counts as ready only once the relationship spinner has its adapter.
        waitFor(() -> spinner(form, R.id.real_man).getAdapter() != null);
        return form;
    }

    /** Fills every field of client 1's new form, as the legal person himself, with the code the back end sent. */
    private View fill(View form) throws Exception {
        relation(form, 1);
        for (int id : SPINNERS) {
            spinner(form, id).setSelection(1);
        }
        // ids and values are paired by index, so the two arrays must keep the same length and
        // order.
        int[] ids = {R.id.shopRealManIdCard, R.id.businessLicenseNumber, R.id.businessLicenseName, R.id.shopDoorLength, R.id.shopDoorWidth,
                R.id.make, R.id.age, R.id.year, R.id.area, R.id.rent_monthly, R.id.sale, R.id.describe};
        String[] values = {"330106199001011234", "91330106MA27XY", "好邻居便利店", "4", "2.5", "1.5", "40", "5", "30", "1000", "500", "临街"};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
        // The code is requested last and read from the server, so the typed code is the phone's
        // newest one.
        form.findViewById(R.id.join_get_verifycode).performClick();
        waitFor(() -> server.lastCode(PHONE) != null);
        type(form, R.id.join_verifycode, server.lastCode(PHONE));
        return form;
    }

    /** Chooses the relationship and waits for the attachment rules that the choice asks the back end for. */
    private void relation(View form, int position) throws Exception {
        // The summary is emptied before the choice, so the wait sees only the groups loaded for
        // the new relationship; settle runs on both sides of it.
        settle();
        ViewGroup summary = (ViewGroup) form.findViewById(R.id.fujian);
        summary.removeAllViews();
        spinner(form, R.id.real_man).setSelection(position);
        waitFor(() -> summary.getChildCount() > 0);
        settle();
    }

    /** Adds the given number of pictures to each attachment group in turn, through the photo page and the picker. */
    private void pickPhotos(View form, int... counts) throws Exception {
        // Three files are offered, which covers the largest count any test passes, two.
        putPictures(3);
        form.findViewById(R.id.btnUpload).performClick();
        ActivityController<NewUploadActivity> upload = Robolectric.buildActivity(NewUploadActivity.class, nextStarted()).setup();
        ViewGroup groups = (ViewGroup) upload.get().findViewById(R.id.upload_container);
        for (int g = 0; g < counts.length; g++) {
            // A group with a zero count is skipped and gets no picture.
            if (counts[g] > 0) {
                pick(groups.getChildAt(g), counts[g]);
            }
        }
        // The page is finished and fully torn down before the helper returns, so the form is used
        // again only after the upload page is gone.
        upload.get().finish();
        upload.pause().stop().destroy();
    }

    /** Taps 提交 and confirms. */
    private void submit(View form) throws Exception {
        form.findViewById(R.id.btnCommit).performClick();
        dialog("检查无误后提交至服务器").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean verified(String phone) {
        Api.Req query = new Api.Req();
        query.p.put("phone", phone);
        // Asks the back end directly whether the phone is marked verified and reads resultObject
        // as a boolean.
        return server.api.answer("app/sms/queryPhoneVerified.htm", query).get("resultObject").getAsBoolean();
    }

    private static SingleSpinner spinner(View form, int id) {
        return (SingleSpinner) form.findViewById(id);
    }
}
