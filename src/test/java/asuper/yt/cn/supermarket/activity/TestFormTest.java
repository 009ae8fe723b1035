/*
 * Drives the four kinds of form row on one activity: a unit input, a large text box, a yes/no
 * check and a spinner. It checks that each row writes its value into one shared map under its own
 * key. All rows are pointed at the same map first. The spinner then gets its options from a JSON
 * object keyed by its tag, and each row is edited the way a user would before the map is read
 * back.
 */
package asuper.yt.cn.supermarket.activity;

import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import asuper.yt.cn.supermarket.AppTestBase;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.view.FormCombineItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TestFormTest extends AppTestBase {

    @Test
    public void theRowsWriteTheirValuesUnderTheirTags() throws Exception {
        TestFormActivity form = start(TestFormActivity.class, null);
        Map<String, Object> data = new HashMap<>();
        FormCombineItemView input = (FormCombineItemView) form.findViewById(R.id.test_input);
        FormCombineItemView large = (FormCombineItemView) form.findViewById(R.id.test_input_l);
        FormCombineItemView check = (FormCombineItemView) form.findViewById(R.id.test_input_check);
        FormCombineItemView spinner = (FormCombineItemView) form.findViewById(R.id.test_input_spinner);
        for (FormCombineItemView row : new FormCombineItemView[]{input, large, check, spinner}) {
            // The map is attached before any edit, so the asserts below can read every row's value
            // back from it by key.
            row.setParentData(data);
        }
        // The options sit under the spinner's own key; the popup click at index 1 below is
        // expected to leave 代理人 in the map.
        spinner.setData(new JSONObject("{\"test_input_spinner\":{\"key1\":\"法人本人\",\"key2\":\"代理人\"}}"));

        // The plain input row is disabled, so its value is set through setData rather than by
        // typing.
        assertFalse(input.findViewById(R.id.form_combine_input).isEnabled());
        assertEquals("元", ((TextView) input.findViewById(R.id.form_combine_input_unit)).getText().toString());
        input.setData("300");
        ((EditText) large.findViewById(R.id.form_combine_input_l)).setText("临街，人流量大");
        check.findViewById(R.id.form_combine_check_yes).performClick();
        spinner.findViewById(R.id.form_combine_spinner).performClick();
        // Tapping the spinner opens a list popup, and the shadow application hands back the latest
        // one so its second item can be clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);

        assertEquals("300", data.get("test_input"));
        assertEquals("临街，人流量大", data.get("test_input_l"));
        assertEquals(true, data.get("test_input_check"));
        assertEquals("代理人", data.get("test_input_spinner"));

        // A spinner given no options is left empty; a disabled yes/no row takes no answer.
        spinner.setData(new JSONObject("{\"test_input_spinner\":{}}"));
        // An empty option object clears the text the spinner shows.
        assertEquals("", ((TextView) spinner.findViewById(R.id.form_combine_spinner)).getText().toString());
        check.disable();
        assertFalse(check.findViewById(R.id.form_combine_check_no).isEnabled());
    }
}
