/*
 * Shows a paged list of approval entries fetched from the server's get-approve endpoint, one
 * clickable row per entry, with a spinner that filters the rows by name. When the activity is
 * created, getContractList loads page 1; pulling down calls getRefContractList, which refetches
 * every page loaded so far in one request, and pulling up calls getMoreContractList, which appends
 * the next page. All three parse the same JSON shape on the UI thread. Each entry is appended to
 * conInfoList, to the static approveNames array that backs the spinner, and to the sal_appred
 * container through addNoSignConView. The spinner listener rebuilds the container from
 * conInfoList, and tapping a row opens AdminSalAppredActivity with that row's ids.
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
import cn.com.jalletec.anxinbao.activity.appr.AdminSalAppredActivity;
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

public class SalAppredFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Container that holds one NoSignConView per shown entry; it is emptied before a full rebuild
     * and only appended to on load-more.
     */
    LinearLayout sal_appred;
    /**
     * Hidden at start and made visible when the server answers with an empty rows array.
     */
    TextView no_sal_appred_tips;
    /**
     * x is the loop index shared by the three row-parsing loops; count is the number of pages
     * loaded so far, starting at 1 for the first page; howManyPages is the page total derived from
     * total and pageSize, and getMoreContractList compares count against it.
     */
    int x=0, count = 1, pageNo = 0, total = 0, pageSize = 10, howManyPages = 0;
    /**
     * Scratch fields overwritten for each parsed row; the values that reach each row view come
     * from the ConInfo built in the same loop pass.
     */
    private String noSignConId, conName, instanceId;
    Intent intent;
    NoSignConView noSignConView;
    private Spinner sal_appred_spinner;
    private ArrayAdapter<String> adapter;
    /**
     * Spinner entries; index 0 is always "全部", which the filter treats as match-all, and every
     * later entry is a row name in arrival order. Being static, its contents are shared by every
     * instance of this fragment.
     */
    private static String[] approveNames = {"全部"};
    /**
     * Sent as the state and type fields of every get-approve request.
     */
    int apprState = 2, conType = 1;
    /**
     * Entries received so far, in arrival order; the spinner filter rebuilds the row views from
     * this list.
     */
    List<ConInfo> conInfoList;
    ConInfo conInfo;
    /**
     * Pull-to-refresh wrapper whose refresh and load-more callbacks drive getRefContractList and
     * getMoreContractList.
     */
    RefreshLayout refl_sal_appred;
    /**
     * Server message from the latest answer, shown in a tips dialog when code is not 0.
     */
    String msg;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views are looked up through the activity, so this must run after the layout from
     * onCreateView is attached. The first fetch starts before the refresh listeners are set; its
     * answer arrives later, on the UI thread.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoginStatus();
        sal_appred = getActivity().findViewById(R.id.sal_appred);
        no_sal_appred_tips = getActivity().findViewById(R.id.no_sal_appred_tips);
        no_sal_appred_tips.setVisibility(View.GONE);
        sal_appred_spinner = getActivity().findViewById(R.id.sal_appred_spinner);
        //将可选内容与ArrayAdapter连接起来
        adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, approveNames);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        sal_appred_spinner.setAdapter(adapter);
        //添加事件Spinner事件监听
        sal_appred_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        //显示下拉列表
        sal_appred_spinner.setVisibility(View.VISIBLE);
        refl_sal_appred = getActivity().findViewById(R.id.refl_sal_appred);
        // Loads page 1 behind a loading dialog and resets conInfoList and approveNames first.
        getContractList();

        // Pull-down reruns the query for all loaded pages; pull-up asks for page count + 1.
        refl_sal_appred.setEnableRefresh(true);//启用下拉刷新
        refl_sal_appred.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getRefContractList(refreshlayout);
            }
        });
        refl_sal_appred.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getMoreContractList(refreshlayout);
            }
        });


    }

    /**
     * Only inflates; all view lookups happen later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sal_appred, container,false);
    }

    /**
     * The click listener keeps this row's id, not the loop counter's value when the row is
     * clicked.
     */
    private void addNoSignConView(String noSignConName, int id, String instanceId) {
        // A fresh Intent per row, captured by that row's listener together with id and instanceId.
        // The extras are set only at click time, so the "frag" value is read from shared
        // preferences when the row is tapped.
        intent = new Intent(getActivity(), AdminSalAppredActivity.class);
        noSignConView = new NoSignConView(getActivity());
        noSignConView.setTitleText(noSignConName);
        noSignConView.setBtn("   查看详情   ");
        // An index of -1 appends at the end, so rows appear in the order addNoSignConView is
        // called.
        sal_appred.addView(noSignConView, -1);
        noSignConView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ids travel as string extras.
                intent.putExtra("noSignConId", id+"");
                intent.putExtra("instanceId", instanceId+"");
                intent.putExtra("frag", FileUtil.sharePreferencesReadData(getActivity(), "frag"));
                startActivity(intent);
            }
        });
    }

    /**
     * The spinner position indexes approveNames; each answer rebuilds the adapter from that array,
     * but getContractList resets the array before its answer arrives.
     */
    class SpinnerSelectedListener implements Spinner.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            Log.e(TAG, approveNames[position]);
            String select = approveNames[position];
            // Clears every row view, then re-adds only the entries whose name passes
            // FileUtil.matchStringByRegularExpression against the selected name; "全部" is first
            // turned into an empty string.
            sal_appred.removeAllViews();
            if(select.equals("全部")){
                select = "";
            }
            // Iterates conInfoList rather than approveNames, so shown rows always come from parsed
            // entries. For example, selecting index 2 filters by the name of the second row
            // received since the last reset.
            for (int i = 0; i< conInfoList.size(); i++) {
                ConInfo conInfo2 = conInfoList.get(i);
                if (FileUtil.matchStringByRegularExpression(conInfo2.getName(), select)) {
                    addNoSignConView(conInfo2.getName(), conInfo2.getId(), conInfo2.getInstanceId());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }


    /**
     * Fetches page 1 and replaces the list. The loading dialog is closed at the start of
     * onResponse, and in onFailure once the detach check passes.
     */
    void getContractList(){
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "获取工资列表，请稍等...");
        // Reset before the request so rows from an earlier load do not mix with the new answer;
        // the spinner names go back to just "全部".
        conInfoList = new ArrayList<ConInfo>();
        approveNames = new String[] {"全部"};
        String json="{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": "+Values.pageSize+",\n" +
                "  \"state\": "+apprState+",\n" +
                "  \"type\": "+conType+",\n" +
                "  \"userId\": "+Values.userID+"\n" +
                "}\n";
        // The JSON above is built by concatenation with the numbers inserted unquoted; pageNum is
        // fixed at 1.
        RequestBody body = RequestBody.create(mediaType, json);
        final Request request = new Request.Builder()
                .url(ip + "get-approve")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue runs its callbacks on an OkHttp worker thread, so each view change below is
        // posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A detached fragment has no activity, and runOnUiThread on null would throw, so
                // the error is dropped.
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
                // string() reads and closes the body; this happens before the detach check, so the
                // body is read even when the answer is dropped.
                String responseStr = response.body().string();
                if (getActivity() == null) {
                    return;
                }
                Log.e(TAG, responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // code 0 means success; any other code shows msg in a dialog.
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");

                    if (code == 0) {
                        JSONArray rows = jsonObject.getJSONArray("rows");
                        total = jsonObject.getInt("total");
                        // With pageSize 10, a total under 10 fits on the first page, so pull-up is
                        // turned off. For example, a total of 7 disables load-more, while a total
                        // of 25 leaves it enabled.
                        if (total < 10) {
                            refl_sal_appred.setEnableLoadMore(false);
                        }

                        //计算总页数
                        howManyPages = Arith.div(total, pageSize, 100);
                        // IllegalAccessException in the outer catch comes from Arith.div, the one
                        // call in this try that can raise it.
                        Log.e("total页码", howManyPages + "");

                        // An empty answer only shows the no-data tip; conInfoList and the spinner
                        // stay at their reset state.
                        if (rows.length() == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    no_sal_appred_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            //主线程运行
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Stores this answer's row count under "conRows" in shared
                                        // preferences.
                                        FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                        // Cleared on the UI thread right before the rebuild, so
                                        // the container never mixes old and new rows.
                                        sal_appred.removeAllViews();
                                        // x is a field, so this loop shares its index with the
                                        // other two parsing loops; all of them run as UI-thread
                                        // runnables and so never overlap.
                                        for (x = 0; x < rows.length(); x++) {
                                            JSONObject row = rows.getJSONObject(x);
                                            instanceId = row.getString("instanceId");
                                            conInfo = new ConInfo();
                                            noSignConId = row.getString("approveId");
                                            conName = row.getString("approveName");

                                            // Grows the array by one and appends the name, so
                                            // after three rows it is {"全部", a, b, c}. A new
                                            // adapter and listener are set after each append, so
                                            // the spinner matches the array once the loop ends.
                                            approveNames = Arrays.copyOf(approveNames, approveNames.length + 1);
                                            approveNames[approveNames.length - 1] = conName;
                                            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, approveNames);
                                            //设置下拉列表的风格
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            //将adapter 添加到spinner中
                                            sal_appred_spinner.setAdapter(adapter);
                                            //添加事件Spinner事件监听
                                            sal_appred_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            //显示下拉列表
                                            sal_appred_spinner.setVisibility(View.VISIBLE);

                                            conInfo.setName(conName);
                                            // approveId arrives as a string and is parsed into the
                                            // int id that the row carries.
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfo.setInstanceId(instanceId);
                                            conInfoList.add(conInfo);
                                            // The row view is added in the same pass, so container
                                            // order matches conInfoList order.
                                            addNoSignConView(conInfo.getName(), conInfo.getId(), conInfo.getInstanceId());
                                        }

                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    } catch (JSONException er) {
                                        er.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // A non-zero code shows the server's msg; conInfoList stays empty from the
                        // reset.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException | IllegalAccessException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing key lands here and shows a generic service-fault
                    // dialog; the loading dialog was already closed above.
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
     * Implements View.OnClickListener with no handling; row taps use the listeners set in
     * addNoSignConView.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Loads the next page and appends it. count is advanced first and rolled back on network
     * failure, a non-zero code or a parse error, so the same page is requested on the next
     * pull-up. For example, with howManyPages 3 and count 1, page 2 is requested. Once count
     * passes howManyPages, no request is sent.
     */
    void getMoreContractList(RefreshLayout refreshlayout){
        count++;
        if (count <= howManyPages) {
            // pageNum is written in quotes here, so it goes out as a JSON string, unlike the
            // number that getContractList sends.
            String json = "{\n" +
                    "  \"pageNum\": \"" + count + "\",\n" +
                    "  \"pageSize\": " + Values.pageSize + ",\n" +
                    "  \"state\": " + apprState + ",\n" +
                    "  \"type\": " + conType + ",\n" +
                    "  \"userId\": " + Values.userID + "\n" +
                    "}\n";
            RequestBody body = RequestBody.create(mediaType, json);
            final Request request = new Request.Builder()
                    .url(ip + "get-approve")
                    .post(body)
                    .addHeader("content-type", "application/json")
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Undoes the advance so this page is asked for again on the next pull-up.
                    count--;
                    refreshlayout.finishLoadMore(false);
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
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int code = jsonObject.getInt("code");
                        msg = jsonObject.getString("msg");


                        if (code == 0) {
                            JSONArray rows = jsonObject.getJSONArray("rows");
                            total = jsonObject.getInt("total");
                            // Same total check as for page 1, applied to the layout passed in by
                            // the listener.
                            if(total<10){
                                refreshlayout.setEnableLoadMore(false);
                            }

                            //主线程运行
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                        // There is no removeAllViews or list reset here: this
                                        // page's rows are appended after those already shown, and
                                        // their names extend approveNames.
                                        for (x = 0; x < rows.length(); x++) {
                                            JSONObject row = rows.getJSONObject(x);
                                            instanceId = row.getString("instanceId");
                                            conInfo = new ConInfo();
                                            noSignConId = row.getString("approveId");
                                            conName = row.getString("approveName");

                                            approveNames = Arrays.copyOf(approveNames, approveNames.length + 1);
                                            approveNames[approveNames.length - 1] = conName;
                                            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, approveNames);
                                            //设置下拉列表的风格
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            //将adapter 添加到spinner中
                                            sal_appred_spinner.setAdapter(adapter);
                                            //添加事件Spinner事件监听
                                            sal_appred_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            //显示下拉列表
                                            sal_appred_spinner.setVisibility(View.VISIBLE);

                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfo.setInstanceId(instanceId);
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId(), conInfo.getInstanceId());

                                        }
                                        // Every path of this method ends the load-more footer with
                                        // finishLoadMore(false).
                                        refreshlayout.finishLoadMore(false);

                                    } catch (JSONException er) {
                                        refreshlayout.finishLoadMore(false);
                                        er.printStackTrace();
                                    }
                                }
                            });
                        } else {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rolled back so the next pull-up requests the same page.
                                    count--;
                                    refreshlayout.finishLoadMore(false);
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
                                refreshlayout.finishLoadMore(false);
                                createTipsDialog("服务出现故障，请联系管理员");
                            }
                        });
                    }
                }
            });
        } else {
            // No pages left: pull-up is disabled and the footer closed. count is not rolled back
            // here.
            refreshlayout.setEnableLoadMore(false);
            refreshlayout.finishLoadMore(false);
        }
    }

    /**
     * Refetches every page loaded so far in one request: pageNum 1 with pageSize Values.pageSize ×
     * count. With Values.pageSize 10 after two pull-ups (count 3), it asks for 30 rows. count is
     * left as is, so a later pull-up continues after those pages. No loading dialog is shown;
     * finishRefresh(0) ends the header on failure, on an empty answer, on a non-zero code, on a
     * parse error and after a full rebuild.
     */
    void getRefContractList(RefreshLayout refreshlayout){
        //获取工资
        String json="{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": \""+ Values.pageSize*count+"\",\n" +
                "  \"state\": "+apprState+",\n" +
                "  \"type\": "+conType+",\n" +
                "  \"userId\": "+Values.userID+"\n" +
                "}\n";
        // The product is written in quotes, so pageSize goes out as a JSON string.
        Log.e(TAG, json);
        RequestBody body = RequestBody.create(mediaType, json);
        final Request request = new Request.Builder()
                .url(ip + "get-approve")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Nothing is posted once the fragment is detached, since getActivity() would be
                // null.
                if (getActivity() == null) {
                    return;
                }
                Log.e(TAG, String.valueOf(e.getMessage()));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    if (code == 0) {
                        JSONArray rows = jsonObject.getJSONArray("rows");
                        total = jsonObject.getInt("total");
                        // Same total under 10 check as in getContractList, applied to the field
                        // rather than the passed layout.
                        if (total < 10) {
                            refl_sal_appred.setEnableLoadMore(false);
                        }
                        //计算总页数
                        howManyPages = Arith.div(total, pageSize, 100);
                        // howManyPages is recomputed so that getMoreContractList pages against the
                        // new total.
                        Log.e("total页码", howManyPages + "");

                        // On an empty answer only the tip is shown; sal_appred, conInfoList and
                        // approveNames keep their earlier contents.
                        if (rows.length() == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshlayout.finishRefresh(0);
                                    no_sal_appred_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            //主线程运行
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Row views are cleared here and not when the request
                                        // starts, so the old list stays visible until the new rows
                                        // are ready. The spinner names are reset with them, so the
                                        // spinner and filter are rebuilt only from the refreshed rows.
                                        sal_appred.removeAllViews();
                                        conInfoList = new ArrayList<>();
                                        approveNames = new String[] {"全部"};
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", rows.length() + "");
                                        for (x = 0; x < rows.length(); x++) {
                                            JSONObject row = rows.getJSONObject(x);
                                            instanceId = row.getString("instanceId");
                                            conInfo = new ConInfo();
                                            noSignConId = row.getString("approveId");
                                            conName = row.getString("approveName");

                                            approveNames = Arrays.copyOf(approveNames, approveNames.length + 1);
                                            approveNames[approveNames.length - 1] = conName;
                                            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, approveNames);
                                            //设置下拉列表的风格
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            //将adapter 添加到spinner中
                                            sal_appred_spinner.setAdapter(adapter);
                                            //添加事件Spinner事件监听
                                            sal_appred_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            //显示下拉列表
                                            sal_appred_spinner.setVisibility(View.VISIBLE);

                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfo.setInstanceId(instanceId);
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId(), conInfo.getInstanceId());
                                        }
                                        // The header is closed only after every row has been
                                        // added.
                                        refreshlayout.finishRefresh(0);
                                    } catch (JSONException er) {
                                        er.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // A non-zero code keeps the current list and shows msg.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshlayout.finishRefresh(0);
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException | IllegalAccessException e) {
                    e.printStackTrace();
                    // finishRefresh is also called here so the header does not stay open after a parse
                    // failure.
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


}
