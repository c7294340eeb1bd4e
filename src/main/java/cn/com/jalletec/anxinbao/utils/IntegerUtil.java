/*
 * Copies a list of boxed integers into a primitive int array, keeping the same order.
 */
package cn.com.jalletec.anxinbao.utils;

import java.util.List;

public class IntegerUtil {

    public static int[] convertIntegerListToArray(final List<Integer> integerList) {
        if(integerList.isEmpty()) {
            return new int[0];
        }
        int[] ans = new int[integerList.size()];
        for(int i=0;i< integerList.size();i++) {
            // Auto-unboxing throws NullPointerException on a null element.
            ans[i] = integerList.get(i);
        }
        return ans;
    }

}
