/*
 * A form row that inflates one shared layout and, from the XML type attribute, shows and wires a
 * single editor: a one-line input with optional unit, a large input, a yes/no radio pair, a
 * dropdown, or a verification code field. User edits flow through one shared text watcher to an
 * optional listener and into the caller's map under the view's tag, while radio choices store a
 * Boolean. setData fills the editor from a JSON object keyed by that same tag. Type, unit and tag
 * are fixed in the constructor before init runs, and the map and listener are read only when a
 * change happens, so they can be set at any time.
 */
package asuper.yt.cn.supermarket.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import asuper.yt.cn.supermarket.R;

import java.util.ArrayList;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the children for the configured type are looked up, so fields for other types stay null and
 * every method switches on type before touching them.
 */
public class FormCombineItemView extends LinearLayout {

    /**
     * These values match the integer given by the type attribute, and TYPE_INPUT is used when the
     * attribute is absent.
     */
    public static final int TYPE_INPUT = 0;
    public static final int TYPE_INPUT_L = 1;
    public static final int TYPE_INPUT_CHECK = 2;
    public static final int TYPE_INPUT_SPINNER = 3;
    public static final int TYPE_INPUT_VERIFY_CODE = 4;

    private TextView label;
    /**
     * This is the key for both parentData and the incoming JSON.
     */
    private String tag;

    private EditText input;
    private TextView input_unit;
    private String unit;

    private EditText large_input;

    private EditText verify;
    private TextView get_verify;
    private TextView countdown;

    private RadioGroup check;
    private RadioButton check_yes, check_no;
    private TextView check_hint;

    private NiceSpinner spinner;
    /**
     * These are the spinner object's keys in display order, so spinner position i maps to
     * spinnerKeys[i].
     */
    private JSONArray spinnerKeys;

    private int type;
    private FormCombineItemView bindView;
    /**
     * The caller's map is written directly, with no copy.
     */
    private Map<String, Object> parentData;

    private TextWatcher textWatcher;
    private OnDataChangeListener dataChangeListener;

    public FormCombineItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout holds editors for every type, and init reveals only the one needed.
        inflate(context, R.layout.layout_combine_form_item, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormCombineItemView);
        type = typedArray.getInt(R.styleable.FormCombineItemView_type, TYPE_INPUT);
        unit = typedArray.getString(R.styleable.FormCombineItemView_unit);
        typedArray.recycle();
        // The View constructor has already applied android:tag, so this reads it; a tag that is
        // not a String fails the cast.
        tag = (String) getTag();
        // init has to run after type and unit are read, because it branches on type and uses unit.
        init();
    }

    public FormCombineItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_combine_form_item, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormCombineItemView);
        type = typedArray.getInt(R.styleable.FormCombineItemView_type, TYPE_INPUT);
        unit = typedArray.getString(R.styleable.FormCombineItemView_unit);
        typedArray.recycle();
        tag = (String) getTag();
        init();
    }

    public void setParentData(Map<String, Object> parentData) {
        this.parentData = parentData;
    }

    private void init() {

        // A single watcher serves all text-based types and reports the full text after each
        // change; for example, typing "2" after "1" sends "12" and stores parentData[tag] = "12".
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (dataChangeListener != null) {
                    dataChangeListener.onDataChange(s.toString());
                }
                if (parentData != null) {
                    parentData.put(tag, s.toString());
                }
            }
        };

        label = (TextView) findViewById(R.id.form_combine_label);

        switch (type) {
            case TYPE_INPUT:
                input = (EditText) findViewById(R.id.form_combine_input);
                input_unit = (TextView) findViewById(R.id.form_combine_input_unit);
                ((View) input.getParent()).setVisibility(VISIBLE);
                input.addTextChangedListener(textWatcher);
                // The unit view keeps its layout visibility when no unit attribute was given.
                if (unit != null) {
                    input_unit.setText(unit);
                    input_unit.setVisibility(VISIBLE);
                }
                break;
            case TYPE_INPUT_L:
                large_input = (EditText) findViewById(R.id.form_combine_input_l);
                large_input.setVisibility(VISIBLE);
                large_input.addTextChangedListener(textWatcher);
                break;
            case TYPE_INPUT_CHECK:
                check = (RadioGroup) findViewById(R.id.form_combine_check);
                check_yes = (RadioButton) findViewById(R.id.form_combine_check_yes);
                check_no = (RadioButton) findViewById(R.id.form_combine_check_no);
                check_hint = (TextView) findViewById(R.id.form_combine_check_hint);
                check.setVisibility(VISIBLE);
                check.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        // Without a map, the choice is only shown and not stored.
                        if (parentData == null) {
                            return;
                        }
                        // A Boolean is stored here, unlike the text types, which store a String;
                        // any other id, such as -1 after the check is cleared, leaves the map
                        // unchanged.
                        if (checkedId == check_yes.getId()) {
                            parentData.put(tag, true);
                        } else if (checkedId == check_no.getId()) {
                            parentData.put(tag, false);
                        }
                    }
                });
                break;
            case TYPE_INPUT_SPINNER:
                spinner = (NiceSpinner) findViewById(R.id.form_combine_spinner);
                spinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The JSON key of the chosen row is kept as the spinner's tag, while
                            // the watcher added below sees the displayed text.
                            spinner.setTag(spinnerKeys.get(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                spinner.setVisibility(VISIBLE);
                spinner.addTextChangedListener(textWatcher);
                break;
            case TYPE_INPUT_VERIFY_CODE:
                get_verify = (TextView) findViewById(R.id.form_combine_get_verify_code);
                countdown = (TextView) findViewById(R.id.form_combine_get_verify_code_countdown);
                verify = (EditText) findViewById(R.id.form_combine_verify_code);
                break;
        }

    }

    /**
     * Only the two text types respond. Because setText fires the watcher, the value also reaches
     * the listener and parentData if they are set.
     */
    public void setData(String data) {
        switch (type) {
            case TYPE_INPUT:
                input.setText(data);
                break;
            case TYPE_INPUT_L:
                large_input.setText(data);
                break;
        }
    }

    public void setData(JSONObject jsonObject) {
        // If there is no tag or no object, the view is left unchanged.
        if (tag == null || jsonObject == null) {
            return;
        }
        switch (type) {
            case TYPE_INPUT:
                // optString returns an empty string for a missing key, so the field is cleared.
                this.input.setText(jsonObject.optString(tag));
                break;
            case TYPE_INPUT_L:
                this.large_input.setText(jsonObject.optString(tag));
                break;
            case TYPE_INPUT_CHECK:
                // A missing key selects "no". check() fires the change listener, which writes the
                // Boolean into parentData.
                boolean yesOrNO = jsonObject.optBoolean(tag, false);
                check.check(yesOrNO ? check_yes.getId() : check_no.getId());
                break;
            case TYPE_INPUT_SPINNER:
                // The value is expected to map keys to labels; for example, {"1":"A","2":"B"}
                // gives keys ["1","2"] and items ["A","B"].
                JSONObject spinnerData = jsonObject.optJSONObject(tag);
                if (spinnerData == null) {
                    return;
                }

                // The order of names() defines the spinner positions used by the item click
                // listener. An empty object has no names and gives an empty list.
                spinnerKeys = spinnerData.names() != null ? spinnerData.names() : new JSONArray();
                ArrayList<String> values = new ArrayList<>();
                for (int i = 0; i < spinnerKeys.length(); i++) {
                    String value;
                    try {
                        value = spinnerData.optString(spinnerKeys.getString(i));
                    } catch (JSONException e) {
                        // The "-" placeholder keeps the item list the same length as the keys, so
                        // positions still line up.
                        value = "-";
                        e.printStackTrace();
                    }
                    values.add(value);
                }
                spinner.attachDataSource(values);

                break;
        }
    }

    /**
     * The container and the active editor are switched together. For the verification code type,
     * the row is hidden instead of disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switch (type) {
            case TYPE_INPUT:
                input.setEnabled(enabled);
                break;
            case TYPE_INPUT_L:
                large_input.setEnabled(enabled);
                break;
            case TYPE_INPUT_CHECK:
                check.setEnabled(enabled);
                check_yes.setEnabled(enabled);
                check_no.setEnabled(enabled);
                break;
            case TYPE_INPUT_SPINNER:
                spinner.setEnabled(enabled);
                break;
            case TYPE_INPUT_VERIFY_CODE:
                ((View) verify.getParent()).setVisibility(enabled ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * 将本表单项设置为不可编辑并添加删除线
     */
    public void disable() {

        // Strike-through is added to the paint flags and the text redrawn. setEnabled(true) does
        // not undo this.
        label.setPaintFlags(label.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Besides disabling, this strikes through the text. For the check type only the hint is
        // struck, and the verification code row is hidden.
        switch (type) {
            case TYPE_INPUT:
                input.setEnabled(false);
                input.setPaintFlags(input.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                input_unit.setPaintFlags(input_unit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
            case TYPE_INPUT_L:
                large_input.setEnabled(false);
                large_input.setPaintFlags(large_input.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
            case TYPE_INPUT_CHECK:
                check.setEnabled(false);
                check_yes.setEnabled(false);
                check_no.setEnabled(false);
                check_hint.setPaintFlags(check_hint.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
            case TYPE_INPUT_SPINNER:
                spinner.setEnabled(false);
                spinner.setPaintFlags(spinner.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
            case TYPE_INPUT_VERIFY_CODE:
                ((View) verify.getParent()).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public void setDataChangeListener(OnDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * The text types pass their text as a String here; radio choices are not reported through this
     * listener.
     */
    public interface OnDataChangeListener {
        public void onDataChange(Object data);
    }

}
