/*
 * Shows the contracts that the list-contract endpoint returns for signStatus 2 and the current
 * user, lets the user filter them by project name with a spinner, and pages in more results
 * through a pull-up load-more layout. getContractList runs once the activity is created and
 * fetches page 1. getMoreContractList appends later pages, and getRefContractList fetches all
 * pages loaded so far in one request. Each response arrives on an OkHttp background thread, and
 * its rows are then turned into ConInfo objects, stored in conInfoList and drawn as NoSignConView
 * rows on the UI thread, while projectNames collects the spinner's choices. The spinner filter
 * redraws from conInfoList, and the page counter count and howManyPages tie the loaders together.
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
import cn.com.jalletec.anxinbao.activity.home.ToBeConActivity;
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

public class ExpiredConFragment extends BaseFragment {
    LinearLayout expired_con;
    TextView exp_tips;
    private Spinner exp_con_spinner;
    private ArrayAdapter<String> adapter;
    /**
     * Spinner choices. The field is static, so every instance shares it. Each full load resets it
     * to the single "全部" entry before appending names from the response.
     */
    private static String[] projectNames = {"全部"};
    NoSignConView noSignConView;
    Intent intent;
    RefreshLayout refl_exp_con;
    String msg;
    int x = 0;
    /**
     * Number of the last page loaded. It starts at 1 because getContractList asks for pageNum 1.
     * getMoreContractList raises it before each request and lowers it again when that request
     * fails, and getRefContractList multiplies the page size by it.
     */
    int count = 1;
    ConInfo conInfo;
    /**
     * Contracts parsed since the last getContractList. The spinner filter redraws the list from
     * here without contacting the server.
     */
    List<ConInfo> conInfoList = new ArrayList<ConInfo>();
    private String conName;
    private String noSignConId;
    int pageNo = 0;
    /**
     * Row count that the server reported in the last successful response.
     */
    int total = 0;
    /**
     * Used only to compute howManyPages and matches the load-more cutoff of 10; requests send
     * Values.pageSize instead.
     */
    int pageSize = 10;
    /**
     * Result of Arith.div over total and pageSize. getMoreContractList stops requesting once count
     * goes past it.
     */
    int howManyPages = 0;
    private String projectName;

    public ExpiredConFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expired_con, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The base class's login check runs before any view lookup or request is made.
        getLoginStatus();
        // Views are looked up through the activity, which finds them because the fragment's
        // inflated view is part of the activity's hierarchy by this point.
        expired_con = (LinearLayout) getActivity().findViewById(R.id.expired_con);
        exp_tips = (TextView) getActivity().findViewById(R.id.exp_tips);
        exp_con_spinner = (Spinner) getActivity().findViewById(R.id.exp_con_spinner);
        // The empty-list hint stays hidden until a full load returns zero rows.
        exp_tips.setVisibility(View.GONE);
        //适配器
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, projectNames);
        //设置样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        exp_con_spinner.setAdapter(adapter);
        exp_con_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        // At first the spinner offers only the entries projectNames holds now; each response later
        // replaces its adapter.
        exp_con_spinner.setVisibility(View.VISIBLE);
        refl_exp_con = (RefreshLayout) getActivity().findViewById(R.id.refl_exp_con);
        // Pull-to-refresh is switched off here. Load-more stays on until a response reports fewer
        // than 10 rows in total or count goes past howManyPages.
        refl_exp_con.setEnableRefresh(false);
        refl_exp_con.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getRefContractList(refreshlayout);
            }
        });
        refl_exp_con.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getMoreContractList(refreshLayout);
            }
        });
        // The first page is requested only after the spinner, adapter and layout listeners are
        // wired, because the response handler writes to all of them.
        getContractList();
    }

    /**
     * Redraws the row list from conInfoList whenever a project is chosen, so filtering never makes
     * a network call.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Read from the spinner's own adapter: projectNames is reset before a load's answer
            // arrives, while the spinner still shows the older entries.
            String chooseItem = (String) parent.getItemAtPosition(position);
            // All rows are removed first, so the list holds only the matches for the current
            // choice.
            expired_con.removeAllViews();//静态线性布局
            // The "全部" entry is turned into an empty string before it is matched against each
            // contract's project name.
            if(chooseItem.equals("全部")){
                chooseItem = "";
            }
            for (int i = 0; i < conInfoList.size(); i++) {
                ConInfo conInfoSpinner;
                conInfoSpinner = conInfoList.get(i);
                // Each contract's projectName is tested against the choice with
                // FileUtil.matchStringByRegularExpression in list order, so the matches keep the
                // order in which they were loaded.
                if (FileUtil.matchStringByRegularExpression(conInfoSpinner.getProjectName(), chooseItem)) {
                    addNoSignConView(conInfoSpinner.getName(), conInfoSpinner.getId());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Appends one NoSignConView row, titled with the contract name, to the end of expired_con.
     */
    private void addNoSignConView(String text, int signId) { //静态线性布局
        intent = new Intent(getActivity(), ToBeConActivity.class);
        noSignConView = new NoSignConView(getActivity());
        noSignConView.setTitleText(text);
        // addView(View, int) reads the second argument as the child index. MATCH_PARENT is -1, and
        // that index appends the row after the existing ones.
        expired_con.addView(noSignConView, ViewGroup.LayoutParams.MATCH_PARENT);
        noSignConView.rmBtn();
        noSignConView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Fetches page 1 behind a loading dialog, then rebuilds conInfoList, projectNames, the spinner
     * and the row list from the answer.
     */
    void getContractList() {
        // A new list replaces the old one, so a repeat load does not keep contracts from earlier
        // loads.
        conInfoList = new ArrayList<>();
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "获取合同列表，请稍等...");
        // Reset before the request is sent. The spinner keeps its current adapter until the
        // response builds a new one.
        projectNames = new String[]{"全部"};
        // The JSON body is built by concatenation: pageNum 1, the page size from Values.pageSize,
        // signStatus 2, and Values.userID inserted without quotes.
        String raw = "{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": " + Values.pageSize + "," +
                "\n" +
                "  \"signStatus\": 2,\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        Log.e(TAG, raw);
//通过带入文本（MediaType、字符串）创建RequestBody对象
        RequestBody requestBody = RequestBody.create(mediaType, raw);
//Request请求数据
        Request request = new Request.Builder()
                .url(ip + "list-contract")
                .post(requestBody)
                .addHeader("content-type", "application/json")
                .build();
//执行或提交请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The loading dialog is closed on failure as well, whether or not the fragment is
                // still attached.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));
                // OkHttp calls back on a background thread, which can be after the fragment has
                // been detached. getActivity() is then null, so nothing is posted to the UI.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });


            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                // The response body is read once, before the detached check.
                String s = response.body().string();
                Log.e(TAG, s);
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    final int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // Success needs both code 0 and the exact message "操作成功". Any other answer
                    // shows msg in a tips dialog.
                    if (code == 0 && msg.equals("操作成功")) {
                        JSONArray rows = jsonObject.getJSONArray("rows");
                        total = jsonObject.getInt("total");
                        // A total below 10 rows switches load-more off for this list.
                        if (total < 10) {
                            refl_exp_con.setEnableLoadMore(false);
                        }
                        // Recomputed on every full load, so a changed total moves the point at
                        // which getMoreContractList stops asking for pages.
                        howManyPages = Arith.div(total, pageSize, 100);
                        Log.e("total页码", howManyPages + "");
                        // A response with zero rows only reveals exp_tips and closes the dialog.
                        if (rows.length() == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    exp_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            // Row parsing and every view change run inside this UI-thread
                            // runnable, because views may be touched only on that thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The number of rows in this response is stored as a
                                        // string under the key "conRows" through FileUtil.
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", rows.length() + "");
                                        // Rows from an earlier load are cleared before this page
                                        // is drawn.
                                        expired_con.removeAllViews();
                                        // For each row, the code reads contractApproveId,
                                        // contractName and projectName, adds the project name to
                                        // projectNames, rebuilds the spinner adapter and appends
                                        // the row view.
                                        for (x = 0; x < rows.length(); x++) {
                                            JSONObject obj = rows.getJSONObject(x);
                                            conInfo = new ConInfo();
                                            noSignConId = obj.getString("contractApproveId");
                                            conName = obj.getString("contractName");
                                            projectName = obj.getString("projectName");
                                            // Example: ["全部","A"] and a row in project "A" grow to
                                            // ["全部","A","A"], and the result is then passed
                                            // through FileUtil.stringRemDup.
                                            projectNames = Arrays.copyOf(projectNames, projectNames.length + 1);
                                            projectNames[projectNames.length - 1] = projectName;
                                            projectNames = FileUtil.stringRemDup(projectNames);
                                            conInfo.setProjectName(projectName);
//                适配器
                                            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, projectNames);
//设置样式
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
//加载适配器
                                            exp_con_spinner.setAdapter(adapter);
                                            // A fresh adapter and listener are set for every row,
                                            // so after the loop the spinner holds projectNames as
                                            // the final row left it.
                                            exp_con_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            exp_con_spinner.setVisibility(View.VISIBLE);


                                            conInfo.setName(conName);
                                            // contractApproveId arrives as a string and is parsed
                                            // into the int id that ConInfo holds.
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId());
                                        }
                                        // The dialog is closed again here, on the UI thread, after
                                        // the rows are drawn.
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException | IllegalAccessException e) {
                    // Malformed JSON, a missing field, or the IllegalAccessException caught with
                    // it ends in a generic service-fault dialog.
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

    /**
     * Loads the next page and appends its rows below the existing ones, without clearing the row
     * list or conInfoList.
     */
    void getMoreContractList(final RefreshLayout refreshLayout) {
        // Example: after the first load count is 1. This line raises it to 2, and pageNum 2 is
        // requested only if howManyPages is at least 2.
        count++;
        if (count <= howManyPages) {
            String raw = "{\n" +
                    "  \"pageNum\": " + count + ",\n" +
                    "  \"pageSize\": " + Values.pageSize + "," +
                    "\n" +
                    "  \"signStatus\": 2,\n" +
                    "  \"userId\": " + Values.userID + "\n" +
                    "}\n";
            Log.e(TAG, raw);
//通过带入文本（MediaType、字符串）创建RequestBody对象
            RequestBody requestBody = RequestBody.create(mediaType, raw);
//Request请求数据
            Request request = new Request.Builder()
                    .url(ip + "list-contract")
                    .post(requestBody)
                    .addHeader("content-type", "application/json")
                    .build();
//执行或提交请求
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Undoing the increment lets the next pull ask for the same page again.
                    count--;
                    // Marks this load-more attempt as failed, so the layout's footer stops
                    // waiting.
                    refreshLayout.finishLoadMore(false);
                    Log.e(TAG, String.valueOf(e.getMessage()));


                }


                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    String s = response.body().string();
                    Log.e(TAG, s);
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        final int code = jsonObject.getInt("code");
                        msg = jsonObject.getString("msg");
                        if (code == 0 && msg.equals("操作成功")) {
                            JSONArray rows = jsonObject.getJSONArray("rows");
                            // total is refreshed, but howManyPages is left as the last full load
                            // computed it.
                            total = jsonObject.getInt("total");
                            if (total < 10) {
                                refl_exp_con.setEnableLoadMore(false);
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", rows.length() + "");
                                        // Rows are appended here. Unlike the full loads,
                                        // expired_con is not cleared, and projectNames keeps the
                                        // names from earlier pages.
                                        for (x = 0; x < rows.length(); x++) {
                                            JSONObject obj = rows.getJSONObject(x);
                                            conInfo = new ConInfo();
                                            noSignConId = obj.getString("contractApproveId");
                                            conName = obj.getString("contractName");
                                            projectName = obj.getString("projectName");
                                            projectNames = Arrays.copyOf(projectNames, projectNames.length + 1);
                                            projectNames[projectNames.length - 1] = projectName;
                                            projectNames = FileUtil.stringRemDup(projectNames);
                                            conInfo.setProjectName(projectName);
                                            //                适配器
                                            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, projectNames);
//设置样式
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
//加载适配器
                                            exp_con_spinner.setAdapter(adapter);
                                            exp_con_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            exp_con_spinner.setVisibility(View.VISIBLE);


                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId());
                                        }

                                        // Closes the load-more footer as successful with no delay.
                                        refreshLayout.finishLoadMore(0);
                                    } catch (JSONException e) {
                                        // A row that fails to parse ends the load as failed, and
                                        // the rows drawn before it stay in the list.
                                        refreshLayout.finishLoadMore(false);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // A rejected answer also rolls count back, so the same page can be
                            // requested again.
                            count--;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.finishLoadMore(false);
                                    createTipsDialog(msg);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure of the whole response rolls count back as well, before
                        // the failed footer and the fault dialog are shown.
                        count--;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishLoadMore(false);
                                createTipsDialog("服务出现故障，请联系管理员");
                            }
                        });
                    }
                }
            });
        } else {
            // Past the last page, load-more is switched off and the pending footer is closed, so
            // the layout stops waiting for rows.
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.finishLoadMore(0);
        }
    }

    /**
     * Fetches every page loaded so far in one request and redraws the list from that answer.
     */
    void getRefContractList(final RefreshLayout refreshlayout) {
        // The spinner choices are reset so that they are rebuilt only from the refreshed rows.
        projectNames = new String[]{"全部"};
        // Asks for pageNum 1 with page size Values.pageSize * count. Example: with count 3, one
        // request asks for three pages' worth of rows.
        String raw = "{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": " + Values.pageSize * count + "," +
                "\n" +
                "  \"signStatus\": 2,\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        Log.e(TAG, raw);
//通过带入文本（MediaType、字符串）创建RequestBody对象
        RequestBody requestBody = RequestBody.create(mediaType, raw);
//Request请求数据
        Request request = new Request.Builder()
                .url(ip + "list-contract")
                .post(requestBody)
                .addHeader("content-type", "application/json")
                .build();
//执行或提交请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The refresh indicator is closed as failed before the detached check.
                refreshlayout.finishRefresh(false);
                Log.e(TAG, String.valueOf(e.getMessage()));
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createTipsDialog("网络错误");
                    }
                });


            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                String s = response.body().string();
                Log.e(TAG, s);
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    final int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    if (code == 0 && msg.equals("操作成功")) {
                        JSONArray rows = jsonObject.getJSONArray("rows");
                        total = jsonObject.getInt("total");
                        if (total < 10) {
                            refl_exp_con.setEnableLoadMore(false);
                        }
                        // The page count is recomputed from the refreshed total, just as a full
                        // load does.
                        howManyPages = Arith.div(total, pageSize, 100);
                        Log.e("total页码", howManyPages + "");
                        if (rows.length() == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With zero rows, the indicator is closed and the empty-list
                                    // hint is shown.
                                    refreshlayout.finishRefresh(0);
                                    exp_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", rows.length() + "");
                                        // The row list is cleared, then every refreshed row is
                                        // drawn again in response order.
                                        expired_con.removeAllViews();
                                        for (x = 0; x < rows.length(); x++) {
                                            JSONObject obj = rows.getJSONObject(x);
                                            conInfo = new ConInfo();
                                            noSignConId = obj.getString("contractApproveId");
                                            conName = obj.getString("contractName");
                                            projectName = obj.getString("projectName");
                                            projectNames = Arrays.copyOf(projectNames, projectNames.length + 1);
                                            projectNames[projectNames.length - 1] = projectName;
                                            projectNames = FileUtil.stringRemDup(projectNames);
                                            conInfo.setProjectName(projectName);
//                适配器
                                            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, projectNames);
//设置样式
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
//加载适配器
                                            exp_con_spinner.setAdapter(adapter);
                                            exp_con_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            exp_con_spinner.setVisibility(View.VISIBLE);


                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId());
                                        }
                                        // Closes the refresh indicator as successful with no
                                        // delay.
                                        refreshlayout.finishRefresh(0);
                                    } catch (JSONException e) {
                                        // A row that fails to parse closes the indicator as
                                        // failed.
                                        refreshlayout.finishRefresh(false);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A rejected answer still closes the indicator before the server's
                                // message is shown.
                                refreshlayout.finishRefresh(0);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException | IllegalAccessException e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Malformed or unexpected responses close the indicator as failed and
                            // show the generic service-fault dialog.
                            refreshlayout.finishRefresh(false);
                            createTipsDialog("服务出现故障，请联系管理员");
                        }
                    });
                }
            }
        });
    }
}
