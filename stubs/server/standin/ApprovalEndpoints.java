// Part of the app-server stand-in (see StandInServer): approvals of contracts and salary sheets.
package standin;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class ApprovalEndpoints {
    static void register(final StandInServer server) {
        // type 1 salary, 2 contract, 0 both; state 1 pending, 2 approved, absent both; paged. An unknown user's session has expired.
        server.on("get-approve", request -> {
            if (server.user(request.json().optString("userId")) == null) {
                return StandInServer.envelope(401, "登录状态失效");
            }
            String type = request.json().optString("type");
            return StandInServer.page(server.select("approvals", request.json().optString("userId"),
                    "type", "0".equals(type) ? null : type, "state", request.json().optString("state", null)),
                    request.json().optInt("pageNum", 1), request.json().optInt("pageSize", 10));
        });
        server.on("get-approve-detail", request -> {
            JSONObject approval = approval(server, request.json());
            if (approval == null) {
                return StandInServer.envelope(1, "审批事项不存在");
            }
            return StandInServer.ok(new JSONObject().put("approveName", approval.getString("approveName"))
                    .put("fileUrl", server.fileUrl(approval.getString("fileUrl"))));
        });
        // A decision counts only when signValue is a PKCS#7 signature over signText by the certificate in certValue.
        server.on("approve-agree", request -> {
            JSONObject body = request.json();
            JSONObject approval = approval(server, body);
            if (approval == null || !"1".equals(approval.getString("state"))) {
                return StandInServer.envelope(1, "审批事项不存在或已审批");
            }
            if (!CaStandIn.verifyP7(body.optString("signValue"), body.optString("signText"), body.optString("certValue"))) {
                return StandInServer.envelope(2, "签名验证失败");
            }
            JSONObject user = server.user(body.optString("userId"));
            boolean agree = body.optInt("agree") == 1;
            approval.put("state", "2").put("agree", agree).put("signValue", body.getString("signValue"));
            approval.getJSONArray("history").put(new JSONObject().put("approveUser", user.getString("userName"))
                    .put("roleName", user.getString("post"))
                    .put("approveTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("comment", agree ? "通过" : "驳回：" + body.optString("rejectReason")));
            return StandInServer.ok();
        });
        server.on("history-list", request -> {
            JSONObject approval = server.find("approvals", "instanceId", request.json().optString("instanceId"));
            if (approval == null) {
                return StandInServer.envelope(1, "审批事项不存在");
            }
            return StandInServer.ok().put("rows", approval.getJSONArray("history"));
        });
    }

    /** The user's approval named by approveId and type. */
    private static JSONObject approval(StandInServer server, JSONObject body) throws Exception {
        JSONObject approval = server.find("approvals", "approveId", body.optString("approveId"));
        return approval != null && approval.getString("userId").equals(body.optString("userId"))
                && approval.getString("type").equals(body.optString("type")) ? approval : null;
    }
}
