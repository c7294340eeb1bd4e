/*
 * Shows the result screen after a handwritten signature is saved. Both the toolbar arrow and the
 * back-to-main button call the overridden onBackPressed, and so does the system back key; it
 * starts MainActivity rather than finishing this screen.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;

public class SavePicResultActivity extends BaseActivity {
    TextView text_title;
    ImageView button_backward;
    Button btn_back_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_pic_result);
        text_title = (TextView)findViewById(R.id.text_title);
        text_title.setText("手写签名");
        btn_back_main =(Button)findViewById(R.id.btn_back_main);
        button_backward=(ImageView)findViewById(R.id.button_backward);

        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shares the back path, so this button and the arrow behave the same.
        btn_back_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this screen stays in place and MainActivity is
        // started over it.
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }
}
