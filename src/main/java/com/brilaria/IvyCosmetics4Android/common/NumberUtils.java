package com.brilaria.IvyCosmetics4Android.common;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 計算関数などをまとめたクラスです
 */
public class NumberUtils {

	/**
     * カンマで3桁区切り + 円を返します
     *
     * @param aNumber 数値
     * @return 3桁区切りの文字列 例 "123,456円"
     */
    public static <T extends Number> String commaUnit(T aNumber) {
        return commaFormat(aNumber, true);
    }
    
    /**
     * カンマで3桁区切りを返します
     *
     * @param aNumber 数値
     * @return 3桁区切りの文字列 例 "123,456"
     */
    public static <T extends Number> String commaNonUnit(T aNumber) {
        return commaFormat(aNumber, false);
    }

    /**
     * カンマで3桁区切り
     *
     * @param aNumber 数値
     * @param aUnit true:単位をつける, false:単位をつけない
     * @return 3桁区切りの文字列 例 "123,456"
     */
    public static <T extends Number> String commaFormat(T aNumber, boolean aUnit) {
    	String ans = NumberUtils.stringDecimalStyleValue(aNumber, true);
        if(aUnit) {
            // The unit is appended even when the number is null, which gives "円" alone.
            ans += "円";
        }
        return ans;
    }

    public static <T extends Number> String stringDecimalStyleValue(T aNumber, boolean aGroupingUsed) {
        String ans = "";
        if (aNumber != null) {
                // getNumberInstance follows the default locale, so the grouping and decimal marks
                // vary by device. A null number gives "".
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setGroupingUsed(aGroupingUsed);
                // With a grouping locale, 1234.5 is formatted as "1,234.5". Fractions longer than
                // 10 digits are rounded.
                nf.setMaximumFractionDigits(10); // 小数点以下10桁まで表示
                ans = nf.format(aNumber);
        }
        return ans;
    }
    
    /**
     * 文字列をBigDecimalにします
     *
     * @param aNumberString 文字列
     * @return BigDecimal 変換後
     */
    public static BigDecimal bigDecimal(String aNumberString) {
        BigDecimal ans;
        // Empty input maps to zero; any other non-numeric text throws NumberFormatException.
        if (StringUtils.isEmpty(aNumberString)) {
            ans = BigDecimal.ZERO;
        } else {
            ans = new BigDecimal(aNumberString);
        }
        return ans ;
    }
    /**
     * 四捨五入を行います
     *
     * @param aNumber 四捨五入する値
     * @return 四捨五入済みの値
     */
    public static BigDecimal roundHalfUp(BigDecimal aNumber) {
        BigDecimal ans = aNumber.setScale(0, BigDecimal.ROUND_HALF_UP);
        return ans;
    }

    /**
     * 切捨てを行います
     *
     * @param aNumber 切捨てる値
     * @return 切捨て済みの値
     */
    public static BigDecimal roundFloor(BigDecimal aNumber) {
        BigDecimal ans = aNumber.setScale(0, BigDecimal.ROUND_FLOOR);
        return ans;
    }

    /**
     * マイナス値切捨てを行います
     * 値が0以上の時は切り捨て。0より小さい時は切り上げ
     *
     * @param aNumber 丸める値
     * @return 切り捨て済みの値
     */
    public static BigDecimal negativeRoundFloor(BigDecimal aNumber) {
        // This rounds toward zero: 2.7 gives 2 and -2.7 gives -2.
        return (aNumber.compareTo(BigDecimal.ZERO) >= 0) ?
                roundFloor(aNumber) : roundCeiling(aNumber);
    }

    /**
     * 切り上げを行います
     *
     * @param aNumber 切り上げる値
     * @return 切り上げ済みの値
     */
    public static BigDecimal roundCeiling(BigDecimal aNumber) {
        BigDecimal ans = aNumber.setScale(0, BigDecimal.ROUND_CEILING);
        return ans;
    }
    /**
     * 割り算
     *
     * @param aValue1 割られる値
     * @param aValue2 割る値
     * @return 割り算後の値
     */
    public static BigDecimal divide(BigDecimal aValue1, BigDecimal aValue2) {
        // Four decimal places, half up: 1/3 gives 0.3333. A zero divisor throws
        // ArithmeticException.
        return aValue1.divide(aValue2, 4, BigDecimal.ROUND_HALF_UP);
    }
    
    /**
     * パーセントで表現する場合の１００のオブジェクト
     */
    public static BigDecimal HUNDRED = new BigDecimal("100");
}
