/*
 * Picks the title from the approval type: "con" gives the contract title and any other value the
 * salary one. Call it before show, and never with null.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;

/**
 * 审批结果提示框，标题随审批类型（合同 con / 工资单 sal）变化
 */
public class ApprDialog extends OneMsgDialog {
    public ApprDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setType(String type) {
        setTitle(type.equals("con") ? "合同审批" : "工资审批");
    }
}
