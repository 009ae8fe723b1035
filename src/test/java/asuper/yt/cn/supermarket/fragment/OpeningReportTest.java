/*
 * Tests the opening report form, page index 4 of DetailsActivity's five-page pager, for client 6.
 * open starts the activity with group 13 and waits for xcCode to fill; fill types the two required
 * fields. row lays out the picture list, and takePicture drives the upload popup, the camera
 * intent and its result. A submit is checked against the fake back end's stored form "open:6" and
 * the client's applyStep. A local save is checked by reopening the form and through the
 * ShopOpeningReportDTO table.
 */
package asuper.yt.cn.supermarket.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.entity.ShopOpeningReportDTO;
import asuper.yt.cn.supermarket.tools.ToolDatabase;
import asuper.yt.cn.supermarket.tools.ToolFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The opening report (开业报备) of client 6, whose subsidy has passed: the fourth form tab.
 */
public class OpeningReportTest extends TabTestBase {

    @Test
    public void fourthTabUploadsAPictureAndStoresTheSubmit() throws Exception {
        // fill returns the view it was given so it chains onto open.
        View form = fill(open());
        ViewPager pager = (ViewPager) details.findViewById(R.id.id_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("开业报备", pager.getAdapter().getPageTitle(4).toString());
        // The activity must start on the report page for this client, not on page 0.
        assertEquals(4, pager.getCurrentItem());
        takePicture(form, 0);
        assertEquals(View.VISIBLE, row(form, 0).findViewById(R.id.imgLayout).getVisibility());
        confirm(form, R.id.btnCommit, "检查无误后提交至服务器");
        // 100 is the result code this test expects the activity to set after a successful submit.
        assertEquals(100, shadowOf(details).getResultCode());
        JsonObject record = server.api.forms.get("open:6");
        assertEquals("郑六", record.get("itbtRealName").getAsString());
        // The picture list is stored as text like L["upload/1.png"]. substring(3, length - 2)
        // strips the leading L[" and the trailing "], giving upload/1.png, and server.api.file
        // must hold an upload under that name.
        String picture = record.get("doorAll").getAsString();
        assertNotNull(server.api.file(picture.substring(3, picture.length() - 2)));
        assertEquals("open_auditing", server.api.client("6").get("applyStep").getAsString());
    }

    @Test
    public void localSaveIsFoundAgainOnReopeningAndDroppedOnSubmit() throws Exception {
        View form = fill(open());
        // Only row 2 gets a picture, so after reopening, row 2 showing imgLayout while row 0 stays
        // GONE proves each picture is restored to its own row.
        takePicture(form, 2);
        confirm(form, R.id.btnSave, "检查无误后保存至本地");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        View again = open();
        assertEquals("郑六", text(again, R.id.itbtRealName));
        assertEquals("13911110006", text(again, R.id.editBindPhone));
        assertEquals(View.VISIBLE, row(again, 2).findViewById(R.id.imgLayout).getVisibility());
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.imgLayout).getVisibility());
        confirm(again, R.id.btnCommit, "检查无误后提交至服务器");
        // After the submit, the local draft keyed by the client id "6" must be gone, so a later
        // open starts from the server's data.
        Dao<ShopOpeningReportDTO, String> local = new ToolDatabase(details).getDao(ShopOpeningReportDTO.class);
        assertNull(local.queryForId("6"));
    }

    @Test
    public void rejectedReportShowsItsReasonAndPicturesAndIsUpdatedWithThem() throws Exception {
        // Seeds an earlier submit and its rejection straight on the back end. The reject takes the
        // taskId of the first task, which exists only after the submit, so the two calls must stay
        // in this order. doorAll holds one picture and doorCode holds none (L[null]).
        submitted("app/shop/submitORInfo.htm", "applyShopId", "6", "xcCode", "XC100006", "legalPerson", "郑六",
                "legalPersonPhone", "13911110006", "itbtLoginName", "xc6", "itbtRealName", "郑六", "bindPhone", "13911110006",
                "doorAll", "L[\"upload/1.png\"]", "doorCode", "L[null]");
        submitted("app/workflow/reject.htm", "taskId", server.api.tasks.get(0).get("taskId").getAsString(), "rejectMessage", "门头照不清晰");
        View form = open();
        assertEquals("门头照不清晰", text(form, R.id.rejectReson));
        // Row 0 shows the stored doorAll picture; row 1, whose value is L[null], stays without
        // one.
        assertEquals(View.VISIBLE, row(form, 0).findViewById(R.id.imgLayout).getVisibility());
        assertEquals(View.GONE, row(form, 1).findViewById(R.id.imgLayout).getVisibility());
        confirm(form, R.id.btnCommit, "检查无误后提交至服务器");
        JsonObject record = server.api.forms.get("open:6");
        // Resubmitting marks the record as "request" and must send back the earlier picture values
        // unchanged, since no new picture was taken.
        assertEquals("request", record.get("status").getAsString());
        assertEquals("L[\"upload/1.png\"]", record.get("doorAll").getAsString());
        assertEquals("L[null]", record.get("doorCode").getAsString());
    }

    private View open() throws Exception {
        // Client 6 opened with group 13; a filled xcCode is taken as the sign that the back end's
        // data has reached the form.
        return open("6", 13, OpeningReportFragment.class, R.id.xcCode);
    }

    private static View fill(View form) {
        type(form, R.id.itbtRealName, "郑六");
        type(form, R.id.editBindPhone, "13911110006");
        return form;
    }

    private static View row(View form, int position) {
        ListView rows = (ListView) form.findViewById(R.id.mListView);
        // ListView children exist only after measure and layout. The 3000-high layout makes rows 0
        // to 2 real children, and getChildAt positions match list positions only while the list
        // starts at the top.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return rows.getChildAt(position);
    }

    /** Uploads a picture for the row as a person does: 上传, 拍照, and the camera writes the file it was given. */
    private void takePicture(View form, int position) throws Exception {
        // FileProvider keeps its roots per process; each Robolectric test has a cache folder of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Granting these up front keeps the tap from stopping at a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        row(form, position).findViewById(R.id.btnUp).performClick();
        ViewGroup choices = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 0 of the popup is taken as the take-picture choice.
        choices.getChildAt(0).performClick();
        Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The form names the output file through EXTRA_OUTPUT. The test writes that file under
        // ToolFile.getCachePath by its last path segment, so it assumes the Uri points into that
        // folder.
        FileOutputStream out = new FileOutputStream(new File(ToolFile.getCachePath(), output.getLastPathSegment()));
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Closed before receiveResult, so the file is complete when the form handles the camera
        // result.
        out.close();
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        // Later assertions rely on the picture having reached the fake back end, which this toast
        // signals.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
