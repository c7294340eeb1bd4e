/*
 * Confirms the verification outcome and sends every exit to MainActivity. btn_back starts
 * MainActivity and leaves this screen on the stack, while the back arrow and the system back key
 * go through onBackPressed, which also finishes it.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;

public class AuthResultActivity extends BaseActivity {

    Button btn_back;
    TextView text_title;
    ImageView button_backward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_result);

        text_title = (TextView)findViewById(R.id.text_title);
        text_title.setText("实名认证");

        btn_back = (Button)findViewById(R.id.btn_back);
        button_backward = (ImageView)findViewById(R.id.button_backward);
        // Starts MainActivity without finishing this screen, unlike the back paths.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back = new Intent(AuthResultActivity.this, MainActivity.class);
                startActivity(back);
            }
        });
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back = new Intent(AuthResultActivity.this, MainActivity.class);
                startActivity(back);
            }
        });

        // The view is looked up again and given a new listener, which replaces the one set just
        // above, so the arrow goes through onBackPressed.
        button_backward = (ImageView)findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Back starts MainActivity and finishes this screen, so back from there does not return to
     * it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
