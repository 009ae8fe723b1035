/*
 * Drives the add-client form from the main screen. It fills the form's fields and region, then
 * either submits it, saves it as a local draft that the main screen counts and its list reopens,
 * or has it refused for a missing field. Each test starts the splash, then signs in and taps the
 * add button; results are checked against the back end's client list and the local client table.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseRecyclerAdapter;
import asuper.yt.cn.supermarket.entity.Client;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.view.ARecycleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new client from the main screen's add button: submitted to the back end or kept as a draft.
 */
public class AddClientTest extends AppTestBase {

    private NewScreenActivity main;

    /** Signs in after the splash stored the regions, and opens the add form from the main screen. */
    private AddNewClientActivity open() throws Exception {
        start(SplashActivity.class, null);
        // Takes the splash's started intent off the queue, so signIn's wait finds the main
        // screen's intent instead.
        nextStarted();
        main = signIn("zhangsan", "123456");
        // The add button is tapped only once it is shown.
        waitFor(() -> main.findViewById(R.id.imageButton).isShown());
        click(main, R.id.imageButton);
        Intent next = nextStarted();
        assertEquals(AddNewClientActivity.class.getName(), next.getComponent().getClassName());
        return start(AddNewClientActivity.class, next);
    }

    /** The first my-expand cell titled title (the base-information group comes first). */
    private static View cell(View view, String title) {
        // Searches depth first in child order; a view whose direct child is the title view is a
        // cell, and a cell that does not match ends that branch without looking inside it.
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        View name = view.findViewById(R.id.main_screen_subitem_title);
        // The parent check keeps an outer container, whose findViewById also reaches a cell's
        // title, from being taken for the cell.
        if (name != null && name.getParent() == view) {
            return title.equals(((TextView) name).getText().toString()) ? view : null;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void fill(AddNewClientActivity add) {
        type(add, R.id.add_client_shop_name, "新开超市");
        type(add, R.id.add_client_legal_person, "周九");
        type(add, R.id.add_client_phone, "13900001234");
        type(add, R.id.add_client_address, "文三路1号");
        // The region field opens a popup, and the popup's list is tapped at its first entry three
        // times.
        click(add, R.id.add_client_region);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, 0, 0);
        }
    }

    @Test
    public void submittedClientIsStoredAndListed() throws Exception {
        AddNewClientActivity add = open();
        fill(add);
        click(add, R.id.add_client_submit);
        waitFor(add::isFinishing);
        // The form finishes with result code 100 once the back end has accepted it.
        assertEquals(100, shadowOf(add).getResultCode());
        // Clients are appended, so the new one is last.
        JsonObject stored = server.api.clients.get(server.api.clients.size() - 1);
        assertEquals("新开超市", stored.get("shopName").getAsString());
        assertEquals("浙江省", stored.get("provinceName").getAsString());
        assertEquals("step_1", stored.get("applyStep").getAsString());
        // Opens the step_1 list with the extras the list reads and expects the new client in its
        // first row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabListActivity.class);
        intent.putExtra("step", "step_1");
        intent.putExtra("title", "意向待定");
        intent.putExtra("group_id", 4);
        TabListActivity list = start(TabListActivity.class, intent);
        BaseRecyclerAdapter<?> rows = (BaseRecyclerAdapter<?>) ((ARecycleView) list.findViewById(R.id.recyclerview)).getRecyclerView().getAdapter();
        waitFor(() -> rows.getItemCount() > 0);
        assertEquals("新开超市", ((Client) rows.getAllList().get(0)).getShopName());
    }

    @Test
    public void savedDraftCountsUnderStep1AndIsSubmittedFromItsList() throws Exception {
        AddNewClientActivity add = open();
        fill(add);
        click(add, R.id.add_client_save);
        // Saving sets the same result at once, with no request to wait for.
        assertEquals(100, shadowOf(add).getResultCode());
        // A new main screen built from the same intent loads the counts afresh and must show 1
        // under 未提交.
        NewScreenActivity again = start(NewScreenActivity.class, main.getIntent());
        View[] draftCell = new View[1];
        waitFor(() -> (draftCell[0] = cell(again.getWindow().getDecorView(), "未提交")) != null
                && "1".equals(((TextView) draftCell[0].findViewById(R.id.main_screen_subitem_num)).getText().toString()));
        draftCell[0].performClick();
        TabListActivity list = start(TabListActivity.class, nextStarted());
        RecyclerView rows = ((ARecycleView) list.findViewById(R.id.recyclerview)).getRecyclerView();
        // The draft is the list's only row.
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        AddNewClientActivity draft = start(AddNewClientActivity.class, nextStarted());
        assertEquals("新开超市", ((TextView) draft.findViewById(R.id.add_client_shop_name)).getText().toString());
        int before = server.api.clients.size();
        click(draft, R.id.add_client_submit);
        waitFor(draft::isFinishing);
        // Submitting the draft adds one client on the back end and empties the local client table.
        assertEquals(before + 1, server.api.clients.size());
        assertEquals(0, ToolDbOperation.getClientDao().countOf());
    }

    @Test
    public void emptyRequiredFieldIsRefused() throws Exception {
        AddNewClientActivity add = open();
        fill(add);
        // Clearing only the phone after a full fill brings up the phone's own message at once, and
        // the form stays open.
        type(add, R.id.add_client_phone, "");
        click(add, R.id.add_client_submit);
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
