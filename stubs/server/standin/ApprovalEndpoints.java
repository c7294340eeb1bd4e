// Part of the app-server stand-in (see StandInServer): approvals of contracts and salary sheets.
package standin;

class ApprovalEndpoints {
    static void register(final StandInServer server) {
        // type 1 salary, 2 contract, 0 both; state 1 pending, 2 approved, absent both; paged. An unknown user's session has expired.
        server.on("get-approve", request -> {
            if (server.user(request.json().optString("userId")) == null) {
                return StandInServer.fail(401, "登录状态失效");
            }
            String type = request.json().optString("type");
            return StandInServer.page(server.select("approvals", request.json().optString("userId"),
                    "type", "0".equals(type) ? null : type, "state", request.json().optString("state", null)),
                    request.json().optInt("pageNum", 1), request.json().optInt("pageSize", 10));
        });
    }
}
