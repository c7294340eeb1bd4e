package cn.com.jalletec.anxinbao.utils;

import java.math.BigDecimal;

public class Arith {

    /**
     * 两个Double数相加
     *
     * @param d1
     * @param d2
     * @return Double
     */
    public static double add(double d1, double d2) {
        // Double.toString gives the shortest decimal for each double, so 0.1 + 0.2 sums as 0.3.
        java.math.BigDecimal bd1 = new java.math.BigDecimal(Double.toString(d1));
        java.math.BigDecimal bd2 = new java.math.BigDecimal(Double.toString(d2));
        return bd1.add(bd2).doubleValue();
    }

    /**
     * 两个Double数相减
     *
     * @param d1
     * @param d2
     * @return Double
     */
    public static double sub(double d1, double d2) {
        java.math.BigDecimal bd1 = new java.math.BigDecimal(Double.toString(d1));
        java.math.BigDecimal bd2 = new java.math.BigDecimal(Double.toString(d2));
        return bd1.subtract(bd2).doubleValue();
    }

    /**
     * 两个Double数相乘
     *
     * @param d1
     * @param d2
     * @return Double
     */
    public static double mul(double d1, double d2) {
        java.math.BigDecimal bd1 = new java.math.BigDecimal(Double.toString(d1));
        java.math.BigDecimal bd2 = new java.math.BigDecimal(Double.toString(d2));
        return bd1.multiply(bd2).doubleValue();
    }

    /**
     * 两个Double数相除
     *
     * @param d1
     * @param d2
     * @param scale 四舍五入,小数点位数
     * @return int
     * @throws IllegalAccessException
     */
    public static int div(double d1, double d2, int scale) throws IllegalAccessException {
        // 当然在此之前,你要判断分母是否为0,
        // 为0你可以根据实际需求做相应的处理

        if (scale < 0) {
            // Thrown only when scale is negative; a zero divisor reaches divide and fails there.
            throw new IllegalAccessException("精确度不能小于0");
        }
        java.math.BigDecimal b1 = new java.math.BigDecimal(Double.toString(d1));
        java.math.BigDecimal b2 = new java.math.BigDecimal(Double.toString(d2));
        //这里用/时会出现If the quotient has a nonterminating decimal expansion;需要保留小数点    例如1.234345..    这么无线循环小数报错
        BigDecimal bigDecimal = b1.divide(b2, scale, java.math.BigDecimal.ROUND_HALF_UP);//四舍五入
        // The quotient is rounded half up to scale digits, then rounded up to an int. div(7, 2, 2)
        // gives 3.50 and returns 4; div(-7, 2, 0) gives -4 and returns -4.
        return (int)Math.ceil(bigDecimal.doubleValue());//再向上取整

    }
}
