/*
 * Entry screen with two rows that open the contract or salary approval screens, each on page 0
 * through frag "0". A row opens its screen only when Values.keyCertSerial is non-empty and a
 * non-empty signCert is stored through FileUtil. Otherwise a tips dialog names the missing step.
 * Back always starts MainActivity.
 */
package cn.com.jalletec.anxinbao.activity.appr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;

public class WorkApprActivity extends BaseActivity implements View.OnClickListener {

    TextView text_title;
    ImageView button_backward;
    LinearLayout ll_contract_approval, ll_salary_approval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_approval);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("工作审批");
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ll_contract_approval = (LinearLayout) findViewById(R.id.ll_contract_approval);
        ll_salary_approval = (LinearLayout) findViewById(R.id.ll_salary_approval);
        // The activity handles both rows itself, and onClick tells them apart by view id.
        ll_contract_approval.setOnClickListener(this);
        ll_salary_approval.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_contract_approval:
                // First check: a null or empty certificate serial in Values shows 请先申请证书 and stops
                // here.
                if (Values.keyCertSerial == null || Values.keyCertSerial.equals("")) {
                    createTipsDialog("请先申请证书");
                } else {
                    // Second check: the signCert value read from shared preferences must be
                    // non-empty, or 本机无证书，请先进行补办 is shown.
                    if (FileUtil.sharePreferencesReadData(WorkApprActivity.this, "signCert").equals("") || FileUtil.sharePreferencesReadData(WorkApprActivity.this, "signCert") == null) {
                        createTipsDialog("本机无证书，请先进行补办");
                    } else {
                        Intent intent = new Intent(WorkApprActivity.this, ConApprActivity.class);
                        // frag "0" makes ConApprActivity start on its first page.
                        intent.putExtra("frag", "0");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_salary_approval:
                // The salary row applies the same two checks as the contract row.
                if (Values.keyCertSerial == null || Values.keyCertSerial.equals("")) {
                    createTipsDialog("请先申请证书");
                } else {
                    if (FileUtil.sharePreferencesReadData(WorkApprActivity.this, "signCert").equals("") || FileUtil.sharePreferencesReadData(WorkApprActivity.this, "signCert") == null) {
                        createTipsDialog("本机无证书，请先进行补办");
                    } else {
                        Intent intent = new Intent(WorkApprActivity.this, SalApprActivity.class);
                        // frag "0" makes SalApprActivity start on its first page.
                        intent.putExtra("frag", "0");
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity instead of calling super, so this activity stays on the back stack.
        startActivity(new Intent(WorkApprActivity.this, MainActivity.class));
    }

}
