// Part of the app-server stand-in (see StandInServer): labour contracts and handwritten signatures.
package standin;

class ContractEndpoints {
    static void register(final StandInServer server) {
        // signStatus 0 to sign, 1 signed, 2 expired, 3 completed; paged by pageNum / pageSize.
        server.on("list-contract", request -> StandInServer.page(
                server.select("contracts", request.json().optString("userId"), "signStatus", request.json().optString("signStatus", null)),
                request.json().optInt("pageNum", 1), request.json().optInt("pageSize", 10)));
    }
}
