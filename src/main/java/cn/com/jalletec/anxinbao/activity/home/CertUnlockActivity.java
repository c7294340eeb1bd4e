/*
 * Lets the user pick a certificate to unlock: tapping the certificate row opens a yes/no dialog
 * asking whether to unlock it. The confirm and cancel buttons both only dismiss the dialog, so
 * neither choice changes any state.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.view.ChoiceDialog;

//证书解锁
public class CertUnlockActivity extends BaseActivity {
    TextView text_title;
    LinearLayout ll_cert_unlock;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_unlock);
        text_title= (TextView) findViewById(R.id.text_title);
        // The whole row is the click target.
        ll_cert_unlock= (LinearLayout) findViewById(R.id.ll_cert_unlock);
        text_title.setText("选择证书");
        ll_cert_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap and stored in the choiceDialog field
                // inherited from BaseActivity. The button callbacks read that field to dismiss it,
                // and a later tap replaces the reference.
                choiceDialog = new ChoiceDialog(CertUnlockActivity.this, R.style.MyDialog);
                choiceDialog.setTitle("提 示");
                choiceDialog.setMessage("是否解锁证书");
                choiceDialog.setYesOnclickListener("确定",
                        new ChoiceDialog.onYesOnclickListener() {
                            @Override
                            public void onYesOnclick() {
                                choiceDialog.dismiss();
                            }
                        });
                choiceDialog.setNoOnclickListener("取消",
                        new ChoiceDialog.onNoOnclickListener() {
                            @Override
                            public void onNoClick() {
                                choiceDialog.dismiss();
                            }
                        });
                choiceDialog.show();
            }
        });
    }
}
