/*
 * Same as ChoiceDialog; the title stays hidden as long as setTitle is never called.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;

/**
 * 无标题的选择框：提示内容、确认和取消两个按钮
 */
public class ChoiceOneMsgDialog extends ChoiceDialog {
    public ChoiceOneMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
