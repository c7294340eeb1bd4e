/*
 * Shows one construction site's details, read-only: the launching screen puts each value on the
 * intent as a string extra, and onCreate binds the layout's text views and copies those extras
 * into them once.
 */
package cn.com.jalletec.anxinbao.activity.engin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;

//工地详情
public class SiteInfoActivity extends BaseActivity {
    TextView tv_engin, tv_address, tv_worktype, tv_signtime, tv_endtime, tv_status, tv_worktime, text_title;
    ImageView button_backward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_info);
        button_backward=(ImageView) findViewById(R.id.button_backward);
        // The arrow acts like the system back key, so nothing is passed back to the previous
        // screen.
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        text_title= (TextView) findViewById(R.id.text_title);
        text_title.setText("工地详情");
        tv_engin= (TextView) findViewById(R.id.project_name);
        tv_address= (TextView) findViewById(R.id.project_adress);
        tv_worktype= (TextView) findViewById(R.id.work_type);
        tv_signtime= (TextView) findViewById(R.id.sign_time);
        tv_endtime= (TextView) findViewById(R.id.expire_time);
        tv_status= (TextView) findViewById(R.id.project_status);
        tv_worktime= (TextView) findViewById(R.id.work_time);
        // Each extra is looked up by a fixed key, so the launching screen must use these exact
        // names. A missing key gives null, and that field is left blank instead of failing.
        Intent intent=getIntent();
        tv_engin.setText(intent.getStringExtra("projectName"));
        tv_address.setText(intent.getStringExtra("address"));
        tv_worktype.setText(intent.getStringExtra("workType"));
        tv_signtime.setText(intent.getStringExtra("signTime"));
        tv_endtime.setText(intent.getStringExtra("expireTime"));
        tv_status.setText(intent.getStringExtra("projectStatus"));
        tv_worktime.setText(intent.getStringExtra("workTime"));
    }
}
