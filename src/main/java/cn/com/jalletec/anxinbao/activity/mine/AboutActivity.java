/*
 * Shows the app's label and version name under a fixed title, with a back arrow that acts like the
 * system back key.
 */
package cn.com.jalletec.anxinbao.activity.mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {
    ImageView button_backward;
    TextView text_title;
    TextView about_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        button_backward = findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the system back key, which finishes this screen by default.
                onBackPressed();
            }
        });

        text_title = findViewById(R.id.text_title);
        text_title.setText("关于");

        about_version = findViewById(R.id.about_version);
        try {
            // The text is the label, two spaces, "版本 " and the manifest versionName. If the
            // package lookup fails, the view keeps its layout text.
            about_version.setText(getApplicationInfo().loadLabel(getPackageManager()) + "  版本 "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
