// Part of the app-server stand-in (see StandInServer): labour contracts and handwritten signatures.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class ContractEndpoints {
    static void register(final StandInServer server) {
        // signStatus 0 to sign, 1 signed, 2 expired, 3 completed; paged by pageNum / pageSize.
        server.on("list-contract", request -> StandInServer.page(
                server.select("contracts", request.json().optString("userId"), "signStatus", request.json().optString("signStatus", null)),
                request.json().optInt("pageNum", 1), request.json().optInt("pageSize", 10)));
        // The contract's PDF (bankFile) as a URL the stand-in serves.
        server.on("get-contract", request -> {
            JSONObject contract = contract(server, request, null);
            return contract == null ? StandInServer.envelope(1, "合同不存在") : StandInServer.ok(new JSONObject()
                    .put("contractName", contract.get("contractName")).put("bankFile", server.fileUrl(contract.getString("bankFile"))));
        });
        // The contract's key terms.
        server.on("list-emp-contract", request -> {
            JSONObject contract = contract(server, request, null);
            return contract == null ? StandInServer.envelope(1, "合同不存在") : StandInServer.ok(new JSONObject()
                    .put("contractName", contract.get("contractName")).put("textParams", contract.get("textParams")));
        });
        // The code that send-sms (type 3) sent to the user's phone.
        server.on("sms-code-auth", request -> {
            JSONObject user = server.user(request.json().optString("userId"));
            if (user == null || !server.checkSms(user.getString("phonenumber"), request.json().optString("smsCode"))) {
                return StandInServer.envelope(1, "验证码错误");
            }
            return StandInServer.ok();
        });
        server.on("list-signature", request -> {
            JSONArray rows = new JSONArray();
            JSONArray signatures = server.select("signatures", request.json().optString("userId"));
            for (int i = 0; i < signatures.length(); i++) {
                String image = signatures.getJSONObject(i).getString("image");
                rows.put(new JSONObject().put("id", signatures.getJSONObject(i).get("id"))
                        .put("image", image.startsWith("http") ? image : server.fileUrl(image)));
            }
            return StandInServer.ok().put("rows", rows).put("total", rows.length());
        });
        // JSON: userId and image, the URL that upload-pic gave for the picture.
        server.on("add-signature", request -> {
            String image = request.json().optString("image");
            if (image.isEmpty() || server.user(request.json().optString("userId")) == null) {
                return StandInServer.envelope(1, "添加失败");
            }
            // Ids are not reused: delete-signature keeps the highest one it removed.
            JSONArray signatures = server.db.getJSONArray("signatures");
            int id = server.db.optInt("lastSignatureId");
            for (int i = 0; i < signatures.length(); i++) {
                id = Math.max(id, signatures.getJSONObject(i).getInt("id"));
            }
            signatures.put(new JSONObject().put("id", String.valueOf(id + 1)).put("userId", request.json().optString("userId")).put("image", image));
            return StandInServer.ok();
        });
        server.on("delete-signature", request -> {
            JSONArray signatures = server.db.getJSONArray("signatures");
            for (int i = 0; i < signatures.length(); i++) {
                JSONObject signature = signatures.getJSONObject(i);
                if (signature.getString("id").equals(request.json().optString("id"))
                        && signature.getString("userId").equals(request.json().optString("userId"))) {
                    server.db.put("lastSignatureId", Math.max(server.db.optInt("lastSignatureId"), signature.getInt("id")));
                    signatures.remove(i);
                    return StandInServer.ok();
                }
            }
            return StandInServer.envelope(1, "签名不存在");
        });
        // Signs a contract waiting to be signed with one of the user's signatures: it moves to signed.
        server.on("sign-contract", request -> {
            JSONObject contract = contract(server, request, "0");
            JSONArray signature = server.select("signatures", request.json().optString("userId"), "id", request.json().optString("imageId"));
            if (contract == null || signature.length() == 0) {
                return StandInServer.envelope(1, contract == null ? "合同不存在或已签署" : "签名不存在");
            }
            contract.put("signStatus", "1").put("signImage", signature.getJSONObject(0).getString("image"));
            return StandInServer.ok();
        });
    }

    /** The user's contract named by contractId (in the given signStatus, null: any), or null. */
    private static JSONObject contract(StandInServer server, StandInServer.Request request, String signStatus) throws Exception {
        JSONArray found = server.select("contracts", request.json().optString("userId"),
                "contractApproveId", request.json().optString("contractId"), "signStatus", signStatus);
        return found.length() == 0 ? null : found.getJSONObject(0);
    }
}
