/*
 * Classifies characters as parts of emoji and multiplies two decimal strings with fixed rounding.
 */
package asuper.yt.cn.supermarket.tools;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * 字符串工具。
 */
public class ToolString {

    /**
     * 是否为表情符号的字符（代理对的一半、杂项符号与装饰符号、变体选择符、零宽连接符）
     */
    public static boolean isEmojiCharacter(char c) {
        // Every surrogate half counts, so any character outside the Basic Multilingual Plane is
        // matched, not only emoji.
        return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D;
    }

    /**
     * 两个数字字符串相乘，结果截断到 2 位小数；任一不是数字时为 0
     */
    public static BigDecimal stringMulti(String a, String b) {
        try {
            // Each operand and the product are rounded to 7 significant digits (DECIMAL32) before
            // truncation, e.g. "2.5" times "3.333" gives 8.3325 and then 8.33. A null or
            // non-numeric string throws and yields 0.
            return new BigDecimal(a).round(MathContext.DECIMAL32).multiply(new BigDecimal(b).round(MathContext.DECIMAL32))
                    .round(MathContext.DECIMAL32).setScale(2, BigDecimal.ROUND_DOWN);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
