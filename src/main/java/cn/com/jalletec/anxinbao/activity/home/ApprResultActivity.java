/*
 * Confirmation screen shown after an approval. The button, the title-bar arrow and the system back
 * key each open the work approval screen with the "frag" extra set to "1" for that screen to read.
 * The arrow and back-key paths go through onBackPressed, which also finishes this screen.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.appr.WorkApprActivity;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;

//审核结果
public class ApprResultActivity extends BaseActivity {
    TextView text_title;
    Button btn_back;
    ImageView button_backward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appr_result);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("审核结果");
        btn_back = (Button) findViewById(R.id.btn_back);
        button_backward = (ImageView) findViewById(R.id.button_backward);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button starts the approval screen but does not finish this one, so this
                // result screen stays below it in the back stack.
                Intent intent = new Intent(ApprResultActivity.this, WorkApprActivity.class);
                intent.putExtra("frag", "1");
                startActivity(intent);
            }
        });
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApprResultActivity.this, WorkApprActivity.class);
                intent.putExtra("frag", "1");
                startActivity(intent);
            }
        });
        // A view holds a single click listener, so this one replaces the listener set just above.
        // The arrow therefore goes through onBackPressed and finishes this screen.
        button_backward=(ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, WorkApprActivity.class);
        intent.putExtra("frag", "1");
        startActivity(intent);
        finish();
    }


}
