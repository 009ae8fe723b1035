/*
 * Exercises the client details screen for client 1 after signing in. The base-information page
 * shows the stored shop, the pager has two titled tabs, and the intention spinner asks for
 * confirmation before a change is sent to the test server. A second test covers how the spinner is
 * put back, either after a negative answer or after a positive one while the network is gone. A
 * third covers the address tap, which offers a store page or a walking route, and the photo grid,
 * which opens a zoom popup. The answer helper waits for the latest dialog to show before pressing
 * its button.
 */
package asuper.yt.cn.supermarket.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.DetailsActivity;
import asuper.yt.cn.supermarket.view.Gallery;
import asuper.yt.cn.supermarket.view.SingleSpinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A client's details page (DetailsActivity with ClientDetailsFragment) as zhangsan opens it from his 意向加盟 list.
 */
public class ClientDetailsTest extends AppTestBase {

    /**
     * Kept so the tests can reach the pager, the system services and the package manager of the
     * opened screen.
     */
    private DetailsActivity details;

    /** Opens client 1 (意向加盟, no form yet) and returns the base-information page once it is shown. */
    private View open() throws Exception {
        signIn("zhangsan", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        // The extras copy those used when the list screen opens a client; the client number goes
        // in as a string while group_id is an int.
        intent.putExtra("franchiseeNumber", "1");
        intent.putExtra("group_id", 4);
        intent.putExtra("isover", "000xc");
        intent.putExtra("title", "意向加盟");
        details = start(DetailsActivity.class, intent);
        return page(details, ClientDetailsFragment.class);
    }

    @Test
    public void detailsShowTheStoredClientWithItsTabsAndAnIntentionChangeReachesTheBackEnd() throws Exception {
        View page = open();
        assertEquals("好邻居便利店", ((TextView) page.findViewById(R.id.shopName)).getText().toString());
        // The address line joins province, city and county with no separators.
        assertEquals("浙江省杭州市西湖区", ((TextView) page.findViewById(R.id.tvUserName)).getText().toString());
        ViewPager pager = (ViewPager) details.findViewById(R.id.id_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("基本信息表", pager.getAdapter().getPageTitle(0));
        assertEquals("入网信息", pager.getAdapter().getPageTitle(1));
        SingleSpinner type = (SingleSpinner) page.findViewById(R.id.tvType);
        assertEquals("意向加盟", type.getSelectedLabel());
        // Position 1 is the second choice; once confirmed, it is stored on the server as
        // isInterested 2 and moves applyStep to step_1.
        type.setSelection(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.api.client("1").get("isInterested").getAsInt());
        assertEquals("step_1", server.api.client("1").get("applyStep").getAsString());
    }

    @Test
    public void aCancelledOrRefusedIntentionChangePutsTheSpinnerBack() throws Exception {
        SingleSpinner type = (SingleSpinner) open().findViewById(R.id.tvType);
        type.setSelection(0);
        // Cancelling returns the spinner to its prior label instead of keeping the new pick.
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "意向加盟".equals(type.getSelectedLabel()));
        type.setSelection(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        ConnectivityManager network = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the confirmed change does not reach the server, so the spinner
        // keeps the label of the last stored choice and the stored value stays 2.
        shadowOf(network).setActiveNetworkInfo(null);
        type.setSelection(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("意向待定", type.getSelectedLabel());
        assertEquals(2, server.api.client("1").get("isInterested").getAsInt());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tappingTheAddressOffersNavigationAndAPhotoOpensTheZoom() throws Exception {
        JsonArray pictures = new JsonArray();
        // The pictures value is one list-form string holding a single path, so the grid later
        // shows exactly one cell.
        pictures.add("L[\"upload/1.jpg\"]");
        server.api.client("1").add("pictures", pictures);
        View page = open();
        page.findViewById(R.id.lotlatName).performClick();
        // With no map app installed, the positive answer opens its store listing.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.baidu.BaiduMap", nextStarted().getData().toString());
        PackageInfo map = new PackageInfo();
        map.packageName = "com.baidu.BaiduMap";
        // Once the package is installed, the same tap shows a route dialog instead, and the
        // walking option starts a map URI carrying the address, coordinates and walking mode.
        shadowOf(details.getPackageManager()).installPackage(map);
        page.findViewById(R.id.lotlatName).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.daohang_walking).performClick();
        assertEquals("baidumap://map/direction?destination=name:杭州市西湖区文三路1号|latlng:30.2784,120.1278&mode=walking&sy=3&index=0&target=1",
                nextStarted().getData().toString());
        ((ViewPager) details.findViewById(R.id.id_viewpager)).setCurrentItem(0);
        GridView photos = (GridView) page.findViewById(R.id.mGridView);
        waitFor(() -> photos.getChildCount() == 1);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        PopupWindow zoom = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(zoom.isShowing() && zoom.getContentView() instanceof Gallery);
    }

    /** Answers the confirm dialog now showing. */
    private void answer(int button) throws Exception {
        // Both checks are needed, because the latest dialog may still be null, or may be an older
        // one that has already closed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }
}
