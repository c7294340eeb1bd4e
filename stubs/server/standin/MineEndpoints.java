// Part of the app-server stand-in (see StandInServer): identity checks, bank cards, messages, projects.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class MineEndpoints {
    static void register(final StandInServer server) {
        server.on("get-bank", request -> {
            JSONArray cards = new JSONArray();
            JSONArray banks = server.select("banks", request.json().optString("userId"));
            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                cards.put(new JSONObject().put("bankId", bank.get("bankId")).put("bankName", bank.get("bankName")).put("bankNum", bank.get("bankNum")));
            }
            return StandInServer.ok(cards);
        });
        // The QR code on the web page asks for the user's data to be desensitised.
        server.on("dense-callback", request -> {
            JSONObject user = server.user(request.json().optString("userId"));
            if (user == null || !"true".equals(request.json().optString("flag"))) {
                return StandInServer.fail(1, "脱敏失败");
            }
            user.put("dense", true);
            return StandInServer.ok();
        });
    }
}
