/*
 * Shows the activity_expired_con layout and does nothing else.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.jalletec.anxinbao.R;

public class ExpiredConActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired_con);
    }
}
