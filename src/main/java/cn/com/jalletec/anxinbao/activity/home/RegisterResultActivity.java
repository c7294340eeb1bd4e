/*
 * Shows the success screen after a certificate is issued, with a button that opens
 * CertInfoActivity and a back action that opens MainActivity. Also holds the static hex-to-bytes
 * helper that RegisterCertActivity uses for its oid field.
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

public class RegisterResultActivity extends BaseActivity {
    /**
     * 办理成功
     */
    TextView text_title;
    Button btn_cert_info;
    ImageView button_backward;
    /**
     * Gives a hex digit's value as its index in "0123456789ABCDEF"; indexOf returns -1 for any
     * other character.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /*
     *字符串转byte数组
     */
    public static byte[] StringtoBytes(String s) {
        // Reads s as hex pairs, for example "1a2B" becomes 0x1A 0x2B. Null or empty input returns
        // null, and with an odd length the last character is dropped.
        if (s == null || s.equals("")) {
            return null;
        }
        byte[] bytes = null;
        s = s.toUpperCase();
        char[] chars = s.toCharArray();
        bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length() / 2; i++) {
            bytes[i] = (byte) ((charToByte(chars[2 * i]) << 4) | charToByte(chars[1 + 2 * i]));

        }
        return bytes;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_result);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("证书新办");
        btn_cert_info = (Button) findViewById(R.id.btn_cert_info);
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_cert_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterResultActivity.this, CertInfoActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back starts MainActivity and does not call super, so this handler itself does not finish
        // the screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
