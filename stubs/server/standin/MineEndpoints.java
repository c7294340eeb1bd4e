// Part of the app-server stand-in (see StandInServer): identity checks, bank cards, messages, projects.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class MineEndpoints {
    /** The identity that real-name-auth sets and cancel-auth clears. */
    static final String[] IDENTITY = {"idCard", "userName", "userAddr", "idCardImgUp", "idCardImgDown"};

    static void register(final StandInServer server) {
        // A picture (ID card side, face, signature) kept for the user; its URL goes on the user's record.
        server.on("upload-pic", request -> {
            JSONObject user = server.user(request.fields.get("userId"));
            if (user == null || !request.files.containsKey("file")) {
                return StandInServer.envelope(1, "上传失败");
            }
            String url = server.keepUpload(request.fileNames.get("file"), request.files.get("file"));
            if (!user.has("uploads")) {
                user.put("uploads", new JSONArray());
            }
            user.getJSONArray("uploads").put(url);
            return StandInServer.ok().put("url", url);
        });
        server.on("real-name-auth", request -> {
            JSONObject body = request.json();
            JSONObject user = server.user(body.optString("userId"));
            if (user == null) {
                return StandInServer.envelope(1, "用户不存在");
            }
            if (!uploaded(user, body.optString("idCardImgUp")) || !uploaded(user, body.optString("idCardImgDown"))) {
                return StandInServer.envelope(1, "请上传身份证正反面");
            }
            for (String key : IDENTITY) {
                user.put(key, body.optString(key));
            }
            user.put("faceAuth", 0);
            return StandInServer.ok();
        });
        // Passes when the picture was uploaded for the user and the identity is the one on record.
        server.on("face-auth", request -> {
            JSONObject body = request.json();
            JSONObject user = server.user(body.optString("userId"));
            if (user == null || user.getString("idCard").isEmpty() || !user.getString("idCard").equals(body.optString("idCardNo"))
                    || !user.getString("userName").equals(body.optString("name"))) {
                return StandInServer.envelope(1, "身份信息与实名认证不一致");
            }
            // The picture's content is never looked at: any file uploaded for this user passes,
            // unlike a real face check, which compares the face in the picture.
            if (!uploaded(user, body.optString("image"))) {
                return StandInServer.envelope(1, "未上传人脸照片");
            }
            user.put("faceAuth", 1).put("facePic", body.optString("image"));
            return StandInServer.envelope(0, "人脸验证通过");
        });
        server.on("cancel-auth", request -> {
            JSONObject user = server.user(request.json().optString("userId"));
            if (user == null) {
                return StandInServer.envelope(1, "用户不存在");
            }
            for (String key : IDENTITY) {
                user.put(key, "");
            }
            user.put("faceAuth", 0).remove("facePic");
            return StandInServer.ok();
        });
        // Binds the card once the SMS code sent to its phone (send-sms type 4) is given back.
        server.on("add-bank", request -> {
            JSONObject body = request.json();
            if (server.user(body.optString("userId")) == null) {
                return StandInServer.envelope(1, "用户不存在");
            }
            if (!server.checkSms(body.optString("phone"), body.optString("smsCode"))) {
                return StandInServer.envelope(1, "验证码错误");
            }
            JSONArray banks = server.db.getJSONArray("banks");
            banks.put(new JSONObject().put("bankId", String.valueOf(banks.length() + 1)).put("userId", body.optString("userId"))
                    .put("bankName", body.optString("bankName")).put("bankNum", body.optString("bankNum")).put("phone", body.optString("phone")));
            return StandInServer.ok();
        });
        server.on("get-bank", request -> {
            JSONArray cards = new JSONArray();
            JSONArray banks = server.select("banks", request.json().optString("userId"));
            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                cards.put(new JSONObject().put("bankId", bank.get("bankId")).put("bankName", bank.get("bankName")).put("bankNum", bank.get("bankNum")));
            }
            return StandInServer.ok(cards);
        });
        // The messages, paged by pageNo / pageSize: data {rows, total}.
        server.on("mobile/oper-log/list", request -> {
            JSONObject page = StandInServer.page(server.db.getJSONArray("messages"),
                    request.json().optInt("pageNo", 1), request.json().optInt("pageSize", 10));
            return StandInServer.ok(new JSONObject().put("rows", page.get("rows")).put("total", page.get("total")));
        });
        // The projects the user works on; an empty projectId means all of them.
        server.on("get-project", request -> {
            JSONObject body = request.json();
            JSONArray projects = server.db.getJSONArray("projects");
            JSONArray mine = new JSONArray();
            for (int i = 0; i < projects.length(); i++) {
                JSONObject project = projects.getJSONObject(i);
                String projectId = body.optString("projectId");
                if (contains(project.getJSONArray("members"), body.optString("userId"))
                        && (projectId.isEmpty() || projectId.equals(project.getString("projectId")))) {
                    mine.put(project);
                }
            }
            return StandInServer.ok(mine);
        });
        // The QR code on the web page asks for the user's data to be desensitised.
        server.on("dense-callback", request -> {
            JSONObject user = server.user(request.json().optString("userId"));
            if (user == null || !"true".equals(request.json().optString("flag"))) {
                return StandInServer.envelope(1, "脱敏失败");
            }
            user.put("dense", true);
            return StandInServer.ok();
        });
    }

    /** Whether the URL names a picture uploaded for the user. */
    private static boolean uploaded(JSONObject user, String url) throws Exception {
        return user.has("uploads") && contains(user.getJSONArray("uploads"), url);
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
