/*
 * A view subclass that only forwards its context to NoSignConView.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;

/**
 * 项目列表的一行：项目名称、状态和查看按钮
 */
public class TwoTextView extends NoSignConView {
    public TwoTextView(Context context) {
        super(context);
    }
}
