/*
 * Exercises the account page reached from the main screen's drawer: renaming the user, changing
 * the password with a wrong old one, handing clients over to another employee, and paging the list
 * of employees to choose from. Each test signs in afresh, and the account page is kept in a
 * controller so a test can pause and resume it.
 */
package asuper.yt.cn.supermarket.activity;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.view.ARecycleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    private NewScreenActivity main;
    private ActivityController<AccountActivity> account;

    /** Signs in and opens the drawer's account item. */
    private void openAccount() throws Exception {
        main = signIn("zhangsan", "123456");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.account, 0);
        // Built with a controller rather than start(), so a test can later pause and resume the
        // page.
        account = Robolectric.buildActivity(AccountActivity.class, nextStarted()).setup();
    }

    /** Taps an entry of the account page and opens the secondary page it starts. */
    private AccountSecondaryActivity openSecondary(int id) throws Exception {
        click(account.get(), id);
        return start(AccountSecondaryActivity.class, nextStarted());
    }

    @Test
    public void aNameChangeReachesTheBackEndTheAccountPageAndTheDrawer() throws Exception {
        openAccount();
        AccountSecondaryActivity edit = openSecondary(R.id.userName);
        type(edit, R.id.account_secondary_input, "张三丰");
        click(edit, R.id.account_secondary_confirm);
        waitFor(edit::isFinishing);
        assertEquals("张三丰", server.api.user(1001).get("employeeName").getAsString());
        // The new name has to show after a pause and resume, without reopening the page.
        account.pause().resume();
        assertEquals("张三丰", ((TextView) account.get().findViewById(R.id.userName)).getText().toString());
        // The main screen was started without a controller, so its resume is called directly
        // before the drawer header is read.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        TextView header = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.zi_name);
        assertEquals("张三丰", header.getText().toString());
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        openAccount();
        AccountSecondaryActivity edit = openSecondary(R.id.modifyPwd);
        // An old password other than the one used to sign in; the back end record must keep the
        // old password and the screen must stay open.
        type(edit, R.id.account_secondary_old_pwd, "654321");
        type(edit, R.id.account_secondary_new_pwd, "888888");
        click(edit, R.id.account_secondary_confirm);
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("123456", server.api.user(1001).get("password").getAsString());
    }

    @Test
    public void transmitHandsTheClientsToTheChosenEmployee() throws Exception {
        openAccount();
        AccountSecondaryActivity edit = openSecondary(R.id.transmit);
        click(edit, R.id.account_secondary_choose);
        final TransmitPeopleInfosActivity people = start(TransmitPeopleInfosActivity.class, nextStarted());
        // The list widget is the first child of the page's content frame.
        final RecyclerView list = ((ARecycleView) ((ViewGroup) people.findViewById(R.id.base_content)).getChildAt(0)).getRecyclerView();
        waitFor(() -> list.getChildCount() == 4);
        TextView second = (TextView) list.getChildAt(1).findViewById(R.id.transmit_people_item_name);
        assertEquals("王五", second.getText().toString());
        ((View) second.getParent()).performClick();
        // Tapping a row's parent picks that employee and closes the picker at once; here the
        // second of four rows is the one confirmed.
        assertTrue(people.isFinishing());
        click(edit, R.id.account_secondary_confirm);
        waitFor(edit::isFinishing);
        // Both clients, "1" and "6", now belong to employee 1003.
        assertEquals(1003, server.api.client("1").get("employeeId").getAsInt());
        assertEquals(1003, server.api.client("6").get("employeeId").getAsInt());
    }

    /** The transmit list pages by 20: a load-more that fails ends its spinner, and the next one asks for the same page. */
    @Test
    public void aFailedLoadMoreOfTheTransmitListIsAskedForAgain() throws Exception {
        // Twenty more employees beside the four the list already shows make 24: a full first page
        // of 20 and a second page of 4.
        hire(20, 1);
        openAccount();
        click(openSecondary(R.id.transmit), R.id.account_secondary_choose);
        ARecycleView people = (ARecycleView) ((ViewGroup) start(TransmitPeopleInfosActivity.class, nextStarted()).findViewById(R.id.base_content)).getChildAt(0);
        final RecyclerView list = people.getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Going offline before scrolling to row 19 makes that load-more request fail.
        online(false);
        list.scrollToPosition(19);
        // Second child of the list widget, taken as its load-more spinner.
        final View more = people.getChildAt(1);
        waitFor(() -> ShadowToast.showedToast("网络链接超时！") && more.getVisibility() == View.GONE);
        online(true);
        // Back to the top, waiting for row 0 to be bound, so the next scroll to row 19 reaches the
        // end anew.
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.scrollToPosition(19);
        // 24 items means the retry fetched the second page again instead of skipping past it.
        waitFor(() -> list.getAdapter().getItemCount() == 24);
    }
}
