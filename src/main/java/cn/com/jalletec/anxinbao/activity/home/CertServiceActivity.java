/*
 * Runs the certificate-services screen: four rows lead to registration, reissue, detail update and
 * password change, and each is gated on a stored device PIN and on whether a certificate is
 * already recorded. Reissue and first-time issuance are chains of nested asynchronous steps. They
 * check the typed PIN against Values.pin, query or register with the certificate service at
 * mobileIp, and build a P10 request with the ZAYK service. They then fetch and import the issued
 * certificates and key, parse the signing certificate into shared preferences, and bind its serial
 * to the user through the server at ip. Values pass between steps through static fields such as
 * register_id, cert_id and p10Value, and through preference entries written by one step and read
 * back by the next.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;
import cn.com.jalletec.anxinbao.activity.mine.PersonalInfoActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four service rows; the back arrow has its own listener. Names
 * used below but not declared here, such as commonName, ou, choiceDialog, mWeiboDialog,
 * okHttpClient, service, mobileIp, ip, certBindUrl, certBindJson, mediaType, ifMobilePhoneShield
 * and TAG, are inherited from BaseActivity, as are createTipsDialog and log.
 */
public class CertServiceActivity extends BaseActivity implements View.OnClickListener {

    TextView text_title;
    ImageView button_backward;
    /**
     * Rows bound in onCreate; the four that get listeners all route their clicks to onClick below,
     * which switches on the view id.
     */
    LinearLayout ll_cert_register,ll_cert_reissue,ll_cert_update,ll_change_password,ll_set_pin;
    /**
     * Paths appended by plain string concatenation to the inherited mobileIp base: registerUrl
     * submits the holder's name and id and answers with a register_id and a dn, and getCertUrl
     * exchanges that register_id plus a P10 request for the issued certificates.
     */
    String registerUrl = "qf/register";
    String getCertUrl = "qf/get_register_certificate";
    String loginJson = "";
    public static String data;
    public static int code;
    /**
     * Registration handle read from the register reply in createUserCert and posted back with the
     * P10; the nesting of the callbacks means it is set before the certificate request that reads
     * it is built.
     */
    static String register_id;
    /**
     * Base64 signing certificate read from preferences once in onCreate, and onClick chooses
     * between reissue, update and password change from this snapshot. The flows below save a new
     * certificate under the same preference key but hold it in local variables, so this field
     * keeps its old value until onCreate runs again.
     */
    static String signCert;
    /**
     * Used by createUserCert to hold the issued encrypted private key, first as received in the
     * reply and then as the re-encoded 388-byte slice that is passed to the import.
     */
    static String encPrivateKey;
    /**
     * status, info and msg are static, so one copy is shared by every instance and written from
     * network callback threads; each response handler overwrites them with the latest reply before
     * testing them.
     */
    public static int status;
    public static String info;
    public static String msg;
    /**
     * Holds the reissue-query entry whose CN part equals commonName; when several entries match,
     * the scan leaves the last one here, and its cert_id and dn drive the rest of the reissue.
     */
    JSONObject dataJson = null;
    /**
     * Reissue paths, also appended to mobileIp: reissueUrl lists the holder's certificates for a
     * cn and ou, and getReissueCertUrl returns new certificates for a chosen cert_id and P10
     * request.
     */
    String reissueUrl = "qf/reissue_query";
    String getReissueCertUrl = "qf/reissue";
    /**
     * Id of the matched reissue entry, copied out of dataJson and posted together with the P10 to
     * getReissueCertUrl.
     */
    public static String cert_id;
    /**
     * Subject DN of the certificate issued through createUserCert; it is saved under the "dn"
     * preference and then split into its parts.
     */
    String DN = "";
    /**
     * P10 text returned by service.ZAYK_EncodeReqInfo in either flow and also copied into
     * Values.p10Value; reissue refuses to send its request while this is null.
     */
    static String p10Value;
    /**
     * Confirmation dialog for createUserCert; reissueUserCert builds its confirmation in the
     * inherited choiceDialog field instead.
     */
    private ChoiceDialog myDialog;

    /**
     * Binds the views, routes the row clicks to this activity, and seeds the holder fields and the
     * local-certificate snapshot that onClick depends on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_service);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("证书业务");
        button_backward = (ImageView) findViewById(R.id.button_backward);
        // The back arrow goes through onBackPressed, so it opens MainActivity just as the system
        // back key does.
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CertServiceActivity.this.onBackPressed();
            }
        });
        ll_cert_register = (LinearLayout) findViewById(R.id.ll_cert_register);
        ll_cert_reissue = (LinearLayout) findViewById(R.id.ll_cert_reissue);
        ll_cert_update = (LinearLayout) findViewById(R.id.ll_cert_update);
        ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);
        ll_cert_register.setOnClickListener(this);
        ll_cert_reissue.setOnClickListener(this);
        ll_cert_update.setOnClickListener(this);
        ll_change_password.setOnClickListener(this);
        // commonName and ou start as the logged-in user's name and id-card number from Values and
        // are posted as cn and ou in the register and reissue-query forms; both flows later
        // overwrite commonName with the CN found in the server's dn.
        commonName = Values.userName;
        ou = Values.idCard;
        // Within this activity the "signCert" preference is written only after a certificate has
        // been imported, parsed and bound to the user, so a non-empty value here means one of the
        // flows below ran to its end.
        signCert = FileUtil.sharePreferencesReadData(CertServiceActivity.this,"signCert");
    }

    /**
     * Dispatches on the clicked row id. Each branch tests its conditions in a fixed order and
     * shows a tip instead of going on when one fails; only the reissue branch starts a network
     * flow from here, the other successful branches open another screen.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ll_cert_register:
                // The account counts as already holding a certificate when keyCertSerial is
                // non-null, non-empty and not the four-letter text "null"; registration is then
                // refused and the user is pointed to reissue.
                if (Values.keyCertSerial != null&&!Values.keyCertSerial.equals("")&&!Values.keyCertSerial.equals("null")) {
                    createTipsDialog("该账号已有证书，若设备无证书，请选择补办");
                } else {
                    // With no certificate on record, registration still needs a stored PIN and
                    // continues on PersonalInfoActivity rather than calling createUserCert from
                    // here.
                    if (Values.pin != null&&!Values.pin.equals("")) {
                        Intent intent = new Intent(CertServiceActivity.this,PersonalInfoActivity.class);
                        startActivity(intent);
                    } else {
                        createTipsDialog("该设备尚无证书PIN码，请前往设置");
                    }
                }
                break;
            case R.id.ll_cert_reissue:
                // Reissue needs a stored PIN and an empty local signCert snapshot; when both hold,
                // reissueUserCert asks for confirmation and then for the PIN before any request is
                // made.
                if (Values.pin != null&&!Values.pin.equals("")) {
                    if (signCert.equals("")||signCert == null) {
                        reissueUserCert();
                    } else {
                        createTipsDialog("本地已有证书，无需补办");
                    }
                } else {
                    createTipsDialog("该设备尚无证书PIN码，请前往设置");
                }
                break;
            case R.id.ll_cert_update:
                // Updating the certificate details needs a PIN and a local certificate, the
                // opposite of the reissue condition on signCert.
                if (Values.pin != null&&!Values.pin.equals("")) {
                    if (signCert.equals("")||signCert == null) {
                        createTipsDialog("当前应用无证书");
                    } else {
                        Intent intent = new Intent(CertServiceActivity.this,UpdateCertInfoActivity.class);
                        startActivity(intent);
                    }
                } else {
                    createTipsDialog("该设备尚无证书PIN码，请前往设置");
                }
                break;
            case R.id.ll_change_password:
                // Changing the certificate password has the same two preconditions as the update
                // row and opens its own screen.
                if (Values.pin != null&&!Values.pin.equals("")) {
                    if (signCert.equals("")||signCert == null) {
                        createTipsDialog("当前应用无证书");
                    } else {
                        Intent intent = new Intent(CertServiceActivity.this,ChangeCertPasswordActivity.class);
                        startActivity(intent);
                    }
                } else {
                    createTipsDialog("该设备尚无证书PIN码，请前往设置");
                }
                break;
        }
    }

    /**
     * Runs the reissue chain: confirmation, PIN entry, a query to reissueUrl, P10 generation, a
     * request to getReissueCertUrl, import into the ZAYK service, parsing of the new signing
     * certificate, and a bind of its serial to the user. Each step is started from inside the
     * reply handler of the step before, and the failure branches after the loading dialog opens
     * close it before showing a tip. The PIN typed at the start, passContent, is reused for the
     * P10 and for the import.
     */
    private void reissueUserCert() {
        // Stored in the inherited choiceDialog field so the yes and no listeners below can dismiss
        // this same instance.
        choiceDialog = new ChoiceDialog(CertServiceActivity.this, R.style.MyDialog);
        choiceDialog.setTitle("提 示");
        choiceDialog.setMessage("是否确认补办证书");
        choiceDialog.setYesOnclickListener("确定", new ChoiceDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                choiceDialog.dismiss();
                // Built after the confirmation closes; the PayPassDialog collects the PIN and
                // reports it through onPassFinish, or ends through onPayClose or onPayForget.
                final PayPassDialog dialog = new PayPassDialog(CertServiceActivity.this);
                dialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
                    @Override
                    public void onPassFinish(String passContent) {
                        dialog.dismiss();
                        // The stored Values.pin is compared with FileUtil.pinDigest of the typed
                        // code, which also receives the stored value as its second argument; on a
                        // mismatch nothing is sent, and the loading dialog has not been opened
                        // yet.
                        if (!Values.pin.equals(FileUtil.pinDigest(passContent, Values.pin))) {
                            createTipsDialog("请输入正确的手机pin码");
                            return;
                        }
                        // From this point the loading dialog is open, so the failure branches
                        // below close mWeiboDialog before their tip.
                        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(CertServiceActivity.this,
                                "证书补办中，请勿关闭程序...");
                        // The query form carries the application code and password from Values
                        // plus the holder's cn and ou; this request has no Authorization header.
                        FormBody.Builder formBody = new FormBody.Builder();
                        formBody.add("application_code",Values.application_code);
                        formBody.add("password",Values.password);
                        formBody.add("cn",commonName);
                        formBody.add("ou",ou);
                        Request request=new Request.Builder()
                                .url(mobileIp + reissueUrl)
                                .post(formBody.build())
                                .build();
                        // enqueue returns at once and the callbacks run on an OkHttp worker
                        // thread, which is why this onFailure posts its tip through runOnUiThread.
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createTipsDialog("网络错误");
                                    }
                                });
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // ResponseBody.string() reads the whole body and closes it, so the
                                // reply is read exactly once into responseBody and parsed from
                                // there.
                                final String responseBody = response.body().string();
                                try {
                                    final JSONObject json=new JSONObject(responseBody);
                                    status = json.getInt("status");
                                    info = json.getString("info");
                                    // The query succeeds only with status 1 and info exactly
                                    // "查询成功" ("query succeeded"); any other info is appended to
                                    // the failure tip in the else branch below.
                                    if (status == 1&&"查询成功".equals(info)) {
                                        JSONArray serviceList = json.getJSONArray("data");
                                        // Scans every entry and compares only the text after "CN="
                                        // in the first comma part of its dn with commonName. For
                                        // dn "CN=name,OU=123,L=city,S=prov,C=CN" comName is
                                        // "name"; with several matching entries the last one is
                                        // kept. Each dn needs at least two comma parts, because
                                        // cns[1] is read.
                                        for (int i = 0;i < serviceList.length();i++) {
                                            JSONObject item = serviceList.getJSONObject(i);
                                            String dn = item.getString("dn");
                                            String[] cns = dn.split(",");
                                            String comName = cns[0].substring(3);
                                            String ou = cns[1].substring(3);
                                            if (commonName.equals(comName)) {
                                                dataJson = serviceList.getJSONObject(i);
                                            }
                                        }
                                        // No entry carries the holder's CN, so there is nothing to
                                        // reissue and the flow ends here.
                                        if (dataJson == null) {
                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                            createTipsDialog("未查询到可用证书");
                                            return;
                                        }
                                        // cert_id is taken from the chosen entry before its dn is
                                        // split, and is sent with the P10 later on.
                                        cert_id = dataJson.getString("cert_id");
                                        // Splits the chosen dn on commas and strips each tag by a
                                        // fixed length: three characters for CN= at position 0 and
                                        // for any OU= part, two for L=, S= and C=. A part matching
                                        // none of the rules stays null. The tests use indexOf, so
                                        // a tag is found anywhere in the part, while the cut
                                        // assumes the tag starts it.
                                        String[] certs = dataJson.getString("dn").split(",");
                                        String[] c = new String[certs.length];
                                        for (int i = 0; i < c.length; i++) {
                                            if (i == 0 && certs[i].indexOf("CN=") >= 0) {
                                                commonName = certs[i].substring(3);
                                                c[i] = commonName;
                                            } else if (i == 1 && certs[i].indexOf("OU=") >= 0) {
                                                c[i] = certs[i].substring(3);
                                            } else if (i != 1 && certs[i].indexOf("OU=") >= 0) {
                                                c[i] = certs[i].substring(3);
                                            } else if (certs[i].indexOf("L=") >= 0) {
                                                c[i] = certs[i].substring(2);

                                            } else if (certs[i].indexOf("S=") >= 0) {
                                                c[i] = certs[i].substring(2);


                                            } else if (certs[i].indexOf("C=") >= 0) {
                                                c[i] = certs[i].substring(2);

                                            }
                                        }
                                        // Worked example: "CN=name,OU=123,L=city,S=prov,C=CN"
                                        // gives five parts, index stays 0, and city, province and
                                        // country come from c[2], c[3] and c[4]. With six parts
                                        // index becomes 1 and they shift to c[3], c[4] and c[5],
                                        // while cn and ou still come from c[0] and c[1]. Fewer
                                        // than five parts makes c[index+4] throw.
                                        int index = 0;
                                        if (c.length > 5) {
                                            index = c.length-5;
                                        }
                                        FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"cn",c[0]);
                                        FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"ou",c[1]);
                                        FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"city",c[index+2]);
                                        FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"province",c[index+3]);
                                        FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"country",c[index+4]);
                                        // The User for the P10 is filled from the preference
                                        // values written just above, so it carries the parsed dn
                                        // parts rather than the commonName and ou fields; country
                                        // and organisation are fixed values.
                                        User user = new User();
                                        user.setUnitName(FileUtil.sharePreferencesReadData(CertServiceActivity.this,"ou"));
                                        user.setUserName(FileUtil.sharePreferencesReadData(CertServiceActivity.this,"cn"));
                                        user.setCountryName("CN");
                                        user.setUserOrg("cocryptoSM2");
                                        user.setProvince(FileUtil.sharePreferencesReadData(CertServiceActivity.this,"province"));
                                        user.setCity(FileUtil.sharePreferencesReadData(CertServiceActivity.this,"city"));
                                        // With the inherited ifMobilePhoneShield flag unset, no
                                        // P10 is built and the else branch asks the user to log in
                                        // again.
                                        if (ifMobilePhoneShield) {
                                            try{
                                                // The ZAYK service receives the User and the typed
                                                // PIN and answers with JSON; code 200 carries the
                                                // request text under p10Value.
                                                String re = service.ZAYK_EncodeReqInfo(user, passContent);
                                                JSONObject jsonP10 = new JSONObject(re);
                                                if(jsonP10.getInt("code") == 200) {
                                                    // Saves Values.pin, the stored value checked
                                                    // earlier, under the "password" key, not the typed
                                                    // passContent.
                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"password",Values.pin);
                                                    p10Value = jsonP10.getString("p10Value");
                                                    Values.p10Value = p10Value;
                                                }
                                            }catch(Exception e){
                                                e.printStackTrace();
                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                createTipsDialog("生成P10失败，请重试");
                                            }
                                            // Reached after the try as well as after a successful
                                            // P10; the reissue request is only built when a P10
                                            // value is present.
                                            if (p10Value == null) {
                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                createTipsDialog("生成P10失败，请重试");
                                                return;
                                            }
                                            // request the reissued certificate with the P10
                                            FormBody.Builder formBody = new FormBody.Builder();
                                            // Concatenating with an empty string turns a null
                                            // application code into the text "null" instead of
                                            // passing null to the form builder.
                                            formBody.add("application_code",""+Values.application_code);
                                            formBody.add("password",Values.password);
                                            formBody.add("cert_id",cert_id);
                                            formBody.add("req",p10Value);
                                            // Unlike the query, this request sends
                                            // Values.accessToken as the Authorization header,
                                            // again by concatenation, so a null token is sent as
                                            // the text "null".
                                            Request request=new Request.Builder()
                                                    .addHeader("Authorization",""+Values.accessToken)
                                                    .url(mobileIp + getReissueCertUrl)
                                                    .post(formBody.build())
                                                    .build();
                                            // Second asynchronous hop; its handlers run on an
                                            // OkHttp worker thread like those of the query.
                                            okHttpClient.newCall(request).enqueue(new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            createTipsDialog("网络错误");
                                                        }
                                                    });
                                                }
                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    // Read once into a string before parsing, as with
                                                    // the query reply.
                                                    final String responseBody = response.body().string();
                                                    try {
                                                        JSONObject json=new JSONObject(responseBody);
                                                        status = json.getInt("status");
                                                        info = json.getString("info");
                                                        // Success needs status 1 and info "下证成功"
                                                        // ("certificate issued"); data is itself a JSON
                                                        // string, parsed a second time to reach signCert,
                                                        // encCert and encPrivateKey.
                                                        if (status == 1&&info.equals("下证成功")) {
                                                            final String data = json.getString("data");
                                                            JSONObject res=new JSONObject(data);
                                                            final String signCert = res.getString("signCert");
                                                            final String encCert = res.getString("encCert");
                                                            final String encPrivateKey = res.getString("encPrivateKey");
                                                            // Key slicing, import, parsing and the bind request
                                                            // run on a new thread, so this callback returns as
                                                            // soon as the thread is started.
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // keep the 388 bytes that follow the first 12 bytes of the decoded key
                                                                    byte[] key = Base64.decode(encPrivateKey,Base64.NO_WRAP);
                                                                    // The decoded key must hold at least 400 bytes, the
                                                                    // 12 skipped plus the 388 kept, or System.arraycopy
                                                                    // throws; the slice is then Base64-encoded again
                                                                    // without line breaks for the import call.
                                                                    byte[] res = new byte[388];
                                                                    System.arraycopy(key,12,res,0,388);
                                                                    String base64Private = Base64.encodeToString(res,Base64.NO_WRAP);
                                                                    try {
                                                                        // Imports the signing and encryption certificates
                                                                        // with the trimmed key under Values.userName,
                                                                        // protected by the PIN the user typed; the service
                                                                        // replies with JSON holding code and msg.
                                                                        String importCert = service.ZAYK_ImportCert(Values.userName,signCert,encCert,base64Private,passContent);
                                                                        Log.e("证书导入结果", importCert);
                                                                        JSONObject json=new JSONObject(importCert);
                                                                        int code = json.getInt("code");
                                                                        msg = json.getString("msg");
                                                                        // The import counts as done only when msg is exactly
                                                                        // "证书导入成功" ("certificate imported") and code is 200;
                                                                        // the empty branch falls through to parsing, and any
                                                                        // other reply ends the flow.
                                                                        if(msg.equals("证书导入成功")&&code == 200) {

                                                                        } else {
                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                            createTipsDialog("保存证书失败");
                                                                            return;
                                                                        }
                                                                        // signCert arrives as Base64 text; its bytes are
                                                                        // decoded back to the raw certificate before
                                                                        // ZAYK_ParseCert reads subject, issuer, validity and
                                                                        // serial from it.
                                                                        byte[] content = signCert.getBytes();
                                                                        byte[] base64Encode = Base64.decode(content,Base64.DEFAULT);
                                                                        try {
                                                                            final UserInfoType uit = service.ZAYK_ParseCert(base64Encode);
                                                                            log(""+uit.getNotBefore());
                                                                            log(""+uit.getNotAfter());
                                                                            log(uit.getSubjectDN());
                                                                            log(uit.getSigAlgOID());
                                                                            log(uit.getSerialNumber());
                                                                            log(uit.getIssuerDN());
                                                                            String dn = uit.getSubjectDN();
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"dn",dn);
                                                                            // SimpleDateFormat is built without a locale or time
                                                                            // zone, so the saved validity strings use the device
                                                                            // defaults; beginTime holds notBefore and afterTime
                                                                            // holds notAfter.
                                                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                            Date notAfter = uit.getNotAfter();
                                                                            Date notBefore = uit.getNotBefore();
                                                                            String format1 = format.format(notAfter);
                                                                            String format2 = format.format(notBefore);
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"beginTime",format2);
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"afterTime",format1);
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"serialNumber",uit.getSerialNumber());
                                                                            // Unlike the query dn, the certificate's subject DN
                                                                            // is read by position: part 0 must hold C=, 1 ST=, 2
                                                                            // L=, 3 O=, 4 OU= and 5 CN=. For
                                                                            // "C=CN,ST=prov,L=city,O=org,OU=123,CN=name" c
                                                                            // becomes CN, prov, city, org, 123, name; a part in
                                                                            // the wrong slot stays null.
                                                                            String[] cn = dn.split(",");
                                                                            String[] c = new String[cn.length];
                                                                            for (int i = 0; i < cn.length; i++) {
                                                                                if (i == 5 && cn[i].indexOf("CN=") >= 0) {
                                                                                    c[i] = cn[i].substring(3);
                                                                                } else if (i == 4 && cn[i].indexOf("OU=") >= 0) {
                                                                                    c[i] = cn[i].substring(3);
                                                                                } else if (i == 3 && cn[i].indexOf("O=") >= 0) {
                                                                                    c[i] = cn[i].substring(2);
                                                                                } else if (i == 2 && cn[i].indexOf("L=") >= 0) {
                                                                                    c[i] = cn[i].substring(2);
                                                                                } else if (i == 1 && cn[i].indexOf("ST=") >= 0) {
                                                                                    c[i] = cn[i].substring(3);
                                                                                } else if (i == 0 && cn[i].indexOf("C=") >= 0) {
                                                                                    c[i] = cn[i].substring(2);
                                                                                }
                                                                            }
                                                                            // These writes replace the "ou" and "cn" entries
                                                                            // saved from the query dn with the values from the
                                                                            // issued certificate. A subject DN with fewer than
                                                                            // six parts makes c[5] throw, and the enclosing
                                                                            // catch turns that into the parse-failure tip.
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"C",c[0]);
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"ST",c[1]);
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"L",c[2]);
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"O",c[3]);
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"ou",c[4]);
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"cn",c[5]);

                                                                            // The issuer DN is split with the same positional
                                                                            // rules, but only c2[5], the issuer CN, is kept
                                                                            // afterwards.
                                                                            String[] cn2 = uit.getIssuerDN().split(",");
                                                                            String[] c2 = new String[cn2.length];
                                                                            for (int i = 0; i < cn2.length; i++) {
                                                                                if (i == 5 && cn2[i].indexOf("CN=") >= 0) {
                                                                                    c2[i] = cn2[i].substring(3);
                                                                                } else if (i == 4 && cn2[i].indexOf("OU=") >= 0) {
                                                                                    c2[i] = cn2[i].substring(3);
                                                                                } else if (i == 3 && cn2[i].indexOf("O=") >= 0) {
                                                                                    c2[i] = cn2[i].substring(2);
                                                                                } else if (i == 2 && cn2[i].indexOf("L=") >= 0) {
                                                                                    c2[i] = cn2[i].substring(2);
                                                                                } else if (i == 1 && cn2[i].indexOf("ST=") >= 0) {
                                                                                    c2[i] = cn2[i].substring(3);
                                                                                } else if (i == 0 && cn2[i].indexOf("C=") >= 0) {
                                                                                    c2[i] = cn2[i].substring(2);
                                                                                }
                                                                            }
                                                                            // Builds the bind body by concatenation, with userId
                                                                            // inserted unquoted, so Values.userID must print as
                                                                            // a JSON number. With userID 42 and serial AB12 the
                                                                            // body reads {"seals": "", "userId": 42,
                                                                            // "keyCertSerial": "AB12"}.
                                                                            certBindJson = "{\n" +
                                                                                    "  \"seals\": \"\",\n" +
                                                                                    "  \"userId\": "+Values.userID+",\n" +
                                                                                    "  \"keyCertSerial\": \""+uit.getSerialNumber()+"\"\n" +
                                                                                    "}\n";
                                                                            // Posted to the inherited ip base plus certBindUrl
                                                                            // rather than to mobileIp, using the inherited
                                                                            // mediaType and an explicit content-type header.
                                                                            RequestBody certBind = RequestBody.create(mediaType,certBindJson);
                                                                            Request certBindRequest = new Request.Builder()
                                                                                    .url(ip + certBindUrl)
                                                                                    .post(certBind)
                                                                                    .addHeader("content-type","application/json")
                                                                                    .build();
                                                                            // The issuer CN is saved before the bind request is
                                                                            // sent, so it stays stored even when the bind later
                                                                            // fails.
                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"issuercn",c2[5]);
                                                                            // Third asynchronous hop; its result decides whether
                                                                            // the new certificate is recorded.
                                                                            okHttpClient.newCall(certBindRequest).enqueue(new Callback() {
                                                                                @Override
                                                                                public void onFailure(Call call, IOException e) {
                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                    createTipsDialog("网络错误");
                                                                                }
                                                                                @Override
                                                                                public void onResponse(Call call, Response response) throws IOException {
                                                                                    final String responseBody = response.body().string();
                                                                                    log(responseBody);
                                                                                    // The loading dialog closes as soon as any bind
                                                                                    // reply arrives, before the reply is parsed.
                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                    try {
                                                                                        JSONObject jsonBind = new JSONObject(responseBody);
                                                                                        int code = jsonBind.getInt("code");
                                                                                        msg = jsonBind.getString("msg");
                                                                                        // Code 0 means the server accepted the serial for
                                                                                        // this user; the reply's msg is kept in the static
                                                                                        // field either way.
                                                                                        if (code == 0) {
                                                                                            // Only here does the reissue record the certificate:
                                                                                            // the "signCert" preference and Values.keyCertSerial
                                                                                            // make onClick treat the device and account as
                                                                                            // holding one from now on.
                                                                                            FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"signCert",signCert);
                                                                                            Values.keyCertSerial = uit.getSerialNumber();
                                                                                            Intent intent = new Intent(CertServiceActivity.this,ReissueResultActivity.class);
                                                                                            startActivity(intent);
                                                                                        } else {
                                                                                            // A non-zero code shows the server's msg text
                                                                                            // unchanged as the tip.
                                                                                            createTipsDialog(msg);
                                                                                        }
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                        createTipsDialog("证书绑定错误");
                                                                                    }
                                                                                }
                                                                            });
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                            createTipsDialog("解析证书失败");
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                        createTipsDialog("保存证书故障");
                                                                    }
                                                                }
                                                            }).start();
                                                        } else {
                                                            // Any status or info other than the
                                                            // issued-certificate pair ends the flow with a retry
                                                            // tip.
                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                            createTipsDialog("补办失败，请重试");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                        createTipsDialog("故障");
                                                    }
                                                }
                                            });
                                        } else {
                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                            createTipsDialog("证书初始化失败，请重新登录");

                                        }
                                    } else {
                                        // The server's info text is appended to the query-failure
                                        // tip so the user sees the reason.
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        createTipsDialog("查询失败"+info);

                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON or a missing key in the query reply lands
                                    // here.
                                    e.printStackTrace();
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    createTipsDialog("故障");

                                }
                            }
                        });
                    }

                    // Closing or choosing forget only dismisses the PIN dialog; no loading dialog
                    // is open yet and nothing has been sent.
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
        });
        // Cancelling the confirmation only dismisses it, so no PIN is asked and no request is
        // made.
        choiceDialog.setNoOnclickListener("取消", new ChoiceDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                choiceDialog.dismiss();
            }
        });
        choiceDialog.show();
    }

    /**
     * Runs first-time issuance. After confirmation it registers the holder at registerUrl, parses
     * the returned dn and asks for the PIN only once registration has succeeded. It then builds a
     * P10, fetches the certificates from getCertUrl with the register_id, and imports, parses and
     * binds them in the same way as reissueUserCert. The flow ends on RegisterResultActivity. The
     * loading dialog opens right after confirmation, so most failure branches close it before
     * their tip.
     */
    private void createUserCert() {
        myDialog = new ChoiceDialog(CertServiceActivity.this, R.style.MyDialog);
        myDialog.setTitle("提 示");
        myDialog.setMessage("是否确认办理证书");
        myDialog.setYesOnclickListener("确定", new ChoiceDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                myDialog.dismiss();
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(CertServiceActivity.this,
                        "证书办理中，请勿终端操作...");
                // The thread only builds and enqueues the register request; the reply still
                // arrives on an OkHttp callback thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The register form sends the same four fields as the reissue query plus
                        // fixed cert_type and id_type values.
                        FormBody.Builder formBody = new FormBody.Builder();
                        formBody.add("application_code", Values.application_code);
                        formBody.add("password", Values.password);
                        formBody.add("cn", commonName);
                        formBody.add("ou", ou);
                        formBody.add("cert_type", "2");
                        formBody.add("id_type", "1");
                        Request request = new Request.Builder()
                                .url(mobileIp + registerUrl)
                                .post(formBody.build())
                                .build();
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                createTipsDialog("网络错误");
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Read once into a string before parsing, as in the other
                                // handlers.
                                final String responseBody = response.body().string();
                                try {
                                    final JSONObject json = new JSONObject(responseBody);
                                    int status = json.getInt("status");
                                    String info = json.getString("info");
                                    // Registration succeeds only on status 1 with info "信息提交成功"
                                    // ("information submitted"); data is a JSON string holding
                                    // register_id and the dn for the holder.
                                    if (status == 1&&info.equals("信息提交成功")) {
                                        String data = json.getString("data");
                                        JSONObject item = new JSONObject(data);
                                        register_id = item.getString("register_id");
                                        String dn = item.getString("dn");
                                        // The dn is parsed with the same tag rules and index shift
                                        // as in reissueUserCert, and the same five preference keys
                                        // are written; fewer than five parts throws and reaches
                                        // the catch at the end of this handler.
                                        String[] certs = dn.split(",");
                                        String[] c = new String[certs.length];
                                        for (int i = 0; i < c.length; i++) {
                                            if (i == 0 && certs[i].indexOf("CN=") >= 0) {
                                                commonName = certs[i].substring(3);
                                                c[i] = commonName;
                                            } else if (i == 1 && certs[i].indexOf("OU=") >= 0) {
                                                c[i] = certs[i].substring(3);
                                            } else if (i != 1 && certs[i].indexOf("OU=") >= 0) {
                                                c[i] = certs[i].substring(3);
                                            } else if (certs[i].indexOf("L=") >= 0) {
                                                c[i] = certs[i].substring(2);

                                            } else if (certs[i].indexOf("S=") >= 0) {
                                                c[i] = certs[i].substring(2);


                                            } else if (certs[i].indexOf("C=") >= 0) {
                                                c[i] = certs[i].substring(2);

                                            }
                                        }
                                        int index = 0;
                                        if (c.length > 5) {
                                            index = c.length-5;
                                        }
                                        FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"cn",c[0]);
                                        FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"ou",c[1]);
                                        FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"city",c[index+2]);
                                        FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"province",c[index+3]);
                                        FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"country",c[index+4]);
                                        // As in reissue, the User is filled from the preference
                                        // values just written, with fixed country and
                                        // organisation.
                                        User user = new User();
                                        user.setUnitName(FileUtil.sharePreferencesReadData(CertServiceActivity.this,"ou"));
                                        user.setUserName(FileUtil.sharePreferencesReadData(CertServiceActivity.this,"cn"));
                                        user.setCountryName("CN");
                                        user.setUserOrg("cocryptoSM2");
                                        user.setProvince(FileUtil.sharePreferencesReadData(CertServiceActivity.this,"province"));
                                        user.setCity(FileUtil.sharePreferencesReadData(CertServiceActivity.this,"city"));
                                        if (ifMobilePhoneShield) {
                                            // Android dialogs must be built on the main thread,
                                            // and this code runs in the OkHttp callback, so the
                                            // PIN dialog is created through runOnUiThread.
                                            CertServiceActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final PayPassDialog dialog = new PayPassDialog(CertServiceActivity.this);
                                                    dialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
                                                        @Override
                                                        public void onPassFinish(String passContent) {
                                                            dialog.dismiss();
                                                            // Same PIN check as in reissue, but here
                                                            // registration has already been submitted and the
                                                            // loading dialog opened before it runs.
                                                            if (!Values.pin.equals(FileUtil.pinDigest(passContent, Values.pin))) {
                                                                createTipsDialog("请输入正确的手机pin码");
                                                                return;
                                                            }
                                                            try {
                                                                // The P10 reply is logged before it is parsed; a
                                                                // code other than 200 ends the flow with a tip
                                                                // asking to log in again.
                                                                String re = service.ZAYK_EncodeReqInfo(user, passContent);
                                                                Log.e("P10信息", re);
                                                                JSONObject jsonP10 = new JSONObject(re);
                                                                if(jsonP10.getInt("code") == 200) {
                                                                    // As in reissue, stores Values.pin, not the typed
                                                                    // code, under "password".
                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"password",Values.pin);
                                                                    p10Value = jsonP10.getString("p10Value");
                                                                    Values.p10Value = p10Value;
                                                                    // request the certificate with the P10
                                                                    FormBody.Builder formBody = new FormBody.Builder();
                                                                    formBody.add("password",Values.password);
                                                                    formBody.add("register_id",register_id);
                                                                    formBody.add("req",p10Value);

                                                                    Request request=new Request.Builder()
                                                                            .url(mobileIp + getCertUrl)
                                                                            .post(formBody.build())
                                                                            .build();
                                                                    // Runs on an OkHttp worker thread; the success path
                                                                    // hands over to a new thread for the import, as the
                                                                    // reissue does.
                                                                    okHttpClient.newCall(request).enqueue(new Callback() {
                                                                        @Override
                                                                        public void onResponse(Call call, Response response) throws IOException {
                                                                            final String responseBody = response.body().string();
                                                                            try {
                                                                                JSONObject json=new JSONObject(responseBody);
                                                                                int status = json.getInt("status");
                                                                                String info = json.getString("info");
                                                                                // Same success test as the reissue request, but
                                                                                // encPrivateKey goes into the static field rather
                                                                                // than a local.
                                                                                if (status == 1&&info.equals("下证成功")) {
                                                                                    String data = json.getString("data");
                                                                                    JSONObject res=new JSONObject(data);
                                                                                    final String signCert = res.getString("signCert");
                                                                                    final String encCert = res.getString("encCert");
                                                                                    // Kept in the static field so the import thread
                                                                                    // started below can read and replace it.
                                                                                    encPrivateKey = res.getString("encPrivateKey");
                                                                                    new Thread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            // keep the 388 bytes that follow the first 12 bytes of the decoded key
                                                                                            byte[] key = Base64.decode(encPrivateKey,Base64.NO_WRAP);
                                                                                            // The decoded key must again be at least 400 bytes
                                                                                            // long; after the next line the static encPrivateKey
                                                                                            // holds the re-encoded slice, no longer the key as
                                                                                            // received.
                                                                                            byte[] res = new byte[388];
                                                                                            System.arraycopy(key,12,res,0,388);
                                                                                            encPrivateKey = Base64.encodeToString(res,Base64.NO_WRAP);
                                                                                            try {
                                                                                                // Same import call as in reissue, fed from the
                                                                                                // static field.
                                                                                                String importCert = service.ZAYK_ImportCert(Values.userName,signCert,encCert,encPrivateKey,passContent);
                                                                                                Log.e("证书导入结果", importCert);
                                                                                                JSONObject json=new JSONObject(importCert);
                                                                                                int code = json.getInt("code");
                                                                                                msg = json.getString("msg");
                                                                                                // Same import test as in reissue: exactly "证书导入成功"
                                                                                                // and code 200, or the flow stops.
                                                                                                if(msg.equals("证书导入成功")&&code == 200) {
                                                                                                } else {
                                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                    createTipsDialog("保存证书失败");
                                                                                                    return;
                                                                                                }
                                                                                                byte[] content = signCert.getBytes();
                                                                                                byte[] base64Encode = Base64.decode(content,Base64.DEFAULT);
                                                                                                try {
                                                                                                    final UserInfoType uit = service.ZAYK_ParseCert(base64Encode);
                                                                                                    log(""+uit.getNotBefore());
                                                                                                    log(""+uit.getNotAfter());
                                                                                                    log(uit.getSubjectDN());
                                                                                                    log(uit.getSigAlgOID());
                                                                                                    log(uit.getSerialNumber());
                                                                                                    log(uit.getIssuerDN());
                                                                                                    // The subject DN is kept in the DN field as well as
                                                                                                    // in the "dn" preference.
                                                                                                    DN = uit.getSubjectDN();
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"dn",DN);
                                                                                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                                                    Date notAfter = uit.getNotAfter();
                                                                                                    Date notBefore = uit.getNotBefore();
                                                                                                    String format1 = format.format(notAfter);
                                                                                                    String format2 = format.format(notBefore);
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"beginTime",format2);
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"afterTime",format1);
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"serialNumber",uit.getSerialNumber());
                                                                                                    // Same positional parsing as in reissue; a subject
                                                                                                    // DN shorter than six parts throws at c[5] and the
                                                                                                    // catch below shows a generic fault tip.
                                                                                                    String[] cn = DN.split(",");
                                                                                                    String[] c = new String[cn.length];
                                                                                                    for (int i = 0; i < cn.length; i++) {
                                                                                                        if (i == 5 && cn[i].indexOf("CN=") >= 0) {
                                                                                                            c[i] = cn[i].substring(3);
                                                                                                        } else if (i == 4 && cn[i].indexOf("OU=") >= 0) {
                                                                                                            c[i] = cn[i].substring(3);
                                                                                                        } else if (i == 3 && cn[i].indexOf("O=") >= 0) {
                                                                                                            c[i] = cn[i].substring(2);
                                                                                                        } else if (i == 2 && cn[i].indexOf("L=") >= 0) {
                                                                                                            c[i] = cn[i].substring(2);
                                                                                                        } else if (i == 1 && cn[i].indexOf("ST=") >= 0) {
                                                                                                            c[i] = cn[i].substring(3);
                                                                                                        } else if (i == 0 && cn[i].indexOf("C=") >= 0) {
                                                                                                            c[i] = cn[i].substring(2);
                                                                                                        }

                                                                                                    }
                                                                                                    // Overwrites the query-derived "ou" and "cn" entries
                                                                                                    // with the certificate's values, as in reissue.
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"C",c[0]);
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"ST",c[1]);
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"L",c[2]);
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"O",c[3]);
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"ou",c[4]);
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"cn",c[5]);

                                                                                                    // Only the issuer CN from this split is kept, under
                                                                                                    // "issuercn".
                                                                                                    String[] cn2 = uit.getIssuerDN().split(",");
                                                                                                    String[] c2 = new String[cn2.length];
                                                                                                    for (int i = 0; i < cn2.length; i++) {
                                                                                                        if (i == 5 && cn2[i].indexOf("CN=") >= 0) {
                                                                                                            c2[i] = cn2[i].substring(3);
                                                                                                        } else if (i == 4 && cn2[i].indexOf("OU=") >= 0) {
                                                                                                            c2[i] = cn2[i].substring(3);
                                                                                                        } else if (i == 3 && cn2[i].indexOf("O=") >= 0) {
                                                                                                            c2[i] = cn2[i].substring(2);
                                                                                                        } else if (i == 2 && cn2[i].indexOf("L=") >= 0) {
                                                                                                            c2[i] = cn2[i].substring(2);
                                                                                                        } else if (i == 1 && cn2[i].indexOf("ST=") >= 0) {
                                                                                                            c2[i] = cn2[i].substring(3);
                                                                                                        } else if (i == 0 && cn2[i].indexOf("C=") >= 0) {
                                                                                                            c2[i] = cn2[i].substring(2);
                                                                                                        }

                                                                                                    }

                                                                                                    // Same fields as the reissue bind body in a
                                                                                                    // different key order, which JSON parsing ignores.
                                                                                                    certBindJson = "{\n" +
                                                                                                            "  \"keyCertSerial\": \""+uit.getSerialNumber()+"\",\n" +
                                                                                                            "  \"seals\": \"\",\n" +
                                                                                                            "  \"userId\": "+Values.userID+"\n" +
                                                                                                            "}\n";
                                                                                                    RequestBody certBind = RequestBody.create(mediaType,certBindJson);
                                                                                                    Request certBindRequest = new Request.Builder()
                                                                                                            .url(ip + certBindUrl)
                                                                                                            .post(certBind)
                                                                                                            .addHeader("content-type","application/json")
                                                                                                            .build();
                                                                                                    // Saved before the bind request, so it stays even
                                                                                                    // when the bind fails.
                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"issuercn",c2[5]);
                                                                                                    // Bind request; its callbacks run on an OkHttp
                                                                                                    // worker thread.
                                                                                                    okHttpClient.newCall(certBindRequest).enqueue(new Callback() {
                                                                                                        @Override
                                                                                                        public void onFailure(Call call, IOException e) {
                                                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                            createTipsDialog("网络错误");
                                                                                                        }
                                                                                                        @Override
                                                                                                        public void onResponse(Call call, Response response) throws IOException {
                                                                                                            final String responseBody = response.body().string();
                                                                                                            Log.e(TAG, responseBody);
                                                                                                            // Closed as soon as a bind reply arrives, before it
                                                                                                            // is parsed.
                                                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                            try {
                                                                                                                JSONObject json = new JSONObject(responseBody);
                                                                                                                int code = json.getInt("code");
                                                                                                                msg = json.getString("msg");
                                                                                                                // As in reissue, the certificate is recorded only
                                                                                                                // after a successful bind, and the next screen is
                                                                                                                // RegisterResultActivity.
                                                                                                                if (code == 0) {
                                                                                                                    FileUtil.sharePreferencesWriteData(CertServiceActivity.this,"signCert",signCert);
                                                                                                                    Values.keyCertSerial = uit.getSerialNumber();
                                                                                                                    Intent intent = new Intent(CertServiceActivity.this,RegisterResultActivity.class);
                                                                                                                    startActivity(intent);
                                                                                                                } else {
                                                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                                    createTipsDialog(msg);
                                                                                                                }
                                                                                                            } catch (JSONException e) {
                                                                                                                e.printStackTrace();
                                                                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                                createTipsDialog("故障");
                                                                                                            }
                                                                                                        }
                                                                                                    });
                                                                                                } catch (Exception e) {
                                                                                                    e.printStackTrace();
                                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                    createTipsDialog("故障");
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                                e.printStackTrace();
                                                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                createTipsDialog("故障");
                                                                                            }
                                                                                        }
                                                                                    }).start();
                                                                                } else {
                                                                                    // Any other status or info from the certificate
                                                                                    // request ends the flow here.
                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                    createTipsDialog("下证失败，请重试");
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                // A malformed certificate reply ends with a tip to
                                                                                // contact the administrator.
                                                                                e.printStackTrace();
                                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                createTipsDialog("服务出现故障，请联系管理员");
                                                                            }
                                                                        }
                                                                        @Override
                                                                        public void onFailure(Call call, IOException e) {
                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                            createTipsDialog("网络错误");
                                                                        }
                                                                    });
                                                                } else {
                                                                    // A P10 reply with a code other than 200 ends the
                                                                    // flow here.
                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                    createTipsDialog("证书初始化失败，请重新登录软件");
                                                                }
                                                            }catch(Exception e){
                                                                // Exceptions from P10 generation or from building
                                                                // the certificate request are only printed.
                                                                e.printStackTrace();
                                                            }
                                                        }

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
                                            });

                                        } else {
                                            // Reached when ifMobilePhoneShield is false, before
                                            // any PIN is asked.
                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                            createTipsDialog("证书初始化失败，请重新登录软件");
                                        }
                                    } else {
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        // Any registration reply other than status 1 with the
                                        // expected info.
                                        createTipsDialog("信息提交失败");
                                    }
                                } catch (Exception e) {
                                    // catch(Exception) here also covers dn parsing errors in the
                                    // register reply, such as a dn with fewer than five parts.
                                    e.printStackTrace();
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    createTipsDialog("服务出现故障，请联系管理员");
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        // Cancelling only dismisses the confirmation; no registration is sent.
        myDialog.setNoOnclickListener("取消", new ChoiceDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * super is not called, so back does not finish this activity itself; it starts MainActivity
     * instead, and the back arrow takes the same route.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(CertServiceActivity.this, MainActivity.class));
    }
}
