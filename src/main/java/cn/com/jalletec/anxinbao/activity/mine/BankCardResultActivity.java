/*
 * Confirms that a bank card was added. The look button opens the card list, and back always leads
 * to MainActivity rather than to the previous screen.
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

public class BankCardResultActivity extends BaseActivity {

    Button btn_look;
    TextView text_title;
    ImageView button_backward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_result);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("添加银行卡");
        btn_look = (Button) findViewById(R.id.btn_look);
        button_backward = (ImageView) findViewById(R.id.button_backward);

        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so back from the list returns to it, and a
                // second back then goes to MainActivity. The list opened is a new instance, so its
                // onCreate loads the cards again, including the one just added.
                Intent intent = new Intent(BankCardResultActivity.this, BankCardListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Back always goes to MainActivity, and this screen is finished so back from there does not
     * return to it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
}
