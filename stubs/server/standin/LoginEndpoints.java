// Part of the app-server stand-in (see StandInServer): SMS codes, login and the user's record.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginEndpoints {
    static void register(final StandInServer server) {
        // type 2 login, 3 contract signing, 4 bank card: the code goes to the phone number given.
        server.on("send-sms", request -> {
            String phone = request.json().optString("phonenumber");
            if (request.json().optInt("type") == 2 && server.find("users", "phonenumber", phone) == null) {
                return StandInServer.envelope(1, "该手机号未注册");
            }
            server.sendSms(phone);
            return StandInServer.ok();
        });
        server.on("login-appuser", request -> {
            String phone = request.json().optString("phonenumber");
            JSONObject user = server.find("users", "phonenumber", phone);
            if (user == null) {
                return StandInServer.envelope(1, "该手机号未注册");
            }
            if (!server.checkSms(phone, request.json().optString("smsCode"))) {
                return StandInServer.envelope(1, "验证码错误");
            }
            server.db.put("signedIn", user.getString("userId"));
            return StandInServer.ok(new JSONObject().put("userId", user.getString("userId")));
        });
        server.on("get-userinfo", request -> {
            JSONObject user = server.user(request.json().optString("userId"));
            if (user == null) {
                return StandInServer.envelope(1, "用户不存在");
            }
            JSONObject data = new JSONObject();
            for (String key : new String[]{"userId", "phonenumber", "userName", "companyName", "post", "idCard",
                    "userType", "keyCertSerial", "faceAuth"}) {
                data.put(key, user.get(key));
            }
            for (String key : new String[]{"idCardImgUp", "idCardImgDown"}) {
                String image = user.getString(key);
                data.put(key, image.isEmpty() || image.startsWith("http") ? image : server.fileUrl(image));
            }
            return StandInServer.ok(data);
        });
        // Invitations still waiting for the user's answer (status 1).
        server.on("get-managetodo", request -> {
            return StandInServer.ok(server.select("invitations", request.json().optString("userId"), "status", "1"));
        });
        // The answer to an invitation: 0 agree, 2 refuse.
        server.on("update-manageTodo", request -> {
            JSONObject body = request.json();
            JSONArray answered = server.select("invitations", body.optString("userId"), "projectId", body.optString("projectId"),
                    "roleKey", body.optString("roleKey"), "status", "1");
            if (answered.length() == 0) {
                return StandInServer.envelope(1, "邀请不存在或已处理");
            }
            answered.getJSONObject(0).put("status", body.getInt("status"));
            return StandInServer.ok();
        });
    }
}
