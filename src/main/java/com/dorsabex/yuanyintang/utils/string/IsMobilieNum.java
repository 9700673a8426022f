/*
 * Validates an identity card number: a 15-digit number passes on its form alone, while an
 * 18-character one must also end in the check character computed from its first 17 digits.
 */
package com.dorsabex.yuanyintang.utils.string;

/**
 * Checks the identity card number typed when closing an account.
 */
public class IsMobilieNum {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 身份证号：18位（17位数字加校验位，校验位可为X），或旧的15位数字
     */
    public static boolean isCardId(String cardId) {
        if (cardId == null) {
            return false;
        }
        if (cardId.matches("\\d{15}")) {
            return true;
        }
        // Uppercasing lets a lowercase x in the last place match the X allowed by the pattern and
        // by CHECK_CODES.
        String id = cardId.toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed; sum
        // % 11 indexes CHECK_CODES, so a sum of 23 gives index 1 and the last character must be
        // '0'.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return id.charAt(17) == CHECK_CODES.charAt(sum % 11);
    }
}
