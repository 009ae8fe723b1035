/*
 * Provides EditText input filters. One keeps only letters and name dots in person names. The other
 * builds the text the edit would produce and rejects edits that break the decimal format, the
 * digit count or the upper bound.
 */
package asuper.yt.cn.supermarket.tools;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤器。
 */
public class ToolInputFilter {

    /**
     * 姓名：只留文字（汉字、字母）和间隔号
     */
    public static final InputFilter PERSON_NAME = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetter(c) || c == '·' || c == '•') {
                    kept.append(c);
                }
            }
            // Returning null accepts the input as typed; otherwise only the kept characters are
            // inserted, e.g. pasting "Li 3" inserts "Li".
            return kept.length() == end - start ? null : kept;
        }
    };

    /**
     * 小数输入：最多 decimals 位小数、共 digits 位数字、不大于 max；不符合的修改被拒绝
     */
    public static InputFilter createDecimalFilter(final double max, final int decimals, final int digits) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Splices the replacement into the current text to get the full result, e.g. dest
                // "12.3" with "4" typed at the end gives "12.34".
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // With decimals 2 and digits 6: "12.34" passes, "12.345" fails the pattern and
                // "1234567" fails the count. "" and "." match the pattern but skip parsing, since
                // parseDouble throws on both.
                if (!result.matches("\\d*(\\.\\d{0," + decimals + "})?")
                        || result.replace(".", "").length() > digits
                        || (!result.isEmpty() && !".".equals(result) && Double.parseDouble(result) > max)) {
                    // keep the replaced text, so a rejected deletion is undone as well
                    return dest.subSequence(dstart, dend);
                }
                // null keeps the edit as typed.
                return null;
            }
        };
    }
}
