/*
 * Shows the stored signing certificate's validity window and status, and renews it after the user
 * confirms and enters the phone PIN. onCreate reads the certificate and its dates from shared
 * preferences, then marks the status expired or normal by comparing the stored end time with now.
 * The update button opens a confirm dialog and then a PIN dialog. A matching PIN builds a
 * certificate request through the inherited service and posts it to the renewal endpoint. A
 * successful reply is imported and parsed on a new thread, its fields are saved to preferences,
 * and a bind request is posted; code 0 from that request opens UpdateResultActivity. One loading
 * dialog, opened after the PIN check, is closed by the failure tips and by the bind reply.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ChoiceDialog;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;
import com.zayk.security.bean.User;
import com.zayk.security.bean.UserInfoType;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields are shared by every instance of this screen and are overwritten whenever
 * onCreate or the renewal chain runs. The network callbacks and the background thread read them
 * after the click handler has returned.
 */
public class UpdateCertInfoActivity extends BaseActivity {

    ImageView button_backward;
    TextView text_title;
    TextView cert_status;
    TextView tv_begintime, tv_endtime;
    Button btn_cert_update;
    //用户名
    static String commonName;
    //身份证
    static String unitName;

    /**
     * Empty until the service returns a request; the same value is copied to Values.p10Value
     * before it is posted as req.
     */
    static String p10Value = "";
    /**
     * The certificate read from preferences in onCreate and sent as sign_cert. The renewal reply
     * declares a local of the same name, so from then on the new certificate is used and this
     * field keeps the old one.
     */
    static String signCert;
    /**
     * A field rather than a local because the Runnable reassigns it. It first holds the Base64 key
     * from the reply, then the trimmed 388-byte key, re-encoded.
     */
    static String encPrivateKey;
    /**
     * Read from preferences under password. Inside onPassFinish the parameter of the same name
     * shadows it, so the service calls there get the PIN just typed, not this value.
     */
    String passContent;
    private ChoiceDialog choiceDialog;
    /**
     * A relative path, joined to the inherited mobileIp to form the renewal URL.
     */
    String updateUrl = "qf/update";
    /**
     * Subject DN of the certificate parsed after import. It is stored whole under dn and also
     * split on commas into separate preference keys.
     */
    String DN = "";


    /**
     * Wires the views, loads the user fields and certificate state, and sets the status label
     * once. The label is not recomputed when a renewal later succeeds, because success moves on to
     * another screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.activity_update_cert_info);
        text_title = (TextView) findViewById(R.id.text_title);
        tv_begintime = (TextView) findViewById(R.id.tv_begintime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        cert_status = (TextView) findViewById(R.id.cert_status);
        text_title.setText("延期证书");
        btn_cert_update = (Button) findViewById(R.id.btn_cert_update);

        //用户信息
        commonName = Values.userName;
        // Copied at creation. The PIN callback reads these fields later, so a change to Values
        // after this point is seen only when the screen is created again. The ID card goes into
        // the request as the unit name.
        unitName = Values.idCard;

        //获取证书信息
        signCert = FileUtil.sharePreferencesReadData(UpdateCertInfoActivity.this, "signCert");
        // Begin and end times are shown as stored text. The renewal writes them in the yyyy-MM-dd
        // HH:mm:ss pattern that the expiry check below parses.
        tv_begintime.setText(FileUtil.sharePreferencesReadData(UpdateCertInfoActivity.this, "beginTime"));
        tv_endtime.setText(FileUtil.sharePreferencesReadData(UpdateCertInfoActivity.this, "afterTime"));

        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This pattern must match the stored afterTime text, which a renewal writes with the same
        // pattern; a mismatch makes parse throw.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        passContent = FileUtil.sharePreferencesReadData(UpdateCertInfoActivity.this, "password");
        Date nowTime = new Date(System.currentTimeMillis());
        log("Date获取当前日期时间" + df.format(nowTime));
        // Default used when parsing fails. It is created after nowTime, so it is never earlier,
        // and an unparseable stored end time therefore leaves the status as normal.
        Date afterTime = new Date();
        try {
            afterTime = df.parse(FileUtil.sharePreferencesReadData(UpdateCertInfoActivity.this, "afterTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The comparison is strict, so an end time equal to now, to the millisecond, still counts
        // as valid. An end time one second in the past puts afterTime 1000 ms below nowTime, which
        // shows the expired tip and the red label.
        if (afterTime.getTime() < nowTime.getTime()) {
            createTipsDialog("证书过期，请更新");
            cert_status.setText("待更新");
            cert_status.setTextColor(getResources().getColor(R.color.red));
        } else {
            cert_status.setText("正常");
            cert_status.setTextColor(getResources().getColor(R.color.lightseagreen));
        }
        btn_cert_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick already runs on the UI thread, so runOnUiThread executes the body at
                // once instead of posting it.
                UpdateCertInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new dialog is built on every click and kept in the field so the yes
                        // and no listeners can dismiss it.
                        choiceDialog = new ChoiceDialog(UpdateCertInfoActivity.this, R.style.MyDialog);
                        choiceDialog.setTitle("提 示");
                        choiceDialog.setMessage("是否确认延长证书有效期");
                        choiceDialog.setYesOnclickListener("确定", new ChoiceDialog.onYesOnclickListener() {
                            @Override
                            public void onYesOnclick() {
                                // Closed first, so the PIN dialog, when shown, is the only dialog
                                // left on screen.
                                choiceDialog.dismiss();
                                try {
                                    // When the inherited ifMobilePhoneShield flag is false,
                                    // confirming only closes the dialog and nothing else happens.
                                    if (ifMobilePhoneShield) {
                                        // Declared final so the anonymous listener can capture and
                                        // dismiss it.
                                        final PayPassDialog dialog = new PayPassDialog(UpdateCertInfoActivity.this);
                                        dialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
                                            @Override
                                            public void onPassFinish(String passContent) {
                                                // Dismissed before the PIN check, so a wrong PIN
                                                // leaves only the tip on screen.
                                                dialog.dismiss();
                                                // A PIN whose digest does not equal Values.pin stops here,
                                                // and no request is sent.
                                                if (!Values.pin.equals(FileUtil.pinDigest(passContent, Values.pin))) {
                                                    createTipsDialog("请输入正确的手机pin码");
                                                } else {

                                                    // Opens only after the PIN matches. It is kept in
                                                    // the inherited mWeiboDialog field so the later
                                                    // callbacks, running on other threads, can close it.
                                                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(UpdateCertInfoActivity.this, "证书延期中，请勿关闭程序...");
                                                    // The request subject combines the user's name and
                                                    // ID card with fixed country, province, city and
                                                    // organization values; only the two user fields vary
                                                    // per user.
                                                    User user = new User();
                                                    user.setUnitName(unitName);
                                                    user.setUserName(commonName);
                                                    user.setCountryName("CN");
                                                    user.setUserOrg("cocryptoSM2");
                                                    user.setProvince("SD");
                                                    user.setCity("zaozhuang");
                                                    try {
                                                        // Returns JSON text whose code decides whether
                                                        // p10Value is read. A parse error or a missing key
                                                        // throws, and the outer catch only prints it.
                                                        String encodeReqInfo = service.ZAYK_EncodeReqInfo(user, passContent);
                                                        Log.e("P10信息", encodeReqInfo);
                                                        JSONObject encodeReqInfoJson = new JSONObject(encodeReqInfo);
                                                        int code = encodeReqInfoJson.getInt("code");
                                                        // Only code 200 continues to the renewal request;
                                                        // any other code closes the loading dialog with a tip.
                                                        if (code == 200) {
                                                            p10Value = encodeReqInfoJson.getString("p10Value");
                                                            Values.p10Value = p10Value;

                                                            // Form fields are the application code and password
                                                            // from Values, the current certificate read in
                                                            // onCreate, and the new request.
                                                            FormBody.Builder builder = new FormBody.Builder();
                                                            //添加参数
                                                            builder.add("application_code", Values.application_code);
                                                            builder.add("password", Values.password);
                                                            builder.add("sign_cert", signCert);
                                                            builder.add("req", p10Value);

                                                            // Posted to mobileIp plus qf/update; the binding
                                                            // request later uses ip instead.
                                                            Request request = new Request.Builder()
                                                                    .url(mobileIp + updateUrl)
                                                                    .post(builder.build())
                                                                    .build();
                                                            // enqueue returns at once. OkHttp calls onFailure or
                                                            // onResponse later on one of its worker threads, not
                                                            // on the UI thread.
                                                            okHttpClient.newCall(request).enqueue(new Callback() {
                                                                @Override
                                                                public void onFailure(Call call, IOException e) {
                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                    createTipsDialog("网络错误");
                                                                }

                                                                @Override
                                                                public void onResponse(Call call, Response response) throws IOException {
                                                                    // string() reads the whole body at once and can be
                                                                    // called only once per response.
                                                                    final String resp = response.body().string();
                                                                    log(resp);
                                                                    try {
                                                                        JSONObject jsonObject = new JSONObject(resp);
                                                                        int status = jsonObject.getInt("status");
                                                                        String info = jsonObject.getString("info");
                                                                        // Success needs both status 1 and this exact info
                                                                        // text. Any other response skips the import and
                                                                        // closes the loading dialog with a tip.
                                                                        if (status == 1 && info.equals("下证成功")) {
                                                                            // data arrives as nested JSON text holding signCert,
                                                                            // encCert and encPrivateKey. A missing key throws
                                                                            // and lands in the JSONException catch below.
                                                                            String data = jsonObject.getString("data");
                                                                            JSONObject dataJson = new JSONObject(data);
                                                                            // This local shadows the static signCert, so every
                                                                            // later use in this reply gets the new certificate:
                                                                            // the import, the parse and both preference writes.
                                                                            String signCert = dataJson.getString("signCert");
                                                                            String encCert = dataJson.getString("encCert");
                                                                            encPrivateKey = dataJson.getString("encPrivateKey");
                                                                            // The new certificate is saved before the import or
                                                                            // the binding has succeeded; the bind reply writes
                                                                            // it again on code 0.
                                                                            FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "signCert", signCert);
                                                                            // Import, parse and binding run on a new thread, so
                                                                            // onResponse returns as soon as the thread starts.
                                                                            // The thread reads encPrivateKey through the static
                                                                            // field.
                                                                            new Thread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // 去掉私钥数据前12字节，只保留388字节
                                                                                    byte[] temp = new byte[388];
                                                                                    byte[] encode2Byte = Base64.decode(encPrivateKey, Base64.NO_WRAP);
                                                                                    // Needs at least 12 + 388 = 400 decoded bytes. A
                                                                                    // shorter blob throws
                                                                                    // ArrayIndexOutOfBoundsException before the try below,
                                                                                    // so nothing here catches it. Any bytes
                                                                                    // after offset 400 are dropped.
                                                                                    System.arraycopy(encode2Byte, 12, temp, 0, 388);
                                                                                    // With 400 decoded bytes, bytes 12 to 399 are kept.
                                                                                    // Those 388 bytes re-encode with NO_WRAP to 520
                                                                                    // characters on one line, 130 groups of 4.
                                                                                    encPrivateKey = Base64.encodeToString(temp, Base64.NO_WRAP);
                                                                                    try {
                                                                                        // Imports under the current user name with the new
                                                                                        // signing certificate, the encryption certificate,
                                                                                        // the trimmed key and the PIN just typed. The reply
                                                                                        // is JSON with code and msg.
                                                                                        String importCert = service.ZAYK_ImportCert(Values.userName, signCert, encCert, encPrivateKey, passContent);
                                                                                        Log.e("证书导入结果", importCert);
                                                                                        JSONObject importCertJson = new JSONObject(importCert);
                                                                                        int importCode = importCertJson.getInt("code");
                                                                                        // msg is an inherited field. It is shown if the
                                                                                        // import fails and is overwritten by the binding
                                                                                        // reply.
                                                                                        msg = importCertJson.getString("msg");
                                                                                        // Both the exact success text and code 200 are
                                                                                        // required. Anything else closes the loading dialog
                                                                                        // and shows msg.
                                                                                        if (msg.equals("证书导入成功") && importCode == 200) {

                                                                                            // Decodes the Base64 text of the new certificate so
                                                                                            // the service can read its dates, DNs and serial.
                                                                                            byte[] signCertByte0 = Base64.decode(signCert.getBytes(), Base64.DEFAULT);
                                                                                            UserInfoType certInfo = service.ZAYK_ParseCert(signCertByte0);
                                                                                            // Any exception while reading or storing the parsed
                                                                                            // fields is only printed; the binding request below
                                                                                            // still runs.
                                                                                            try {
                                                                                                // 获取证书的属性，更新证书展示页面
                                                                                                log(certInfo.getNotBefore() + "");//证书开始时间
                                                                                                log(certInfo.getNotAfter() + "");//证书过期时间
                                                                                                log(certInfo.getSubjectDN());//持有者信息
                                                                                                log(certInfo.getSigAlgOID());//签名算法
                                                                                                log(certInfo.getSerialNumber());//证书序列号
                                                                                                log(certInfo.getIssuerDN());//颁发者信息
                                                                                                DN = certInfo.getSubjectDN();
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "dn", DN);

                                                                                                // Same pattern as the parser in onCreate, so the
                                                                                                // afterTime written here is what the next expiry
                                                                                                // check reads.
                                                                                                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                                                Date afterTime = certInfo.getNotAfter();
                                                                                                Date ber = certInfo.getNotBefore();
                                                                                                String format2 = sDateFormat.format(afterTime);
                                                                                                String beginTime = sDateFormat.format(ber);
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "beginTime", beginTime);
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "afterTime", format2);
                                                                                                // The serial stored here is also sent as
                                                                                                // keyCertSerial in the binding request.
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "serialNumber", certInfo.getSerialNumber());

                                                                                                //截取证书字符串
                                                                                                String[] split = DN.split(",");
                                                                                                // sub_split has one slot per part. Any position the
                                                                                                // loop does not fill stays null and is written to
                                                                                                // preferences as null.
                                                                                                int length = split.length;
                                                                                                String[] sub_split = new String[length];
                                                                                                // Each of the first six positions keeps its value
                                                                                                // only when it contains the expected key: 0 C=, 1
                                                                                                // ST=, 2 L=, 3 O=, 4 OU=, 5 CN=. The cut drops 2 or
                                                                                                // 3 characters from the start of the part. For
                                                                                                // C=CN,ST=SD,L=X,O=Y,OU=Z,CN=W this gives CN, SD, X,
                                                                                                // Y, Z, W.
                                                                                                for (int i = 0; i < length; i++) {
                                                                                                    if (i == 5 && split[i].indexOf("CN=") >= 0) {
                                                                                                        sub_split[i] = split[i].substring(3);
                                                                                                    } else if (i == 4 && split[i].indexOf("OU=") >= 0) {
                                                                                                        sub_split[i] = split[i].substring(3);
                                                                                                    } else if (i == 3 && split[i].indexOf("O=") >= 0) {
                                                                                                        sub_split[i] = split[i].substring(2);
                                                                                                    } else if (i == 2 && split[i].indexOf("L=") >= 0) {
                                                                                                        sub_split[i] = split[i].substring(2);
                                                                                                    } else if (i == 1 && split[i].indexOf("ST=") >= 0) {
                                                                                                        sub_split[i] = split[i].substring(3);
                                                                                                    } else if (i == 0 && split[i].indexOf("C=") >= 0) {
                                                                                                        sub_split[i] = split[i].substring(2);
                                                                                                    }
                                                                                                }
                                                                                                // Reads positions 0 to 5 directly. A DN with fewer
                                                                                                // than six parts throws here, the catch below prints
                                                                                                // it, and the remaining writes, issuercn included,
                                                                                                // are skipped.
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "C", sub_split[0]);
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "ST", sub_split[1]);
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "L", sub_split[2]);
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "O", sub_split[3]);
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "ou", sub_split[4]);
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "cn", sub_split[5]);

                                                                                                // The issuer DN goes through the same positional
                                                                                                // split, but only position 5, the CN, is kept.
                                                                                                String issuer = certInfo.getIssuerDN();
                                                                                                String[] split1 = issuer.split(",");
                                                                                                int length1 = split1.length;
                                                                                                String[] sub_split1 = new String[length1];
                                                                                                for (int i = 0; i < length1; i++) {
                                                                                                    if (i == 5 && split1[i].indexOf("CN=") >= 0) {
                                                                                                        sub_split1[i] = split1[i].substring(3);
                                                                                                    } else if (i == 4 && split1[i].indexOf("OU=") >= 0) {
                                                                                                        sub_split1[i] = split1[i].substring(3);
                                                                                                    } else if (i == 3 && split1[i].indexOf("O=") >= 0) {
                                                                                                        sub_split1[i] = split1[i].substring(2);
                                                                                                    } else if (i == 2 && split1[i].indexOf("L=") >= 0) {
                                                                                                        sub_split1[i] = split1[i].substring(2);
                                                                                                    } else if (i == 1 && split1[i].indexOf("ST=") >= 0) {
                                                                                                        sub_split1[i] = split1[i].substring(3);
                                                                                                    } else if (i == 0 && split1[i].indexOf("C=") >= 0) {
                                                                                                        sub_split1[i] = split1[i].substring(2);
                                                                                                    }
                                                                                                }
                                                                                                // Needs at least six issuer parts, or the exception
                                                                                                // is caught below and this write is skipped.
                                                                                                FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "issuercn", sub_split1[5]);
                                                                                            } catch (Exception e) {
                                                                                                e.printStackTrace();
                                                                                            }
                                                                                            // ====================证书绑定====================
                                                                                            certBindJson = "{\n" +
                                                                                                    "  \"seals\": \"\",\n" +
                                                                                                    "  \"userId\": " + Values.userID + ",\n" +

                                                                                                    "  \"keyCertSerial\": \"" + certInfo.getSerialNumber() + "\"\n" +
                                                                                                    "}\n";
                                                                                            // The body is the JSON text built just above: an
                                                                                            // empty seals value, userId inserted without quotes,
                                                                                            // and the new serial as keyCertSerial. mediaType,
                                                                                            // certBindJson and certChangeBindUrl are inherited.
                                                                                            RequestBody CertBindBody = RequestBody.create(mediaType, certBindJson);
                                                                                            // Sent to ip plus certChangeBindUrl with a JSON
                                                                                            // content type, a different base address field from
                                                                                            // the one the renewal call uses.
                                                                                            Request certBindRequest = new Request.Builder()
                                                                                                    .url(ip + certChangeBindUrl)
                                                                                                    .post(CertBindBody)
                                                                                                    .addHeader("content-type", "application/json")
                                                                                                    .build();
                                                                                            okHttpClient.newCall(certBindRequest).enqueue(new Callback() {
                                                                                                @Override
                                                                                                public void onFailure(Call call, IOException e) {
                                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                    createTipsDialog("网络错误");
                                                                                                }

                                                                                                @Override
                                                                                                public void onResponse(Call call, Response response) throws IOException {
                                                                                                    String certBindJsonResp = response.body().string();
                                                                                                    // Closed before parsing, so any reply here, success
                                                                                                    // or not, ends the loading dialog.
                                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                    try {
                                                                                                        JSONObject certBindRespJson = new JSONObject(certBindJsonResp);
                                                                                                        int code = certBindRespJson.getInt("code");
                                                                                                        msg = certBindRespJson.getString("msg");
                                                                                                        // This request signals success with code 0, unlike
                                                                                                        // the code 200 and status 1 checks earlier in the
                                                                                                        // chain.
                                                                                                        if (code == 0) {
                                                                                                            // Writes the new certificate again, the same value
                                                                                                            // saved when the renewal reply arrived.
                                                                                                            FileUtil.sharePreferencesWriteData(UpdateCertInfoActivity.this, "signCert", signCert);
                                                                                                            // Values.keyCertSerial changes only after a
                                                                                                            // successful binding.
                                                                                                            Values.keyCertSerial = certInfo.getSerialNumber();
                                                                                                            // This screen is not finished, so it stays below the
                                                                                                            // result screen in the back stack.
                                                                                                            Intent intent = new Intent(UpdateCertInfoActivity.this, UpdateResultActivity.class);
                                                                                                            startActivity(intent);
                                                                                                        } else {
                                                                                                            createTipsDialog(msg);
                                                                                                        }
                                                                                                    } catch (JSONException e) {
                                                                                                        e.printStackTrace();
                                                                                                        // A binding reply that cannot be read as JSON with
                                                                                                        // code and msg shows a generic fault tip.
                                                                                                        createTipsDialog("故障");
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                                        } else {
                                                                                            // If the import is refused, the loading dialog
                                                                                            // closes and the import reply's msg is shown.
                                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                            createTipsDialog(msg);
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                        // Exceptions from decoding, import or the binding
                                                                                        // setup are only printed.
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }
                                                                            }).start();
                                                                        } else {
                                                                            // Any reply other than status 1 with the exact
                                                                            // success text ends the chain here, before anything
                                                                            // is saved.
                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                            createTipsDialog("下证失败，请重试");
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        // A reply that is not JSON, or lacks status, info or
                                                                        // data, closes the loading dialog and shows a
                                                                        // service-fault tip.
                                                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                        createTipsDialog("服务出现故障，请联系管理员");
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // A request-encoding code other than 200 stops here,
                                                            // before any network call.
                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                            createTipsDialog("证书初始化失败，请重新登录软件");
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            // Closing the pad or choosing forget only dismisses
                                            // the PIN dialog; no request is built.
                                            @Override
                                            public void onPayClose() {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onPayForget() {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Cancel only dismisses the confirm dialog.
                        choiceDialog.setNoOnclickListener("取消", new ChoiceDialog.onNoOnclickListener() {
                            @Override
                            public void onNoClick() {
                                //点击取消按钮事件
                                choiceDialog.dismiss();
                            }
                        });
                        // Shown after both listeners are set, so both buttons work from the first
                        // display.
                        choiceDialog.show();
                    }
                });
            }
        });

    }
}
