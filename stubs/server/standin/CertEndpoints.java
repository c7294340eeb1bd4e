// Part of the app-server stand-in (see StandInServer): certificate binding, password login and password change.
package standin;

import org.json.JSONObject;

class CertEndpoints {
    static void register(final StandInServer server) {
        // bind after an apply or a reissue, change-bind after a renewal: the user's certificate serial becomes this one.
        StandInServer.Endpoint bind = request -> {
            JSONObject user = server.user(request.json().optString("userId"));
            if (user == null) {
                return StandInServer.envelope(1, "用户不存在");
            }
            user.put("keyCertSerial", request.json().optString("keyCertSerial"));
            return StandInServer.ok();
        };
        server.on("mobile/cert/bind", bind);
        server.on("mobile/cert/change-bind", bind);
        server.on("mobile/authenticate/by-password", request -> {
            String phone = request.json().optString("phone");
            JSONObject user = server.find("users", "phonenumber", phone);
            if (!phone.matches("1[3-9]\\d{9}")) {
                return StandInServer.envelope(1, "请输入正确的手机号");
            }
            if (user == null) {
                return StandInServer.envelope(2, "用户不存在");
            }
            if (!user.getString("password").equals(request.json().optString("password"))) {
                return StandInServer.envelope(3, "密码错误");
            }
            server.db.put("signedIn", user.getString("userId"));
            return StandInServer.ok();
        });
        // The app sends the pref "accessToken" as Authorization, which nothing writes: the caller is the user signed in last.
        server.on("mobile/password-update", request -> {
            JSONObject user = server.user(server.db.optString("signedIn"));
            String newPassword = request.json().optString("newPassword");
            if (user == null) {
                return StandInServer.envelope(401, "请先登录");
            }
            if (!user.getString("password").equals(request.json().optString("oldPassword"))) {
                return StandInServer.envelope(1, "密码错误");
            }
            if (!newPassword.equals(request.json().optString("newPasswordRepeat"))) {
                return StandInServer.envelope(2, "两次密码不一致");
            }
            if (!newPassword.matches("(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[^a-zA-Z\\d]).{8,}")) {
                return StandInServer.envelope(3, "密码必须包括英文大小写、数字及特殊符号");
            }
            user.put("password", newPassword);
            return StandInServer.ok();
        });
        // ReissueCertActivity asks the app server, not the CA, for the reissue query (ca_service.php?act=reissue_query).
        server.on("ca_service.php", request -> server.ca.handle("reissue_query", request.fields));
    }
}
