package asuper.yt.cn.supermarket.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.entity.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EditEmployeeTest extends AppTestBase {

    @Test
    public void choosingAFollowUpPersonGivesTheClientToThatEmployee() throws Exception {
        signIn("zhangsan", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEmployeeActivity.class)
                .putExtra("franchiseeNumber", 1)
                .putStringArrayListExtra("historicalPersonnel", new ArrayList<>(Arrays.asList("张三")));
        EditEmployeeActivity activity = start(EditEmployeeActivity.class, intent);
        click(activity, R.id.phone);
        ListView list = (ListView) activity.findViewById(R.id.mListView);
        waitFor(() -> list.getCount() == 5);
        int wang = 0;
        while (!"王五".equals(((Phone) list.getItemAtPosition(wang)).getEmployeeName())) {
            wang++;
        }
        shadowOf(list).performItemClick(wang);
        assertEquals("王五", ((TextView) activity.findViewById(R.id.employeeName)).getText().toString());
        click(activity, R.id.btnOk);
        waitFor(() -> activity.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1003, server.api.client("1").get("employeeId").getAsInt());
        assertEquals("王五", server.api.client("1").getAsJsonArray("historicalPersonnel").get(0).getAsString());
    }
}
