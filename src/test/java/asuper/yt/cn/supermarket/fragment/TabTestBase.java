package asuper.yt.cn.supermarket.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.DetailsActivity;
import asuper.yt.cn.supermarket.activity.NewUploadActivity;
import backend.Api;

import static org.robolectric.Shadows.shadowOf;

/**
 * The form tabs of DetailsActivity as zhangsan opens them from his client lists.
 */
abstract class TabTestBase extends AppTestBase {

    protected DetailsActivity details;

    @Before
    public void signInAsZhangsan() throws Exception {
        signIn("zhangsan", "123456");
    }

    /** Opens the client's details as TabListActivity does and returns the tab's view once the field `filled` shows its value. */
    protected View open(String client, int group, Class<? extends Fragment> tab, int filled) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        intent.putExtra("franchiseeNumber", client);
        intent.putExtra("group_id", group);
        intent.putExtra("isover", "000xc");
        intent.putExtra("title", "客户详情");
        return open(intent, tab, filled);
    }

    protected View open(Intent intent, Class<? extends Fragment> tab, int filled) throws Exception {
        details = start(DetailsActivity.class, intent);
        View form = page(details, tab);
        waitFor(() -> text(form, filled).length() > 0);
        return form;
    }

    /** Adds one picture to the first attachment row through the photo page and the picker. */
    protected void pickPhoto(View form) throws Exception {
        putPictures(1);
        RecyclerView rows = (RecyclerView) form.findViewById(R.id.pic_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.getChildAt(0).findViewById(R.id.btnUpload).performClick();
        ActivityController<NewUploadActivity> upload = Robolectric.buildActivity(NewUploadActivity.class, nextStarted()).setup();
        pick(((ViewGroup) upload.get().findViewById(R.id.upload_container)).getChildAt(0), 1);
        upload.get().finish();
        upload.pause().stop().destroy();
    }

    /** Submits a form straight to the back end, as another session of the app would have. */
    protected void submitted(String path, String... keysAndValues) {
        Api.Req req = new Api.Req();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            req.p.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        server.api.answer(path, req);
    }

    /** Taps a form's button (提交 or 保存), confirms the question it asks and waits for the screen to close. */
    protected void confirm(View form, int button, String question) throws Exception {
        form.findViewById(button).performClick();
        dialog(question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
    }

    protected AlertDialog dialog(String message) throws Exception {
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() && message.equals(String.valueOf(shadowOf(latest).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }
}
