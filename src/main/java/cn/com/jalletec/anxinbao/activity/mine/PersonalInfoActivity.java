/*
 * Walks the user through getting a personal certificate. After a yes/no prompt it posts the user's
 * name and ID number to a register endpoint, splits the DN in the reply, and keeps the DN parts in
 * shared preferences. A PIN pad then takes the phone PIN, which is checked against Values.pin and
 * passed to the service object to build a P10 request; that request and the register_id from the
 * first reply are posted to fetch the signing and encryption certificates. The certificates are
 * imported through the service and the signing certificate is parsed for its subject, validity and
 * serial number. The serial is then bound to Values.userID on a second server before
 * RegisterResultActivity opens; each step runs only when the previous reply reports success, and
 * each branch that ends the flow closes the shared loading dialog mWeiboDialog and shows a tip.
 */
package cn.com.jalletec.anxinbao.activity.mine;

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
import cn.com.jalletec.anxinbao.activity.home.RegisterResultActivity;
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

/**
 * 描述：个人证书页面
 */
public class PersonalInfoActivity extends BaseActivity {

    ImageView button_backward;
    Button btn_next;
    /**
     * Both paths are relative and are appended to mobileIp from the base class when the requests
     * are built, so they must not start with a slash unless mobileIp lacks a trailing one.
     */
    String registerUrl = "qf/register";
    String getCertUrl = "qf/get_register_certificate";
    /**
     * These are static, so they belong to the class rather than to one screen and keep their
     * values across instances. register_id links the register call to the later certificate call,
     * and encPrivateKey is written twice, once as received and once after trimming.
     */
    static String register_id, p10Value, encPrivateKey, signCert;
    private ChoiceDialog myDialog;
    /**
     * Filled with the subject DN of the issued signing certificate once it has been parsed, and
     * stored in preferences under "dn".
     */
    String DN = "";
    TextView tv_owner, tv_phone, tv_dn, text_title;
    /**
     * Sent as the cn and ou form fields of the register call. Both start empty and are filled in
     * onCreate from Values; cn_3 is later replaced by the CN parsed from the register reply, so a
     * second attempt on the same screen sends that parsed name instead of Values.userName.
     */
    public String cn_3 = "";
    public String ou = "";

    /**
     * Binds the views, shows the user's name and ID number, and wires the confirm button to
     * createUserCert and the back icon to onBackPressed; nothing is sent to any server until the
     * user confirms.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        tv_owner = (TextView) findViewById(R.id.tv_owner);
        tv_dn = (TextView) findViewById(R.id.tv_dn);
        text_title = (TextView) findViewById(R.id.text_title);
        // The two text fields show Values.userName and Values.idCard, the same two values that
        // onCreate copies into cn_3 and ou for the register request.
        tv_owner.setText(Values.userName);
        tv_dn.setText(Values.idCard);
        text_title.setText("证书信息");

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUserCert();
            }
        });
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Copied after the views are bound; they must be set before createUserCert runs, since its
        // worker thread reads them when building the form.
        cn_3 = Values.userName;
        ou = Values.idCard;
    }

    /***
     * 报文封装公共生成p10方法
     */
    private void createUserCert() {
        myDialog = new ChoiceDialog(this, R.style.MyDialog);
        myDialog.setTitle("提 示");
        myDialog.setMessage("是否确认办理证书");
        myDialog.setYesOnclickListener("确定", new ChoiceDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                // The prompt is dismissed before the loading dialog opens, so only the loading
                // dialog is on screen while the requests run.
                myDialog.dismiss();
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(PersonalInfoActivity.this, "证书办理中，请勿中断操作...");
                // The form is built and enqueued on a new thread; OkHttp's enqueue returns at once
                // and calls back on its own worker thread, so the callbacks below run off the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        // application_code and password come from Values; cert_type and id_type
                        // are fixed codes sent as the strings "2" and "1".
                        formBuilder.add("application_code", Values.application_code);
                        formBuilder.add("password", Values.password);
                        formBuilder.add("cn", cn_3);
                        formBuilder.add("ou", ou);
                        formBuilder.add("cert_type", "2");
                        formBuilder.add("id_type", "1");

                        Request request = new Request.Builder()
                                .url(mobileIp + registerUrl)
                                .post(formBuilder.build())
                                .build();
                        // OkHttp calls onFailure only for network-level errors; an HTTP error
                        // status still reaches onResponse, where a body that is not JSON fails
                        // parsing and ends in the catch at the bottom.
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                createTipsDialog("网络错误");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // An OkHttp response body can be read only once, so the text is
                                // kept in responseData and reused for logging and parsing.
                                String responseData = response.body().string();
                                Log.e(TAG, responseData);
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    int status = jsonObject.getInt("status");
                                    String info = jsonObject.getString("info");
                                    // Success needs both status 1 and this exact info text; status
                                    // 1 with any other text still ends in the "信息提交失败" tip.
                                    if (status == 1 && info.equals("信息提交成功")) {
                                        // The data field is read as a string and parsed again as
                                        // its own JSONObject, from which register_id and the DN
                                        // are taken.
                                        String jsonStr = jsonObject.getString("data");
                                        JSONObject data = new JSONObject(jsonStr);
                                        register_id = data.getString("register_id");
                                        String dn = data.getString("dn");
                                        // The DN is split on commas only, so each part keeps any
                                        // space that followed a comma, and a value that itself
                                        // holds a comma is split in two.
                                        String[] str = dn.split(",");

                                        int length = str.length;
                                        String[] stringArray = new String[length];
                                        // Each part has its key prefix cut off: CN at index 0
                                        // (also saved into cn_3), OU at any index, and L=, S= or
                                        // C= wherever they appear; a part matching none of these
                                        // leaves a null slot. Example: "CN=Li,OU=110,L=X,S=Y,C=CN"
                                        // gives ["Li","110","X","Y","CN"].
                                        for (int i = 0; i < length; i++) {
                                            // 判断一下到底是几个参数，用length-5
                                            if (i == 0 && str[i].indexOf("CN=") >= 0) {
                                                cn_3 = str[i].substring(3);
                                                stringArray[i] = cn_3;
                                            } else if (i == 1 && str[i].indexOf("OU=") >= 0) {
                                                stringArray[i] = str[i].substring(3);
                                            } else if (i != 1 && str[i].indexOf("OU=") >= 0) {
                                                stringArray[i] = str[i].substring(3);
                                            } else if (str[i].indexOf("L=") >= 0) {
                                                stringArray[i] = str[i].substring(2);
                                            } else if (str[i].indexOf("S=") >= 0) {
                                                stringArray[i] = str[i].substring(2);
                                            } else if (str[i].indexOf("C=") >= 0) {
                                                stringArray[i] = str[i].substring(2);
                                            }
                                        }

                                        // before shifts the last three reads so city, province and
                                        // country always come from the final three parts. With six
                                        // parts such as "CN=Li,OU=110,OU=Dept,L=X,S=Y,C=CN",
                                        // before is 1 and city, province and country are read from
                                        // indices 3, 4 and 5. With exactly five parts, before is 0
                                        // and indices 2, 3 and 4 are read.
                                        int before = 0;
                                        if (stringArray.length > 5) {
                                            before = stringArray.length - 5;
                                        }
                                        // With fewer than five parts the read at index 4 or
                                        // earlier throws before all five writes are done, leaving
                                        // "cn" and possibly "ou" already saved; the exception ends
                                        // in the "服务出现故障" tip.
                                        FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "cn", stringArray[0]);
                                        // ou is taken from index 1 whatever that part is; if it
                                        // was not an OU= part the slot is null and null is
                                        // written.
                                        FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "ou", stringArray[1]);
                                        FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "city", stringArray[before + 2]);
                                        FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "province", stringArray[before + 3]);
                                        FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "country", stringArray[before + 4]);

                                        // The User is filled by reading back the preference values
                                        // just written, so it carries the DN parts from this
                                        // reply. The country is fixed to "CN" and the org to a
                                        // constant string, regardless of the parsed country.
                                        final User user = new User();
                                        user.setUnitName(FileUtil.sharePreferencesReadData(PersonalInfoActivity.this, "ou"));
                                        user.setUserName(FileUtil.sharePreferencesReadData(PersonalInfoActivity.this, "cn"));
                                        user.setCountryName("CN");
                                        user.setUserOrg("cocryptoSM2");
                                        user.setProvince(FileUtil.sharePreferencesReadData(PersonalInfoActivity.this, "province"));
                                        user.setCity(FileUtil.sharePreferencesReadData(PersonalInfoActivity.this, "city"));

                                        // ifMobilePhoneShield, from the base class, gates the rest
                                        // of the flow; when it is false the flow stops with the
                                        // init tip even though registration on the server already
                                        // succeeded.
                                        if (ifMobilePhoneShield) {
                                            // The PIN pad is a UI component, so it is built on the
                                            // main thread; its click callbacks, including the
                                            // ZAYK_EncodeReqInfo call below, therefore run there
                                            // as well.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final PayPassDialog dialog = new PayPassDialog(PersonalInfoActivity.this);
                                                    dialog.getPayViewPass().setPayClickListener(new PayPassView.OnPayClickListener() {
                                                        @Override
                                                        public void onPassFinish(final String passContent) {
                                                            dialog.dismiss();
                                                            // 校验输入的密码是否是手机pin码
                                                            if (!Values.pin.equals(FileUtil.pinDigest(passContent, Values.pin))) {
                                                                createTipsDialog("请输入正确的手机pin码");
                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                return;
                                                            }
                                                            try {
                                                                // The plain typed PIN, not its digest, is passed
                                                                // with the User; the returned JSON carries a code
                                                                // and, when that code is 200, the p10Value.
                                                                String p10Str = service.ZAYK_EncodeReqInfo(user, passContent);
                                                                Log.e("P10信息", p10Str);
                                                                JSONObject p10Json = new JSONObject(p10Str);
                                                                int code = p10Json.getInt("code");
                                                                if (code == 200) {
                                                                    // Values.pin is saved under "password" only once the
                                                                    // P10 has been built successfully.
                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "password", Values.pin);
                                                                    p10Value = p10Json.getString("p10Value");
                                                                    // The P10 is also kept in Values, so other screens
                                                                    // can read it after this flow.
                                                                    Values.p10Value = p10Value;
                                                                    FormBody.Builder builder = new FormBody.Builder();
                                                                    builder.add("password", Values.password);
                                                                    // register_id, the static set from the first reply,
                                                                    // ties this request to that registration record; the
                                                                    // P10 goes in the req field.
                                                                    builder.add("register_id", register_id);
                                                                    builder.add("req", p10Value);
                                                                    Request request1 = new Request.Builder()
                                                                            .url(mobileIp + getCertUrl)
                                                                            .post(builder.build())
                                                                            .build();
                                                                    // This second call follows the same pattern as the
                                                                    // first one: network errors go to onFailure, and
                                                                    // anything that is not status 1 with the exact
                                                                    // "下证成功" text ends in a tip.
                                                                    okHttpClient.newCall(request1).enqueue(new Callback() {
                                                                        @Override
                                                                        public void onFailure(Call call, IOException e) {
                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                            createTipsDialog("网络错误");
                                                                        }

                                                                        @Override
                                                                        public void onResponse(Call call, Response response) throws IOException {
                                                                            String responseData = response.body().string();
                                                                            log(responseData);
                                                                            try {
                                                                                JSONObject jsonObject = new JSONObject(responseData);
                                                                                int status = jsonObject.getInt("status");
                                                                                String info = jsonObject.getString("info");
                                                                                if (status == 1 && info.equals("下证成功")) {
                                                                                    String jsonStr = jsonObject.getString("data");
                                                                                    JSONObject data = new JSONObject(jsonStr);
                                                                                    // Both certificates are kept as the Base64 strings
                                                                                    // from the reply; signCert is later decoded for
                                                                                    // parsing and saved under "signCert" once the bind
                                                                                    // succeeds.
                                                                                    final String signCert = data.getString("signCert");
                                                                                    final String encCert = data.getString("encCert");
                                                                                    encPrivateKey = data.getString("encPrivateKey");//真实的encPrivateKey长度是388为有效长度，12字节做填充位
                                                                                    // Key trimming, certificate import, parsing and the
                                                                                    // bind request all run on a new thread started from
                                                                                    // inside this OkHttp callback.
                                                                                    new Thread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            // Bytes from offset 12 onward, 388 of them, are
                                                                                            // copied and re-encoded without line breaks. The
                                                                                            // decoded key must be at least 400 bytes: a 400-byte
                                                                                            // key keeps bytes 12 to 399 and anything longer is
                                                                                            // cut, while a shorter one makes System.arraycopy
                                                                                            // throw, which the outer catch turns into the "故障"
                                                                                            // tip.
                                                                                            byte[] bytes = Base64.decode(encPrivateKey, Base64.NO_WRAP);
                                                                                            byte[] data = new byte[388];
                                                                                            System.arraycopy(bytes, 12, data, 0, data.length);
                                                                                            encPrivateKey = Base64.encodeToString(data, Base64.NO_WRAP);
                                                                                            try {
                                                                                                // The import receives Values.userName, both
                                                                                                // certificates as received, the trimmed key and the
                                                                                                // plain typed PIN.
                                                                                                String importCertStr = service.ZAYK_ImportCert(Values.userName, signCert, encCert, encPrivateKey, passContent);
                                                                                                Log.e("证书导入结果", importCertStr);
                                                                                                JSONObject importJson = new JSONObject(importCertStr);
                                                                                                int code = importJson.getInt("code");
                                                                                                // msg is a field from the base class; the bind
                                                                                                // callback below reuses it for its own reply
                                                                                                // message.
                                                                                                msg = importJson.getString("msg");
                                                                                                // Both checks must pass: code 200 and this exact
                                                                                                // message text. Any other result closes the loading
                                                                                                // dialog and stops before parsing.
                                                                                                if (!msg.equals("证书导入成功") || code != 200) {
                                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                    createTipsDialog("保存证书失败");
                                                                                                    return;
                                                                                                }
                                                                                                // signCert is decoded with Base64.DEFAULT, which
                                                                                                // accepts line breaks, and the bytes are handed to
                                                                                                // ZAYK_ParseCert; a parse error goes to the catch at
                                                                                                // the end of this block.
                                                                                                byte[] decode = Base64.decode(signCert.getBytes(), Base64.DEFAULT);
                                                                                                final UserInfoType userInfoType;
                                                                                                try {
                                                                                                    userInfoType = service.ZAYK_ParseCert(decode);
                                                                                                    // These calls only write to the log; nothing else
                                                                                                    // uses their output.
                                                                                                    log("" + userInfoType.getNotBefore());
                                                                                                    log("" + userInfoType.getNotAfter());
                                                                                                    log(userInfoType.getSubjectDN());
                                                                                                    log(userInfoType.getSigAlgOID());
                                                                                                    log(userInfoType.getSerialNumber());
                                                                                                    log(userInfoType.getIssuerDN());

                                                                                                    DN = userInfoType.getSubjectDN();
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "dn", DN);
                                                                                                    // The pattern uses the device's default locale and
                                                                                                    // time zone. The not-before date is stored under
                                                                                                    // "beginTime" and the not-after date under
                                                                                                    // "afterTime".
                                                                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                                                    Date afterDate = userInfoType.getNotAfter();
                                                                                                    Date beforDate = userInfoType.getNotBefore();
                                                                                                    String afterTime = sdf.format(afterDate);
                                                                                                    String beforTime = sdf.format(beforDate);
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "beginTime", beforTime);
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "afterTime", afterTime);
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "serialNumber", userInfoType.getSerialNumber());
                                                                                                    // The subject DN is read by fixed position: C at
                                                                                                    // index 0, ST at 1, L at 2, O at 3, OU at 4, and CN
                                                                                                    // at 5, each kept only if its prefix is found there.
                                                                                                    // Example: "C=CN,ST=A,L=B,O=C,OU=D,CN=E" gives
                                                                                                    // ["CN","A","B","C","D","E"].
                                                                                                    String[] str = DN.split(",");

                                                                                                    int length = str.length;
                                                                                                    String[] stringArray_1 = new String[length];
                                                                                                    for (int i = 0; i < length; i++) {
                                                                                                        if (i == 5 && str[i].indexOf("CN=") >= 0) {
                                                                                                            stringArray_1[i] = str[i].substring(3);
                                                                                                        } else if (i == 4 && str[i].indexOf("OU=") >= 0) {
                                                                                                            stringArray_1[i] = str[i].substring(3);
                                                                                                        } else if (i == 3 && str[i].indexOf("O=") >= 0) {
                                                                                                            stringArray_1[i] = str[i].substring(2);
                                                                                                        } else if (i == 2 && str[i].indexOf("L=") >= 0) {
                                                                                                            stringArray_1[i] = str[i].substring(2);
                                                                                                        } else if (i == 1 && str[i].indexOf("ST=") >= 0) {
                                                                                                            stringArray_1[i] = str[i].substring(3);
                                                                                                        } else if (i == 0 && str[i].indexOf("C=") >= 0) {
                                                                                                            stringArray_1[i] = str[i].substring(2);
                                                                                                        }
                                                                                                    }

                                                                                                    // With fewer than six DN parts one of these reads
                                                                                                    // throws after "dn", the dates and the serial number
                                                                                                    // have already been saved; the catch below then
                                                                                                    // shows the "故障" tip.
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "C", stringArray_1[0]);
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "ST", stringArray_1[1]);
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "L", stringArray_1[2]);
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "O", stringArray_1[3]);
                                                                                                    // These overwrite the "ou" and "cn" values saved
                                                                                                    // from the register reply, so the later screens see
                                                                                                    // the names from the issued certificate.
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "ou", stringArray_1[4]);
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "cn", stringArray_1[5]);


                                                                                                    //解析issuer
                                                                                                    String[] issuerStr = userInfoType.getIssuerDN().split(",");
                                                                                                    int issuerLength = issuerStr.length;

                                                                                                    String[] issuerStringArray = new String[issuerLength];
                                                                                                    for (int i = 0; i < issuerLength; i++) {
                                                                                                        if (i == 5 && issuerStr[i].indexOf("CN=") >= 0) {
                                                                                                            issuerStringArray[i] = issuerStr[i].substring(3);
                                                                                                        } else if (i == 4 && issuerStr[i].indexOf("OU=") >= 0) {
                                                                                                            issuerStringArray[i] = issuerStr[i].substring(3);
                                                                                                        } else if (i == 3 && issuerStr[i].indexOf("O=") >= 0) {
                                                                                                            issuerStringArray[i] = issuerStr[i].substring(2);
                                                                                                        } else if (i == 2 && issuerStr[i].indexOf("L=") >= 0) {
                                                                                                            issuerStringArray[i] = issuerStr[i].substring(2);
                                                                                                        } else if (i == 1 && issuerStr[i].indexOf("ST=") >= 0) {
                                                                                                            issuerStringArray[i] = issuerStr[i].substring(3);
                                                                                                        } else if (i == 0 && issuerStr[i].indexOf("C=") >= 0) {
                                                                                                            issuerStringArray[i] = issuerStr[i].substring(2);
                                                                                                        }
                                                                                                    }

                                                                                                    // The JSON body is built by hand: the serial number
                                                                                                    // is quoted, seals is an empty string, and
                                                                                                    // Values.userID is inserted without quotes, so it
                                                                                                    // appears as a raw JSON value.
                                                                                                    certBindJson = "{\n" +
                                                                                                            "  \"keyCertSerial\": \"" + userInfoType.getSerialNumber() + "\",\n" +
                                                                                                            "  \"seals\": \"\",\n" +
                                                                                                            "  \"userId\": " + Values.userID + "\n" +
                                                                                                            "}\n";
                                                                                                    RequestBody body = RequestBody.create(mediaType, certBindJson);
                                                                                                    // This request goes to ip + certBindUrl from the
                                                                                                    // base class, a separate base address from mobileIp,
                                                                                                    // and sets the JSON content type explicitly.
                                                                                                    Request request2 = new Request.Builder()
                                                                                                            .url(ip + certBindUrl)
                                                                                                            .post(body)
                                                                                                            .addHeader("content-type", "application/json")
                                                                                                            .build();
                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "issuercn", stringArray_1[5]);
                                                                                                    okHttpClient.newCall(request2).enqueue(new Callback() {
                                                                                                        @Override
                                                                                                        public void onFailure(Call call, IOException e) {
                                                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                            createTipsDialog("网络错误");
                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onResponse(Call call, Response response) throws IOException {
                                                                                                            // The loading dialog is closed before the reply is
                                                                                                            // parsed, so every outcome of the bind step ends
                                                                                                            // with it closed; the closes in the branches below
                                                                                                            // run again on an already-closed dialog.
                                                                                                            String certBindResultData = response.body().string();
                                                                                                            Log.e(TAG, certBindResultData);
                                                                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                            try {
                                                                                                                JSONObject jsonObject = new JSONObject(certBindResultData);
                                                                                                                int code = jsonObject.getInt("code");
                                                                                                                msg = jsonObject.getString("msg");
                                                                                                                // This service reports success as code 0, unlike the
                                                                                                                // status 1 and code 200 checks of the earlier steps.
                                                                                                                // Only then are the certificate saved and
                                                                                                                // Values.keyCertSerial set, after which the result
                                                                                                                // screen opens; this activity is not finished and
                                                                                                                // stays on the back stack.
                                                                                                                if (code == 0) {
                                                                                                                    FileUtil.sharePreferencesWriteData(PersonalInfoActivity.this, "signCert", signCert);
                                                                                                                    Values.keyCertSerial = userInfoType.getSerialNumber();
                                                                                                                    Intent intent = new Intent(PersonalInfoActivity.this, RegisterResultActivity.class);
                                                                                                                    startActivity(intent);
                                                                                                                } else {
                                                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                                    // On a non-zero code the server's own msg text is
                                                                                                                    // shown to the user as the tip.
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
                                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                    e.printStackTrace();
                                                                                                    createTipsDialog("故障");
                                                                                                    return;
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                                e.printStackTrace();
                                                                                                createTipsDialog("故障");
                                                                                                return;
                                                                                            }
                                                                                        }
                                                                                    }).start();
                                                                                } else {
                                                                                    // Any reply other than status 1 with "下证成功" ends
                                                                                    // here, after the P10 and PIN were already saved.
                                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                    createTipsDialog("下证失败，请重试");
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                // A malformed certificate reply ends in the same
                                                                                // "服务出现故障" tip used for the register step.
                                                                                e.printStackTrace();
                                                                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                                createTipsDialog("服务出现故障，请联系管理员");
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    // Reached when ZAYK_EncodeReqInfo returns a code
                                                                    // other than 200; no certificate request is sent.
                                                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                                    createTipsDialog("证书初始化失败，请重新登录软件");
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onPayForget() {
                                                            dialog.dismiss();
                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                        }

                                                        @Override
                                                        public void onPayClose() {
                                                            dialog.dismiss();
                                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // Shown when ifMobilePhoneShield is false, after
                                            // registration on the server has already succeeded.
                                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                                            createTipsDialog("证书初始化失败，请重新登录软件");
                                        }
                                    } else {
                                        // Reached when the register reply's status is not 1 or its
                                        // info text does not match exactly.
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                        createTipsDialog("信息提交失败");
                                    }
                                } catch (Exception e) {
                                    // Catches JSON errors in the register reply as well as
                                    // out-of-range reads from short DN arrays, and ends the flow
                                    // with the loading dialog closed.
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
        // Cancelling only dismisses the prompt; no loading dialog is opened and no request is
        // sent.
        myDialog.setNoOnclickListener("取消", new ChoiceDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }
}
