/*
 * Runs the certificate application behind the register button. After the user confirms, it posts
 * the user's name and ID number to the register endpoint, then saves the returned register_id and
 * the parts of the returned DN. When ifMobilePhoneShield is set, a PIN prompt follows; the PIN
 * builds a P10 request through service.ZAYK_EncodeReqInfo, which is posted with the register_id to
 * fetch certificates. The certificates and a trimmed private key are imported with that same PIN,
 * and details parsed from the signing certificate are saved before RegisterResultActivity opens.
 * Static fields carry values between the nested callbacks and threads, and most failure branches
 * close the loading dialog and show a tip.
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

public class RegisterCertActivity extends BaseActivity {
    /*
     * 完善证书信息
     */
    TextView text_title;
    Button btn_register;
    ImageView button_backward;
    /**
     * Subject DN of the issued signing certificate. It is set from the parsed certificate and
     * saved under the "dn" preference key before the subject parts are split out.
     */
    String DN = "";
    /**
     * Relative endpoint paths. Each is appended to mobileIp with no separator added here, so the
     * two strings must join into a full URL.
     */
    String registerUrl = "ca_service.php?act=register";
    String getCertUrl = "ca_service.php?act=get_register_certificate";
    String certBindJson = "";
    String certBindUrl = "mobile/cert/bind";
    /**
     * Static, like the fields below, so the value outlives this activity instance and is visible
     * to every nested callback and worker thread. It is written only after a successful P10
     * encode, together with Values.p10Value.
     */
    static String p10Value = "";
    private ChoiceDialog myDialog;
    /**
     * Filled from the register response and sent back with the P10 request, so the issuance
     * request can only run after the register step has succeeded.
     */
    static String register_id;
    /**
     * Starts as Values.userName in onCreate and is replaced by the text after CN= when the first
     * part of the register response DN carries that tag.
     */
    static String commonName;
    /**
     * The ID number. It is posted as ou and, read as hex digit pairs, also goes into the oid
     * field.
     */
    static String ou;
    /**
     * First holds the Base64 private key from the issuance response. It is then overwritten with
     * the Base64 of a 388-byte slice of that key before the import reads it.
     */
    static String encPrivateKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_cert_info);
        // Both values are copied once, when the activity is created. A later change to
        // Values.userName or Values.idCard does not reach the form posted from this screen.
        commonName = Values.userName;
        ou = Values.idCard;

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("完善证书信息");
        btn_register = (Button) findViewById(R.id.btn_register);
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The register button first asks for confirmation. Only the yes branch starts the network
        // flow, and no just dismisses the dialog.
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog = new ChoiceDialog(RegisterCertActivity.this, R.style.MyDialog);
                myDialog.setTitle("提 示");
                myDialog.setMessage("是否确认办理证书");
                myDialog.setYesOnclickListener("确定", new ChoiceDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        myDialog.dismiss();
                        // The loading dialog stays up across both requests, the PIN prompt and the
                        // import. Most failure branches close it before showing their own tip.
                        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(RegisterCertActivity.this, "证书办理中，请勿终端操作...");
                        // Builds the register request on a new thread. enqueue returns at once,
                        // and the response or failure is delivered on an OkHttp worker thread, not
                        // on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                                // Register form: account fields from Values, the name and ID
                                // number as cn and ou, and fixed cert_type, region_id and id_type
                                // codes.
                                formBodyBuilder.add("application_code", Values.application_code);
                                formBodyBuilder.add("password", Values.password);
                                formBodyBuilder.add("cn", commonName);
                                formBodyBuilder.add("ou", ou);
                                formBodyBuilder.add("cert_type", "2");
                                formBodyBuilder.add("region_id", "2459");
                                formBodyBuilder.add("id_type", "1");
                                // The oid value is a fixed prefix followed by the NO_WRAP Base64
                                // of ou decoded as hex pairs. For example, an ou of "12AB" becomes
                                // the bytes 0x12 0xAB before encoding. ou must be non-empty here,
                                // because StringtoBytes returns null for null or empty input.
                                formBodyBuilder.add("oid", "1.2.156.112571.6=1@0001SF1" + Base64.encodeToString(RegisterResultActivity.StringtoBytes(ou), Base64.NO_WRAP));
                                RequestBody requestBodyPost = formBodyBuilder.build();
                                Request requestPost = new Request.Builder()
                                        .url(mobileIp + registerUrl)
                                        .post(requestBodyPost)
                                        .build();
                                okHttpClient.newCall(requestPost).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // Transport failure on the register call, such as no
                                        // connection or a timeout. No server answer is read, so
                                        // only the network-error tip is shown.
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        createTipsDialog("网络错误");
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The body is read once as a string. Success needs status
                                        // 1 and exactly this info text; any other value falls
                                        // through to the submit-failed tip, and malformed JSON or
                                        // a missing key lands in the catch at the end.
                                        String registerResponseData = response.body().string();
                                        try {
                                            JSONObject jsonObject = new JSONObject(registerResponseData);
                                            int registerStatus = jsonObject.getInt("status");
                                            String registerInfo = jsonObject.getString("info");
                                            if (registerStatus == 1 && registerInfo.equals("信息提交成功")) {
                                                String registrtData = jsonObject.getString("data");
                                                JSONObject jsonObject2 = new JSONObject(registrtData);
                                                register_id = jsonObject2.getString("register_id");
                                                String DNJson = jsonObject2.getString("dn");
                                                // Splits the server DN on commas and cuts each
                                                // part's tag by a fixed length. CN= is taken only
                                                // from the first part, OU= from any position, then
                                                // L=, S= and C= are tried in order, and a part
                                                // matching none of these stays null. For example,
                                                // "CN=A,OU=B,L=X,S=Y,C=CN" gives [A, B, X, Y, CN],
                                                // and A also replaces commonName.
                                                String[] DNStrs = DNJson.split(",");
                                                int dnLength = DNStrs.length;
                                                String[] strs = new String[dnLength];
                                                for (int i = 0; i < dnLength; i++) {
                                                    if (i == 0 && DNStrs[i].indexOf("CN=") >= 0) {
                                                        commonName = DNStrs[i].substring(3);
                                                        strs[i] = commonName;
                                                    } else if (i == 1 && DNStrs[i].indexOf("OU=") >= 0) {
                                                        strs[i] = DNStrs[i].substring(3);
                                                    } else if (i != 1 && DNStrs[i].indexOf("OU=") >= 0) {
                                                        strs[i] = DNStrs[i].substring(3);
                                                    } else if (DNStrs[i].indexOf("L=") >= 0) {
                                                        strs[i] = DNStrs[i].substring(2);
                                                    } else if (DNStrs[i].indexOf("S=") >= 0) {
                                                        strs[i] = DNStrs[i].substring(2);
                                                    } else if (DNStrs[i].indexOf("C=") >= 0) {
                                                        strs[i] = DNStrs[i].substring(2);
                                                    }
                                                }
                                                // cn and ou are read from positions 0 and 1, while
                                                // city, province and country are read from the last
                                                // three positions. For example, seven parts give
                                                // index 2, so the code reads strs[4], strs[5] and
                                                // strs[6]. With fewer than five parts the index goes
                                                // past the array end, and the exception reaches the
                                                // outer catch as a service fault.
                                                int index = 0;
                                                if (strs.length > 5) {
                                                    index = strs.length - 5;
                                                }
                                                FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "cn", strs[0]);
                                                FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "ou", strs[1]);
                                                FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "city", strs[2 + index]);
                                                FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "province", strs[3 + index]);
                                                FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "country", strs[4 + index]);
                                                // The P10 subject is built from the values just
                                                // written, read back from preferences, plus a fixed
                                                // country code and a fixed organisation string.
                                                User user = new User();
                                                user.setUnitName(FileUtil.sharePreferencesReadData(RegisterCertActivity.this, "ou"));
                                                user.setUserName(FileUtil.sharePreferencesReadData(RegisterCertActivity.this, "cn"));
                                                user.setCountryName("CN");
                                                user.setUserOrg("cocryptoSM2");
                                                user.setProvince(FileUtil.sharePreferencesReadData(RegisterCertActivity.this, "province"));
                                                user.setCity(FileUtil.sharePreferencesReadData(RegisterCertActivity.this, "city"));
                                                // Without this flag the flow stops here with the
                                                // initialisation-failed tip. With it, the PIN dialog
                                                // is created through runOnUiThread, because this
                                                // callback runs on an OkHttp thread.
                                                if (ifMobilePhoneShield) {
                                                    RegisterCertActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            //自定义输入框。
                                                            final PayPassDialog dialog = new PayPassDialog(RegisterCertActivity.this);
                                                            dialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
                                                                //输入框回调
                                                                @Override
                                                                public void onPassFinish(String passContent) {
                                                                    //回调密码
                                                                    dialog.dismiss();
                                                                    // Continues only when FileUtil.pinDigest, given the
                                                                    // entered digits and the stored Values.pin, returns
                                                                    // a string equal to Values.pin. Otherwise the
                                                                    // loading dialog closes and the wrong-PIN tip shows.
                                                                    if (Values.pin.equals(FileUtil.pinDigest(passContent, Values.pin))) {
                                                                        try {
                                                                            // The entered PIN goes to the request encoder, whose
                                                                            // JSON result needs code 200 and a p10Value. Any
                                                                            // other code leads to the log-in-again tip, and an
                                                                            // exception thrown in this block is only printed.
                                                                            String p10Str = service.ZAYK_EncodeReqInfo(user, passContent);
                                                                            Log.e("P10信息", p10Str);
                                                                            JSONObject jsonObject1 = new JSONObject(p10Str);
                                                                            int code = jsonObject1.getInt("code");
                                                                            if (code == 200) {
                                                                                // Values.pin is stored under the "password" key only
                                                                                // after the P10 request was encoded successfully.
                                                                                FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "password", Values.pin);
                                                                                String p10Value = jsonObject1.getString("p10Value");
                                                                                // The local p10Value is copied into both the static
                                                                                // field and Values.p10Value. It is then posted as
                                                                                // req, together with the register_id from the first
                                                                                // response.
                                                                                RegisterCertActivity.p10Value = p10Value;
                                                                                Values.p10Value = p10Value;
                                                                                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                                                                                formBodyBuilder.add("password", Values.password);
                                                                                formBodyBuilder.add("register_id", register_id);
                                                                                formBodyBuilder.add("req", p10Value);
                                                                                RequestBody requestBody = formBodyBuilder.build();
                                                                                Request requestGetCert = new Request.Builder()
                                                                                        .url(mobileIp + getCertUrl)
                                                                                        .post(requestBody)
                                                                                        .build();
                                                                                // The issuance call is asynchronous like the first
                                                                                // one. Its failure path closes the dialog and shows
                                                                                // the network tip.
                                                                                okHttpClient.newCall(requestGetCert).enqueue(new Callback() {
                                                                                    @Override
                                                                                    public void onFailure(Call call, IOException e) {
                                                                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                        createTipsDialog("网络错误");
                                                                                    }

                                                                                    @Override
                                                                                    public void onResponse(Call call, Response response) throws IOException {
                                                                                        // Issuance succeeds only on status 1 with this exact
                                                                                        // info text. The data object must carry signCert,
                                                                                        // encCert and encPrivateKey; a missing key or bad
                                                                                        // JSON shows the service-fault tip.
                                                                                        String getCertResponseJson = response.body().string();
                                                                                        log(getCertResponseJson);
                                                                                        try {
                                                                                            JSONObject jsonObject2 = new JSONObject(getCertResponseJson);
                                                                                            int status = jsonObject2.getInt("status");
                                                                                            String info = jsonObject2.getString("info");
                                                                                            if (status == 1 && info.equals("下证成功")) {
                                                                                                String data = jsonObject2.getString("data");
                                                                                                JSONObject jsonObject1 = new JSONObject(data);
                                                                                                String signCert = jsonObject1.getString("signCert");
                                                                                                String encCert = jsonObject1.getString("encCert");
                                                                                                encPrivateKey = jsonObject1.getString("encPrivateKey");
                                                                                                // Import and parsing run on another new thread.
                                                                                                // signCert, encCert and passContent are captured
                                                                                                // from the enclosing scopes, while encPrivateKey is
                                                                                                // passed through the static field.
                                                                                                new Thread(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        // Keeps the 388 bytes that start at offset 12 of the
                                                                                                        // decoded key and re-encodes them without line
                                                                                                        // wraps. A decoded key shorter than 400 bytes makes
                                                                                                        // arraycopy throw, and the catch at the end of this
                                                                                                        // thread reports that as a fault.
                                                                                                        byte[] encPrivateKeyArr = Base64.decode(encPrivateKey, Base64.NO_WRAP);
                                                                                                        byte[] privateKeyByte = new byte[388];
                                                                                                        System.arraycopy(encPrivateKeyArr, 12, privateKeyByte, 0, 388);
                                                                                                        encPrivateKey = Base64.encodeToString(privateKeyByte, Base64.NO_WRAP);
                                                                                                        try {
                                                                                                            // The import uses Values.userName rather than the CN
                                                                                                            // from the DN, plus the PIN entered for the P10
                                                                                                            // request. Success needs code 200 and this exact
                                                                                                            // message, which is also stored in msg.
                                                                                                            String importCert = service.ZAYK_ImportCert(Values.userName, signCert, encCert, encPrivateKey, passContent);
                                                                                                            Log.e("证书导入结果", importCert);
                                                                                                            JSONObject jsonObject = new JSONObject(importCert);
                                                                                                            int code = jsonObject.getInt("code");
                                                                                                            msg = jsonObject.getString("msg");
                                                                                                            if (msg.equals("证书导入成功") && code == 200) {
                                                                                                                // signCert is Base64 text. It is decoded with
                                                                                                                // DEFAULT flags, which tolerate line breaks, and
                                                                                                                // then parsed for its subject, issuer, validity
                                                                                                                // dates and serial number.
                                                                                                                byte[] b = Base64.decode(signCert.getBytes(), Base64.DEFAULT);
                                                                                                                UserInfoType userInfoType = service.ZAYK_ParseCert(b);
                                                                                                                log("" + userInfoType.getNotBefore());
                                                                                                                log("" + userInfoType.getNotAfter());
                                                                                                                log(userInfoType.getSubjectDN());
                                                                                                                log(userInfoType.getSigAlgOID());
                                                                                                                log(userInfoType.getSerialNumber());
                                                                                                                log(userInfoType.getIssuerDN());
                                                                                                                DN = userInfoType.getSubjectDN();
                                                                                                                FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "dn", DN);
                                                                                                                // The validity dates are saved as yyyy-MM-dd
                                                                                                                // HH:mm:ss strings. SimpleDateFormat formats them in
                                                                                                                // the device's default time zone.
                                                                                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                                                                Date notAfter = userInfoType.getNotAfter();
                                                                                                                Date notBefore = userInfoType.getNotBefore();
                                                                                                                String notAfterStr = simpleDateFormat.format(notAfter);
                                                                                                                String notBeforeStr = simpleDateFormat.format(notBefore);
                                                                                                                FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "beginTime", notBeforeStr);
                                                                                                                FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "afterTime", notAfterStr);
                                                                                                                FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "serialNumber", userInfoType.getSerialNumber());
                                                                                                                try {
                                                                                                                    // The subject DN is read by position and is expected
                                                                                                                    // in the order C, ST, L, O, OU, CN; a part whose tag
                                                                                                                    // does not fit its position stays null. For example,
                                                                                                                    // "C=CN,ST=P,L=X,O=G,OU=B,CN=A" gives [CN, P, X, G,
                                                                                                                    // B, A]. Fewer than six parts throws, and the catch
                                                                                                                    // below shows the fault tip.
                                                                                                                    String[] DNStr_1 = DN.split(",");
                                                                                                                    int dnLength = DNStr_1.length;
                                                                                                                    String[] strs_dn_1 = new String[dnLength];
                                                                                                                    for (int i = 0; i < dnLength; i++) {
                                                                                                                        if (i == 5 && DNStr_1[i].indexOf("CN=") >= 0) {
                                                                                                                            strs_dn_1[i] = DNStr_1[i].substring(3);
                                                                                                                        } else if (i == 4 && DNStr_1[i].indexOf("OU=") >= 0) {
                                                                                                                            strs_dn_1[i] = DNStr_1[i].substring(3);
                                                                                                                        } else if (i == 3 && DNStr_1[i].indexOf("O=") >= 0) {
                                                                                                                            strs_dn_1[i] = DNStr_1[i].substring(2);
                                                                                                                        } else if (i == 2 && DNStr_1[i].indexOf("L=") >= 0) {
                                                                                                                            strs_dn_1[i] = DNStr_1[i].substring(2);
                                                                                                                        } else if (i == 1 && DNStr_1[i].indexOf("ST=") >= 0) {
                                                                                                                            strs_dn_1[i] = DNStr_1[i].substring(3);
                                                                                                                        } else if (i == 0 && DNStr_1[i].indexOf("C=") >= 0) {
                                                                                                                            strs_dn_1[i] = DNStr_1[i].substring(2);
                                                                                                                        }
                                                                                                                    }
                                                                                                                    FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "C", strs_dn_1[0]);
                                                                                                                    FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "ST", strs_dn_1[1]);
                                                                                                                    FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "L", strs_dn_1[2]);
                                                                                                                    FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "O", strs_dn_1[3]);
                                                                                                                    // These writes replace the ou and cn values saved
                                                                                                                    // from the register response with the values from
                                                                                                                    // the issued certificate.
                                                                                                                    FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "ou", strs_dn_1[4]);
                                                                                                                    FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "cn", strs_dn_1[5]);
                                                                                                                    String issuerDN = userInfoType.getIssuerDN();
                                                                                                                    // The issuer DN is split the same way and goes
                                                                                                                    // through the same positional rules into its own
                                                                                                                    // array.
                                                                                                                    String[] IssuerDN = issuerDN.split(",");
                                                                                                                    int issuerdnLength = IssuerDN.length;
                                                                                                                    String[] strs_IssuerDN = new String[issuerdnLength];
                                                                                                                    for (int i = 0; i < issuerdnLength; i++) {
                                                                                                                        if (i == 5 && IssuerDN[i].indexOf("CN=") >= 0) {
                                                                                                                            strs_IssuerDN[i] = IssuerDN[i].substring(3);
                                                                                                                        } else if (i == 4 && IssuerDN[i].indexOf("OU=") >= 0) {
                                                                                                                            strs_IssuerDN[i] = IssuerDN[i].substring(3);
                                                                                                                        } else if (i == 3 && IssuerDN[i].indexOf("O=") >= 0) {
                                                                                                                            strs_IssuerDN[i] = IssuerDN[i].substring(2);
                                                                                                                        } else if (i == 2 && IssuerDN[i].indexOf("L=") >= 0) {
                                                                                                                            strs_IssuerDN[i] = IssuerDN[i].substring(2);
                                                                                                                        } else if (i == 1 && IssuerDN[i].indexOf("ST=") >= 0) {
                                                                                                                            strs_IssuerDN[i] = IssuerDN[i].substring(3);
                                                                                                                        } else if (i == 0 && IssuerDN[i].indexOf("C=") >= 0) {
                                                                                                                            strs_IssuerDN[i] = IssuerDN[i].substring(2);
                                                                                                                        }
                                                                                                                    }
                                                                                                                    // signCert is saved last, and only then is
                                                                                                                    // RegisterResultActivity started. Any exception
                                                                                                                    // earlier in this block skips both and shows the
                                                                                                                    // fault tip instead.
                                                                                                                    FileUtil.sharePreferencesWriteData(RegisterCertActivity.this, "signCert", signCert);
                                                                                                                    Intent intent = new Intent(RegisterCertActivity.this, RegisterResultActivity.class);
                                                                                                                    startActivity(intent);
                                                                                                                } catch (Exception e) {
                                                                                                                    e.printStackTrace();
                                                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                                    createTipsDialog("故障");
                                                                                                                }

                                                                                                            } else {
                                                                                                                // Reached when the import result has a code other
                                                                                                                // than 200 or a different message.
                                                                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                                createTipsDialog("保存证书失败");
                                                                                                            }
                                                                                                        } catch (Exception e) {
                                                                                                            e.printStackTrace();
                                                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                            createTipsDialog("故障");
                                                                                                        }
                                                                                                    }
                                                                                                }).start();
                                                                                            } else {
                                                                                                // Any status or info other than the success pair
                                                                                                // means no certificates were issued.
                                                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                createTipsDialog("下证失败，请重试");
                                                                                            }
                                                                                        } catch (JSONException e) {
                                                                                            e.printStackTrace();
                                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                            createTipsDialog("服务出现故障，请联系管理员");
                                                                                        }
                                                                                    }
                                                                                });
                                                                            } else {//p10未成功，重新登录
                                                                                // The encoder answered but not with code 200, so no
                                                                                // issuance request is sent.
                                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                createTipsDialog("证书初始化失败，请重新登录软件");
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                        createTipsDialog("请输入正确的手机pin码");
                                                                    }
                                                                }

                                                                //忘记密码回调
                                                                @Override
                                                                public void onPayForget() {
                                                                    //关闭当前弹窗
                                                                    dialog.dismiss();
                                                                    // Choosing forgot-PIN or closing the PIN dialog ends
                                                                    // the flow quietly. The PIN and loading dialogs
                                                                    // close and no tip is shown.
                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                }

                                                                //关闭弹窗回调
                                                                @Override
                                                                public void onPayClose() {
                                                                    //关闭当前弹窗
                                                                    dialog.dismiss();
                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                    createTipsDialog("证书初始化失败，请重新登录软件");
                                                }
                                            } else {
                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                createTipsDialog("信息提交失败");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Catches everything raised while handling the
                                            // register response, including JSON errors and the DN
                                            // index errors, and reports a service fault.
                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                            createTipsDialog("服务出现故障，请联系管理员");
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
                // Cancel only dismisses the dialog, since nothing has been sent at this point.
                myDialog.setNoOnclickListener("取消", new ChoiceDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        myDialog.dismiss();
                    }
                });
                myDialog.show();
            }
        });
    }
}
