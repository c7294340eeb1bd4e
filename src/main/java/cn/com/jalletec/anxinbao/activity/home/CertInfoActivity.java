/*
 * Reads the stored signing certificate and parses it. It shows the holder, subject DN, validity
 * window, issuer name and serial number, and caches those details in shared preferences. The
 * certificate comes from the "signCert" preference as Base64 text, and the service inherited from
 * BaseActivity parses it into a UserInfoType. Both DNs are split on commas, and their components
 * are picked by fixed position. Any exception along the way shows a no-certificate tip and leaves
 * the views unfilled.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;

import com.zayk.security.bean.UserInfoType;

import java.text.SimpleDateFormat;
import java.util.Date;

//证书信息
public class CertInfoActivity extends BaseActivity {
    TextView text_title, tv_owner, tv_dn, tv_begintime, tv_endtime, tv_issuer, tv_serialno;
    ImageView button_backward;
    /**
     * Component values of the subject DN (info1) and the issuer DN (info2), indexed by position: 0
     * C, 1 ST, 2 L, 3 O, 4 OU, 5 CN.
     */
    String[] info1, info2;
    String beginTime, afterTime;
    UserInfoType certInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_info);
        text_title = (TextView) findViewById(R.id.text_title);
        tv_owner = (TextView) findViewById(R.id.tv_owner);
        tv_dn = (TextView) findViewById(R.id.tv_dn);
        tv_begintime = (TextView) findViewById(R.id.tv_begintime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_issuer = (TextView) findViewById(R.id.tv_issuer);
        tv_serialno = (TextView) findViewById(R.id.tv_serialno);
        text_title.setText("证书信息");
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // cn and ou come from the logged-in user's globals. cn is also the name used when asking
        // the service for the certificate below.
        cn = Values.userName;
        ou = Values.idCard;
        signCert = FileUtil.sharePreferencesReadData(CertInfoActivity.this, "signCert");
        try {
            // Invalid Base64 or an unparsable certificate throws, and the catch below shows the
            // no-certificate tip.
            byte[] cert = Base64.decode(signCert.getBytes(), Base64.DEFAULT);
            // The parse on the next line uses the bytes decoded from the preference. signCert
            // itself is overwritten with the service's result for this user's "sign" certificate.
            signCert = service.ZAYK_GetCert(cn, "sign");
            certInfo = service.ZAYK_ParseCert(cert);
            log(certInfo.getNotBefore() + "");
            log(certInfo.getNotAfter() + "");
            log(certInfo.getSubjectDN());
            log(certInfo.getSigAlgOID());
            log(certInfo.getSerialNumber());
            log(certInfo.getIssuerDN());
            dn = certInfo.getSubjectDN();
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "dn", dn);
            // SimpleDateFormat uses the device's default time zone, so the stored and shown times
            // are local times.
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date notAfter = certInfo.getNotAfter();
            Date notBefore = certInfo.getNotBefore();
            afterTime = simple.format(notAfter);
            beginTime = simple.format(notBefore);
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "beginTime", beginTime);
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "afterTime", afterTime);
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "serialNumber", certInfo.getSerialNumber());
            // A comma-separated part is kept only if it sits at its expected position and contains
            // its attribute; the prefix length is then cut off. For example,
            // "C=XX,ST=S1,L=L1,O=Org,OU=Dept,CN=Name" gives info1[1] = "S1" and info1[5] = "Name".
            // A part out of order leaves its slot null, and parts after index 5 are ignored.
            String[] str = dn.split(",");
            info1 = new String[str.length];
            for (int i = 0; i < str.length; i++) {
                if (i == 5 && str[i].indexOf("CN=") >= 0) {
                    info1[i] = str[i].substring("CN=".length());
                } else if (i == 4 && str[i].indexOf("OU=") >= 0) {
                    info1[i] = str[i].substring("OU=".length());
                } else if (i == 3 && str[i].indexOf("O=") >= 0) {
                    info1[i] = str[i].substring("O=".length());
                } else if (i == 2 && str[i].indexOf("L=") >= 0) {
                    info1[i] = str[i].substring("L=".length());
                } else if (i == 1 && str[i].indexOf("ST=") >= 0) {
                    info1[i] = str[i].substring("ST=".length());
                } else if (i == 0 && str[i].indexOf("C=") >= 0) {
                    info1[i] = str[i].substring("C=".length());
                }
            }
            // These reads need at least six parts. With fewer, an index is out of range, and the
            // catch shows the tip instead of the details.
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "C", info1[0]);
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "ST", info1[1]);
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "L", info1[2]);
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "O", info1[3]);
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "ou", info1[4]);
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "cn", info1[5]);
            // The issuer DN is split the same way, but only its CN in slot 5 is stored and
            // displayed.
            String[] str2 = certInfo.getIssuerDN().split(",");
            info2 = new String[str.length];
            for (int i = 0; i < str2.length; i++) {
                if (i == 5 && str2[i].indexOf("CN=") >= 0) {
                    info2[i] = str2[i].substring("CN=".length());
                } else if (i == 4 && str2[i].indexOf("OU=") >= 0) {
                    info2[i] = str2[i].substring("OU=".length());
                } else if (i == 3 && str2[i].indexOf("O=") >= 0) {
                    info2[i] = str2[i].substring("O=".length());
                } else if (i == 2 && str2[i].indexOf("L=") >= 0) {
                    info2[i] = str2[i].substring("L=".length());
                } else if (i == 1 && str2[i].indexOf("ST=") >= 0) {
                    info2[i] = str2[i].substring("ST=".length());
                } else if (i == 0 && str2[i].indexOf("C=") >= 0) {
                    info2[i] = str2[i].substring("C=".length());
                }
            }
            FileUtil.sharePreferencesWriteData(CertInfoActivity.this, "issuercn", info2[5]);
        } catch (Exception e) {
            e.printStackTrace();
            createTipsDialog("当前应用无证书");
            return;
        }
        tv_owner.setText(cn);
        tv_dn.setText(certInfo.getSubjectDN());
        tv_begintime.setText(beginTime);
        tv_endtime.setText(afterTime);
        tv_issuer.setText(info2[5]);
        tv_serialno.setText(certInfo.getSerialNumber());
    }
}
