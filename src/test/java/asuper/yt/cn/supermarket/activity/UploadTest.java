/*
 * Checks the shop-photo flow of a new client from end to end. Small files are written into the
 * public Pictures folder and the add-client form is opened with a filled draft. The form's photo
 * button starts the upload page, where the pictures are picked, and submitting the form sends them
 * to the test server. The first test follows the stored paths to the image server and reads the
 * bytes back. The second checks the page's nine-photo cap, its counter text and a delete confirmed
 * through a dialog.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.tools.ToolStringToList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop photos of a new client: picked through NewUploadActivity and the picker, uploaded on submit.
 */
public class UploadTest extends AppTestBase {

    /**
     * Set by openPhotos and read after the photo page is torn down, because the photo count label
     * and the submit button are on this form.
     */
    private AddNewClientActivity add;

    /** Puts n small jpg files into the Pictures folder and opens the add form and its photo page. */
    private ActivityController<NewUploadActivity> openPhotos(int n) throws Exception {
        // Each file holds only the text "photo i", which the first test reads back from the image
        // URL to show the upload carried these files.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 0; i < n; i++) {
            FileOutputStream out = new FileOutputStream(new File(pictures, "shop" + i + ".jpg"));
            out.write(("photo " + i).getBytes());
            out.close();
        }
        // The user id is stored in the application before the form starts, and the draft carries
        // the shop's name, contact and region so the form opens already filled.
        MApplication.assignData("userId", "1001");
        ClientInfoDetail draft = new ClientInfoDetail();
        draft.setShopName("新开超市");
        draft.setLegalpersonName("周九");
        draft.setPhoneNumber("13900001234");
        draft.setShopAddree("文三路1号");
        draft.setProvinceName("浙江省");
        draft.setCityName("杭州市");
        draft.setCountyName("西湖区");
        add = start(AddNewClientActivity.class, new Intent().putExtra("client", draft));
        click(add, R.id.add_client_photos);
        // The photo page is built from the intent the form has just started, so it runs with the
        // extras the form put there.
        return Robolectric.buildActivity(NewUploadActivity.class, nextStarted()).setup();
    }

    @Test
    public void pickedPhotosAreUploadedAndTheirStoredPathsComeBack() throws Exception {
        ActivityController<NewUploadActivity> upload = openPhotos(2);
        pick(upload.get().findViewById(R.id.upload_container), 2);
        assertEquals(2, ((GridView) upload.get().findViewById(R.id.upload_item_grid)).getCount());
        // The form's label is read only after the page is paused, stopped and destroyed, the point
        // by which the test expects the picked count to reach the form.
        upload.pause().stop().destroy();
        assertEquals("店铺照片：2张", ((TextView) add.findViewById(R.id.add_client_photos_text)).getText().toString());
        click(add, R.id.add_client_submit);
        // Submit runs in the background; the form finishing is the sign that the client record has
        // reached the test server.
        waitFor(add::isFinishing);
        JsonObject stored = server.api.clients.get(server.api.clients.size() - 1);
        // The stored pictures value is a list kept as one string; converted back, it must hold one
        // path for each of the two picks.
        List<Object> paths = ToolStringToList.StringToList(stored.getAsJsonArray("pictures").get(0).getAsString());
        assertEquals(2, paths.size());
        for (Object path : paths) {
            // Each path is relative to Config.URL_IMG, and 64 bytes are more than enough for the
            // short text written earlier.
            InputStream in = new URL(Config.URL_IMG + path).openStream();
            byte[] bytes = new byte[64];
            int len = in.read(bytes);
            in.close();
            assertTrue(new String(bytes, 0, len).startsWith("photo "));
        }
    }

    @Test
    public void thePhotoPageKeepsToTheRulesMaxAndDeletes() throws Exception {
        // Ten files are offered and ten picked, yet the counter below stops at 9/9, so the page
        // keeps at most nine.
        NewUploadActivity page = openPhotos(10).get();
        pick(page.findViewById(R.id.upload_container), 10);
        TextView name = (TextView) page.findViewById(R.id.upload_item_name);
        assertEquals("店铺照片（9/9，至少0张）", name.getText().toString());
        click(page, R.id.upload_item_add);
        assertEquals("店铺照片不能超过9张", ShadowToast.getTextOfLatestToast());
        // Once the page is full, the add button only shows a toast and starts no picker.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        GridView grid = (GridView) page.findViewById(R.id.upload_item_grid);
        // The grid lays out its cells later, so the test waits before tapping the first cell's
        // delete button.
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The counter drops to 8/9 only after the dialog's positive button is pressed.
        waitFor(() -> "店铺照片（8/9，至少0张）".equals(name.getText().toString()));
    }
}
