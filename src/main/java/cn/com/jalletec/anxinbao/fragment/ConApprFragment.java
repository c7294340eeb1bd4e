/*
 * Shows a list of approval items loaded from the server's get-approve endpoint, with a spinner of
 * item names for filtering, pull-to-refresh and load-more. getContractList loads page 1 when the
 * activity is created. getMoreContractList appends the next page, and getRefContractList reloads
 * everything seen so far as one larger page. All three parse the JSON answer on OkHttp's thread,
 * then post to the UI thread to rebuild rows through addNoSignConView while growing the shared
 * conInfoList and the static conNames array. SpinnerSelectedListener later redraws rows from
 * conInfoList alone, keeping those whose names match the chosen entry.
 */
package cn.com.jalletec.anxinbao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.appr.AdminConApprActivity;
import cn.com.jalletec.anxinbao.utils.Arith;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;
import cn.com.jalletec.anxinbao.view.ConInfo;
import cn.com.jalletec.anxinbao.view.NoSignConView;
import cn.com.jalletec.anxinbao.view.WeiboDialogUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConApprFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Last server msg. It is written in a network callback and read later inside a runOnUiThread
     * runnable, so the tip dialog shows whatever value the field holds when the runnable runs.
     */
    String msg;
    // 当前合同审批列表
    ConInfo conInfo;
    /**
     * Every row loaded since the last reset. The spinner filter reads only this list, so a row
     * that is not in it can't come back through filtering.
     */
    List<ConInfo> conInfoList;
    LinearLayout con_appr;
    NoSignConView noSignConView;
    RefreshLayout refl_con_appr;
    TextView no_con_appr_tips;
    /**
     * Loop index kept as a field. It carries no meaning between one loop and the next.
     */
    int x = 0;
    /**
     * Number of pages loaded so far. It starts at 1 because getContractList fetches page 1, and
     * getRefContractList multiplies it by Values.pageSize to fetch all loaded pages again in one
     * request.
     */
    int count = 1;
    int pageNo = 0;
    int total = 0;
    /**
     * Upper bound for count, computed from total by Arith.div after page 1 or a refresh.
     * getMoreContractList stops asking for pages once count passes it.
     */
    int howManyPages = 0;
    private String noSignConId;
    /**
     * apprState and conType are sent as state and type in every request body, and nothing in this
     * class changes them.
     */
    int apprState = 1;
    int conType = 2;
    // 下拉列表
    private Spinner con_appr_spinner;
    private ArrayAdapter<String> adapter;
    private String instanceId;
    private String conName;
    /**
     * Static, so one array is shared by every instance of this fragment and outlives any one of
     * them. Index 0 is always 全部 and each later slot holds a row name in load order, so spinner
     * positions match conNames indexes one to one.
     */
    private static String[] conNames = {"全部"};
    Intent intent;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoginStatus();
        con_appr = getActivity().findViewById(R.id.con_appr);
        no_con_appr_tips = getActivity().findViewById(R.id.no_con_appr_tips);
        // The no-data tip stays hidden until a load returns zero rows.
        no_con_appr_tips.setVisibility(View.GONE);
        refl_con_appr = getActivity().findViewById(R.id.refl_con_appr);
        //当前合同审批列表
        getContractList();

        // 下拉列表
        con_appr_spinner = getActivity().findViewById(R.id.con_appr_spinner);
        //将可选内容与ArrayAdapter连接起来
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, conNames);

        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //将adapter 添加到spinner中
        con_appr_spinner.setAdapter(adapter);

        //添加事件Spinner事件监听
        con_appr_spinner.setOnItemSelectedListener(new ConApprFragment.SpinnerSelectedListener());

        //显示下拉列表
        con_appr_spinner.setVisibility(View.VISIBLE);

// 下拉
        refl_con_appr.setEnableRefresh(true); // 是否启用下拉刷新功能
        // Pull-down replaces the list and load-more appends to it. Each gets the layout so the
        // loader can end its animation.
        refl_con_appr.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                getRefContractList(refreshlayout);
            }
        });

        // 上拉
        refl_con_appr.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                getMoreContractList(refreshLayout);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_con_appr, container, false);
        return view;
    }

    //左侧待签合同控件设置
    private void addNoSignConView(String noSignConName, final int id, final String instanceId) {
        // The intent field is replaced on every call, so all row views share the Intent made last.
        // The extras are written at click time from this call's own id and instanceId, so each
        // click still carries its own row's values.
        intent = new Intent(getActivity(), AdminConApprActivity.class);
        // Each call appends one row view to con_appr. Callers clear the container first when they
        // rebuild the whole list.
        noSignConView = new NoSignConView(getActivity());
        noSignConView.setTitleText(noSignConName);
        noSignConView.setBtn("   审批   ");
        // Index -1 adds the view at the end, so rows keep the order in which they were added.
        con_appr.addView(noSignConView, -1);

        noSignConView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // id and instanceId are final parameters captured by this listener. Adding ""
                // turns them into Strings, so a null instanceId would arrive as the text null.
                intent.putExtra("noSignConId", id + "");
                intent.putExtra("instanceId", instanceId + "");
                // Passes the stored frag preference through to the approval screen along with the
                // row's ids.
                intent.putExtra("frag", FileUtil.sharePreferencesReadData(getActivity(), "frag"));
                startActivity(intent);
            }
        });
    }

    //网络请求获取审批列表
    void getContractList() {
        // Starts a fresh list. conNames is reset too, so the spinner built in onActivityCreated
        // begins with only 全部.
        conInfoList = new ArrayList<>();
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "获取合同列表，请稍等...");
        conNames = new String[]{"全部"};
        // Asks for page 1 with Values.pageSize rows. pageSize is sent as a quoted string, while
        // pageNum, state, type and userId are spliced in as bare values, so userId must already
        // form valid JSON.
        String json = "{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": \"" + Values.pageSize + "\",\n" +
                "  \"state\": " + apprState + ",\n" +
                "  \"type\": " + conType + ",\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        Log.e(TAG, json);
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(ip + "get-approve")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue runs the call on OkHttp's worker threads. The callbacks below therefore run off
        // the main thread and reach views only through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getActivity() is null once the fragment is detached. Returning here keeps the
                // callback from touching views of a screen that is gone.
                if (getActivity() == null) {
                    return;
                }
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                // string() reads the whole body and can be consumed only once. It is read before
                // the detached check, so the response is drained in both cases.
                String responseStr = response.body().string();
                if (getActivity() == null) {
                    return;
                }
                Log.e(TAG, responseStr);
                try {
                    final JSONObject object = new JSONObject(responseStr);
                    int code = object.getInt("code");
                    msg = object.getString("msg");
                    if (code == 0) {
                        final JSONArray rows = object.getJSONArray("rows");
                        total = object.getInt("total");
                        // With fewer than 10 total rows, load-more is turned off. The limit is the
                        // literal 10, not Values.pageSize.
                        if (total < 10) {
                            refl_con_appr.setEnableLoadMore(false);
                        }
                        // This page count is the stop point for getMoreContractList. How it rounds
                        // is decided by Arith.div.
                        howManyPages = Arith.div(total, Values.pageSize, 100);
                        Log.e("total页码", howManyPages + "");

                        // An empty answer shows the no-data tip and leaves any existing rows and
                        // names as they were.
                        if (rows.length() == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    // 暂缺
                                    no_con_appr_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Clearing first means a second call of this method
                                        // rebuilds the rows instead of duplicating them.
                                        con_appr.removeAllViews();
                                        // conRows stores the row count of this response only, not
                                        // a running total.
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", rows.length() + "");
                                        // x is a field, so this loop shares its counter with the
                                        // other two loops.
                                        for (x = 0; x < rows.length(); x++) {
                                            JSONObject row = rows.getJSONObject(x);
                                            instanceId = row.getString("instanceId");
                                            conInfo = new ConInfo();
                                            noSignConId = row.getString("approveId");
                                            conName = row.getString("approveName");
                                            // Grows conNames by one slot per row. For example, 3
                                            // rows turn {全部} into 4 entries, with the names at
                                            // positions 1 to 3.
                                            conNames = Arrays.copyOf(conNames, conNames.length + 1);
                                            conNames[conNames.length - 1] = conName;
                                            //将可选内容与ArrayAdapter连接起来
                                            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, conNames);
                                            //设置下拉列表的风格
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            //将adapter 添加到spinner中
                                            con_appr_spinner.setAdapter(adapter);
                                            //添加事件Spinner事件监听
                                            con_appr_spinner.setOnItemSelectedListener(new ConApprFragment.SpinnerSelectedListener());
                                            //显示下拉列表
                                            con_appr_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            // approveId arrives as a string and is parsed to int
                                            // here. It is turned back into a string when the row
                                            // is clicked.
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfo.setInstanceId(instanceId);

                                            // Each row goes into conInfoList for later filtering
                                            // and onto the screen at once.
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId(), conInfo.getInstanceId());
                                        }
                                        // The loading dialog closes only after all rows are built.
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // A non-zero code shows the server's own msg, and the list is left
                        // unchanged.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException | IllegalAccessException e) {
                    // JSON errors and the checked IllegalAccessException from this block both end
                    // in the generic service-fault tip without changing any rows.
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createTipsDialog("服务出现故障，请联系管理员");
                        }
                    });
                }
            }
        });
    }

    // 上拉加载审批列表
    void getMoreContractList(final RefreshLayout refreshLayout) {
        // count is raised before the check; a failed request or a rejected answer lowers it again,
        // so the next load-more asks for that page once more.
        count++;
        // Worked example: after page 1, count is 1. If howManyPages is 3, the first two load-mores
        // fetch pages 2 and 3. The third raises count to 4, takes the else branch and switches
        // load-more off.
        if (count <= howManyPages) {
            // pageNum is sent as a quoted string here, unlike the bare 1 sent by the other two
            // loaders.
            String json = "{\n" +
                    "  \"pageNum\": \"" + count + "\",\n" +
                    "  \"pageSize\": \"" + Values.pageSize + "\",\n" +
                    "  \"state\": " + apprState + ",\n" +
                    "  \"type\": " + conType + ",\n" +
                    "  \"userId\": " + Values.userID + "\n" +
                    "}\n";
            Log.e(TAG, json);
            RequestBody body = RequestBody.create(mediaType, json);
            Request request = new Request.Builder()
                    .url(ip + "get-approve")
                    .post(body)
                    .addHeader("content-type", "application/json")
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    count--;
                    // finishLoadMore(false) ends the animation as failed. No tip dialog is shown
                    // for a network error on this path.
                    refreshLayout.finishLoadMore(false);
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    if (getActivity() == null) {
                        return;
                    }
                    Log.e(TAG, responseStr);
                    try {
                        JSONObject object = new JSONObject(responseStr);
                        int code = object.getInt("code");
                        msg = object.getString("msg");
                        // Success here also needs msg to equal 操作成功, a stricter test than the
                        // code-only check of the other loaders. Any other msg is shown to the
                        // user, and the same page is asked for next time.
                        if (code == 0 && msg.equals("操作成功")) {
                            final JSONArray rows = object.getJSONArray("rows");
                            total = object.getInt("total");
                            if (total < 10) {
                                refreshLayout.setEnableLoadMore(false);
                            }
                            // Unlike the other loaders, this runnable clears neither con_appr nor
                            // conInfoList and conNames. New rows and names are appended after the
                            // existing ones, which keeps spinner positions aligned with conNames.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // conRows here holds the size of this page alone.
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", rows.length() + "");
                                        for (x = 0; x < rows.length(); x++) {
                                            JSONObject row = rows.getJSONObject(x);
                                            instanceId = row.getString("instanceId");
                                            conInfo = new ConInfo();
                                            noSignConId = row.getString("approveId");
                                            conName = row.getString("approveName");
                                            conNames = Arrays.copyOf(conNames, conNames.length + 1);
                                            conNames[conNames.length - 1] = conName;
                                            //将可选内容与ArrayAdapter连接起来
                                            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, conNames);
                                            //设置下拉列表的风格
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            //将adapter 添加到spinner中
                                            con_appr_spinner.setAdapter(adapter);
                                            //添加事件Spinner事件监听
                                            con_appr_spinner.setOnItemSelectedListener(new ConApprFragment.SpinnerSelectedListener());
                                            //显示下拉列表
                                            con_appr_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfo.setInstanceId(instanceId);

                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId(), conInfo.getInstanceId());
                                        }
                                        // Zero delay ends the load-more animation right after the
                                        // rows are appended.
                                        refreshLayout.finishLoadMore(0);
                                    } catch (JSONException e) {
                                        // If parsing fails partway, the rows already added stay
                                        // and count stays raised.
                                        refreshLayout.finishLoadMore(0);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // count is lowered here on the UI thread, so the next
                                    // load-more requests the same page again.
                                    count--;
                                    refreshLayout.finishLoadMore(0);
                                    createTipsDialog(msg);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                count--;
                                refreshLayout.finishLoadMore(0);
                                createTipsDialog("服务出现故障，请联系管理员");
                            }
                        });
                    }
                }
            });
        } else {
            // No request is sent once count has passed howManyPages. Load-more is switched off and
            // the pending animation ends.
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.finishLoadMore(0);
        }
    }

    //重新获取审批列表
    void getRefContractList(final RefreshLayout refreshlayout) {
        // Fetches every loaded row again as one page. pageSize is Values.pageSize times count, for
        // example 10 × 3 = 30 rows after three pages, so the list keeps its length after a
        // refresh. count itself is not changed.
        String json = "{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": \"" + Values.pageSize * count + "\",\n" +
                "  \"state\": " + apprState + ",\n" +
                "  \"type\": " + conType + ",\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        Log.e(TAG, json);
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(ip + "get-approve")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A refresh that ends after the fragment is detached is dropped, and no views are
                // touched.
                if (getActivity() == null) {
                    return;
                }
                Log.e(TAG, String.valueOf(e.getMessage()));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh animation is stopped before the network-error tip is shown.
                        refreshlayout.finishRefresh(0);
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (getActivity() == null) {
                    return;
                }
                Log.e(TAG, responseStr);
                try {
                    final JSONObject object = new JSONObject(responseStr);
                    int code = object.getInt("code");
                    msg = object.getString("msg");
                    if (code == 0) {
                        final JSONArray rows = object.getJSONArray("rows");
                        total = object.getInt("total");
                        // The same fixed limit of 10 applies after a refresh.
                        if (total < 10) {
                            refl_con_appr.setEnableLoadMore(false);
                        }
                        // howManyPages is recomputed from the fresh total, so the next load-more
                        // compares count against the server's current size.
                        howManyPages = Arith.div(total, Values.pageSize, 100);
                        Log.e("total页码", howManyPages + "");

                        if (rows.length() == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Ends the refresh before showing the no-data tip.
                                    refreshlayout.finishRefresh(0);
                                    // 暂缺
                                    no_con_appr_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The old views are cleared only once rows arrive; if the
                                        // refresh fails or returns zero rows, the earlier list
                                        // stays on screen. The list and spinner names restart from
                                        // 全部 here too, so the spinner keeps offering the names it
                                        // holds until new ones arrive.
                                        con_appr.removeAllViews();
                                        conInfoList = new ArrayList<>();
                                        conNames = new String[]{"全部"};
                                        // As in getContractList, conRows gets the row count of
                                        // this response.
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", rows.length() + "");
                                        for (x = 0; x < rows.length(); x++) {
                                            JSONObject row = rows.getJSONObject(x);
                                            instanceId = row.getString("instanceId");
                                            conInfo = new ConInfo();
                                            noSignConId = row.getString("approveId");
                                            conName = row.getString("approveName");
                                            conNames = Arrays.copyOf(conNames, conNames.length + 1);
                                            conNames[conNames.length - 1] = conName;
                                            //将可选内容与ArrayAdapter连接起来
                                            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, conNames);
                                            //设置下拉列表的风格
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            //将adapter 添加到spinner中
                                            con_appr_spinner.setAdapter(adapter);
                                            //添加事件Spinner事件监听
                                            con_appr_spinner.setOnItemSelectedListener(new ConApprFragment.SpinnerSelectedListener());
                                            //显示下拉列表
                                            con_appr_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfo.setInstanceId(instanceId);

                                            conInfoList.add(conInfo);
                                            // Rows are rebuilt in server order from the rows just
                                            // fetched, so names added or removed on the server
                                            // show up here.
                                            addNoSignConView(conInfo.getName(), conInfo.getId(), conInfo.getInstanceId());
                                        }
                                        // The refresh animation ends only after the rebuild loop
                                        // finishes.
                                        refreshlayout.finishRefresh(0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    } else {
                        // A non-zero code stops the animation and shows the server's msg. The old
                        // rows stay in place.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshlayout.finishRefresh(0);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException | IllegalAccessException e) {
                    // Parse errors and the checked IllegalAccessException end the refresh and show
                    // the generic service-fault tip.
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishRefresh(0);
                            createTipsDialog("服务出现故障，请联系管理员");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    // 使用数组形式操作
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * arg2 is the chosen position, and it indexes conNames directly because conNames backs the
         * adapter set last. Choosing 全部 passes an empty string to the matcher, and any other
         * choice passes the picked name. Rows are rebuilt from conInfoList only, with no server
         * request.
         */
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Log.e(TAG, conNames[arg2]);
            String conApprName = conNames[arg2];
            // The container is cleared so that only the matching rows are drawn again.
            con_appr.removeAllViews();
            if (conApprName.equals("全部")) {
                conApprName = "";
            }
            // 根据名称查询合同
            for (int i = 0; i < conInfoList.size(); i++) {
                ConInfo info = conInfoList.get(i);
                // FileUtil.matchStringByRegularExpression decides each match from the row name and
                // the chosen text. Matching rows are added again through addNoSignConView, so
                // clicking them still opens the approval screen with their own ids.
                if (FileUtil.matchStringByRegularExpression(info.getName(), conApprName)) {
                    addNoSignConView(info.getName(), info.getId(), info.getInstanceId());
                }
            }
        }

        /**
         * Nothing is redrawn here, so the rows currently on screen stay as they are.
         */
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
