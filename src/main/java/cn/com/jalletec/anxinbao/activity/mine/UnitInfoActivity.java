/*
 * Shows the company name, user name, phone and post held in the shared Values fields under the
 * title 单位信息, with a back arrow.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.Values;

public class UnitInfoActivity extends BaseActivity {
    ImageView button_backward;
    TextView text_title;
    TextView company_name;
    TextView user_name;
    TextView phone;
    TextView post;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_info);

        button_backward = findViewById(R.id.button_backward);
        // The back arrow acts like the system back button.
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        text_title = findViewById(R.id.text_title);
        text_title.setText("单位信息");

        company_name = (TextView) findViewById(R.id.company_name);
        user_name = (TextView) findViewById(R.id.user_name);
        phone = (TextView) findViewById(R.id.phone);
        post = (TextView) findViewById(R.id.post);

        // Values are copied into the views once in onCreate, so later changes to them show only
        // when the screen is created again.
        company_name.setText(Values.companyName);
        user_name.setText(Values.userName);
        phone.setText(Values.phone);
        post.setText(Values.post);
    }
}
