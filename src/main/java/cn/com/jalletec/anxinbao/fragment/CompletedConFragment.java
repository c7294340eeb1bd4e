/*
 * Shows the contracts with sign status 3 for Values.userID as clickable rows, lets the user filter
 * them by project through a spinner, and pages through them with a load-more layout.
 * onActivityCreated wires the views and listeners, then getContractList posts page 1 to the
 * list-contract endpoint. getMoreContractList appends later pages, and getRefContractList reloads
 * every page fetched so far in one request. Each loader parses the same JSON shape off the network
 * thread, then moves to the UI thread to build ConInfo records in conInfoList and add one row view
 * per record. The spinner listener rebuilds the visible rows from conInfoList, and count, total
 * and howManyPages are paging state shared by the three loaders.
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
import cn.com.jalletec.anxinbao.activity.home.CompletedConActivity;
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

/**
 * Views are looked up through getActivity().findViewById, so the layout ids must be reachable from
 * the hosting activity by the time onActivityCreated runs.
 */
public class CompletedConFragment extends BaseFragment {
    /**
     * 已完成合同
     */
    NoSignConView noSignConView;
    /**
     * Holds the row views; a full load or refresh clears it first, load-more appends to it, and
     * the spinner listener clears and refills it.
     */
    LinearLayout completed_con;
    /**
     * Loop index shared by the row-building loops; each loop resets it to 0 before starting.
     */
    int x = 0;
    /**
     * Replaced on every addNoSignConView call; click listeners read this field at click time, so
     * every row starts the most recently created Intent, with the clicked row's id written into it
     * just before.
     */
    Intent intent;
    /**
     * Server message of the latest response; the tips runnables read this field when they run on
     * the UI thread, not when they are posted.
     */
    String msg;
    ConInfo conInfo;
    /**
     * Every loaded contract record: getContractList replaces the list, load-more and refresh
     * append to it, and the spinner filter reads from it.
     */
    List<ConInfo> conInfoList = new ArrayList<>();
    private String noSignConId;
    private String conName;
    private Spinner com_con_spinner;
    /**
     * This array is static, so every instance of the fragment shares it. Index 0 is always "全部".
     * The spinner listener reads the picked entry from the spinner's adapter, not from this array.
     */
    private static String[] spinnerItems={"全部"};
    /**
     * Replaced after every row parsed by a full load or refresh, so the spinner ends up showing
     * the last array built.
     */
    private ArrayAdapter<String> adapter;
    RefreshLayout refl_com_con;
    /**
     * Number of pages loaded so far, starting at 1 for the first load; load-more raises it before
     * requesting and lowers it again when that request fails.
     */
    int count=1;
    int pageNo=0;
    /**
     * Total count reported by the server in the last successful response.
     */
    int total=0;


    /**
     * Only used to compute howManyPages; the request bodies use Values.pageSize instead.
     */
    int pageSize=10;//每页显示行数
    /**
     * Recomputed with Arith.div from total and pageSize after each successful response; load-more
     * stops asking once count goes past it.
     */
    int howManyPages=0;//总共有多少页
    /**
     * Hidden during setup and shown when a response has no rows; nothing in this class hides it
     * again later.
     */
    TextView completed_tips;
    private String projectName;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_completed_con,container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoginStatus();
        completed_con = getActivity().findViewById(R.id.completed_con);
        completed_tips = getActivity().findViewById(R.id.completed_tips);
        com_con_spinner = getActivity().findViewById(R.id.com_con_spinner);
        // The empty-list tip stays hidden until a response comes back with zero rows.
        completed_tips.setVisibility(View.GONE);
        // Starts from the static spinnerItems, which can still hold projects from an earlier
        // instance until getContractList resets the array.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        com_con_spinner.setAdapter(adapter);
        com_con_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        com_con_spinner.setVisibility(View.VISIBLE);
        refl_com_con = getActivity().findViewById(R.id.refl_com_con);
        // Pull-to-refresh is turned off, so after the first load only load-more reaches the
        // network unless refresh is enabled somewhere else.
        refl_com_con.setEnableRefresh(false);
        refl_com_con.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                getRefContractList(refreshlayout);

            }
        });
        refl_com_con.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getMoreContractList(refreshlayout);
            }
        });

        // Its response handler reads refl_com_con, assigned above.
        getContractList();
    }
    //运行时添加view
    private void addNoSignConView(String name,int noSignId) {
        // Each call creates a new row view and a new Intent for the contract detail screen.
        intent=new Intent(getActivity(), CompletedConActivity.class);
        noSignConView=new NoSignConView(getActivity());
        noSignConView.setTitleText(name);
        noSignConView.setBtn("   签署   ");
        // The two-int-argument form aside, this addView overload takes a child index; MATCH_PARENT
        // is -1, and index -1 appends at the end, so rows keep the order of the calls.
        completed_con.addView(noSignConView, ViewGroup.LayoutParams.MATCH_PARENT);
        noSignConView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // noSignId is captured for each row, so a click writes that row's own id, as a
                // string, into the shared intent before launching.
                intent.putExtra("noSignConId",noSignId+"");
                Log.e("x",noSignId+"");
                // The frag value is read again from shared preferences on every click.
                intent.putExtra("frag", FileUtil.sharePreferencesReadData(getActivity(),"frag"));
                startActivity(intent);
            }
        });
    }


    //获取合同列表
    void getContractList() {
        // A new list, so a full reload drops records from earlier loads before the spinner filter
        // reads it again.
        conInfoList = new ArrayList<>();
        // The loading dialog is closed in onFailure, at the start of onResponse, and again after
        // the rows are built.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "获取合同列表，请稍等...");
        // Restarted from the single "全部" entry so projects from earlier loads are dropped; each
        // parsed row appends its project below.
        spinnerItems=new String[]{"全部"};
        // The body is built by string concatenation with userId inserted unquoted, so
        // Values.userID must print as a bare JSON value; signStatus 3 selects the contracts this
        // list shows.
        String requestBody = "{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": "+ Values.pageSize+",\n" +
                "  \"signStatus\": 3,\n" +
                "  \"userId\": "+Values.userID+"\n" +
                "}\n";
        Log.e(TAG,requestBody);
        RequestBody body = RequestBody.create(mediaType,requestBody);
        Request request = new Request.Builder()
                .url(ip + "list-contract")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // OkHttp runs these callbacks on a background thread, which is why every view change below
        // is posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));
                // Returns without touching the UI if the fragment has been detached while the
                // request was in flight.
                if (getActivity()==null){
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
            public void onResponse(Call call, Response response) throws IOException {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                // The response body can be read only once, so its text is kept in responseText for
                // logging and parsing.
                String responseText = response.body().string();
                Log.e(TAG,responseText);
                if (getActivity()==null){
                    return;
                }
                try {
                    final JSONObject obj = new JSONObject(responseText);
                    final int code = obj.getInt("code");
                    msg=obj.getString("msg");
                    // Success needs both code 0 and this exact message; any other combination
                    // shows the server's message instead.
                    if (code==0&&msg.equals("操作成功")){
                        final JSONArray rows = obj.getJSONArray("rows");
                        total=obj.getInt("total");//获得合同办结总数


                        // The hard-coded 10 matches pageSize: with fewer than ten contracts there
                        // is at most one page. For example, total 7 turns load-more off, while
                        // total 10 leaves it on.
                        if(total<10){
                            refl_com_con.setEnableLoadMore(false);
                        }

                        howManyPages = Arith.div(total, pageSize,100);//计算一共多少页  10条一页
                        Log.e("total页码",howManyPages+"");

                        // An empty page shows the tip and leaves conInfoList and the rows as they
                        // were.
                        if (rows.length()==0){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    completed_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        }else {
                            // Row building touches views and the spinner, so the whole loop runs
                            // on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Stores the number of rows in this response under
                                        // "conRows".
                                        FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                        // Clears old rows so the fresh page 1 replaces them
                                        // instead of being added below them.
                                        completed_con.removeAllViews();
                                        x=0;
                                        while (x<rows.length()){
                                            JSONObject jsonObject = rows.getJSONObject(x);
                                            conInfo=new ConInfo();
                                            noSignConId = jsonObject.getString("contractApproveId");
                                            conName = jsonObject.getString("contractName");
                                            projectName = jsonObject.getString("projectName");


                                            // Grows the array by one slot and puts this row's
                                            // project last before stringRemDup is applied; for
                                            // example, {"全部","A"} with project "A" becomes
                                            // {"全部","A","A"} before that call.
                                            spinnerItems= Arrays.copyOf(spinnerItems,(spinnerItems.length+1));
                                            spinnerItems[spinnerItems.length-1]=projectName;
                                            spinnerItems= FileUtil.stringRemDup(spinnerItems);

                                            conInfo.setProjectName(projectName);
                                            // A new adapter is set after each row rather than once
                                            // after the loop; setting an adapter moves the
                                            // selection back to the first entry, and the listener
                                            // then redraws rows from conInfoList.
                                            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            com_con_spinner.setAdapter(adapter);
                                            com_con_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            com_con_spinner.setVisibility(View.VISIBLE);

                                            conInfo.setName(conName);
                                            // contractApproveId must parse as a decimal int;
                                            // parseInt throws NumberFormatException for anything
                                            // else, and only JSONException is caught here.
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfoList.add(conInfo);
                                            // Adds the row directly as well, so rows appear even
                                            // before the spinner listener rebuilds them.
                                            addNoSignConView(conInfo.getName(),conInfo.getId());
                                            x++;
                                        }

                                        WeiboDialogUtils.closeDialog(mWeiboDialog);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                    }else{
                        // A non-success code or message leaves the current rows in place and shows
                        // the server's message.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTipsDialog(msg);
                            }
                        });

                    }

                } catch (JSONException | IllegalAccessException e) {
                    // Malformed JSON or a missing key ends here with the generic service-fault
                    // tip; errors raised inside the UI runnables are handled in those runnables
                    // instead.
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


    //    获取加载更多合同列表
    void getMoreContractList(final RefreshLayout refreshLayout) {
        // Raised before the check, so count names the page being requested. For example, if
        // howManyPages is 3, two pulls request pages 2 and 3, and a third pull takes count to 4
        // and turns loading off.
        count++;
        if (count<=howManyPages){
            String requestBody = "{\n" +
                    "  \"pageNum\": "+count+",\n" +
                    "  \"pageSize\": "+ Values.pageSize+",\n" +
                    "  \"signStatus\": 3,\n" +
                    "  \"userId\": "+Values.userID+"\n" +
                    "}\n";
            Log.e(TAG,requestBody);
            RequestBody body = RequestBody.create(mediaType,requestBody);
            Request request = new Request.Builder()
                    .url(ip + "list-contract")
                    .post(body)
                    .addHeader("content-type", "application/json")
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Undoes the increment so the next pull asks for the same page again.
                    count--;
                    // Stops the load-more spinner right away, before the activity check, so the
                    // layout does not stay in its loading state.
                    refreshLayout.finishLoadMore(0);
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    if (getActivity()==null){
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
                public void onResponse(Call call, Response response) throws IOException {
                    refreshLayout.finishLoadMore(0);
                    String responseText = response.body().string();
                    Log.e(TAG,responseText);
                    if (getActivity()==null){
                        return;
                    }
                    try {
                        final JSONObject obj = new JSONObject(responseText);
                        final int code = obj.getInt("code");
                        msg=obj.getString("msg");
                        // Same success test as the first load: code 0 together with the exact
                        // message.
                        if (code==0&&msg.equals("操作成功")){
                            final JSONArray rows = obj.getJSONArray("rows");
                            total=obj.getInt("total");//获得合同办结总数


                            // Uses the layout passed in by the listener rather than the field,
                            // which is the same view.
                            if(total<10){
                                refreshLayout.setEnableLoadMore(false);
                            }

                            howManyPages = Arith.div(total, pageSize,100);//计算一共多少页  10条一页
                            Log.e("total页码",howManyPages+"");

                            // An empty page keeps count raised, so the next pull asks for the page
                            // after it.
                            if (rows.length()==0){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.finishLoadMore(0);
                                        completed_tips.setVisibility(View.VISIBLE);
                                    }
                                });
                            }else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Overwrites "conRows" with this page's row count, not
                                            // a running total.
                                            FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                            // No removeAllViews here: the new rows are added below
                                            // the rows already shown.
                                            x=0;
                                            while (x<rows.length()){
                                                JSONObject jsonObject = rows.getJSONObject(x);

                                                String approveId = jsonObject.getString("contractApproveId");
                                                String contractName = jsonObject.getString("contractName");
                                                conInfo=new ConInfo();
                                                // The project is stored on the record, but
                                                // spinnerItems is not extended, so a new project
                                                // only appears in the spinner after a full reload or
                                                // refresh.
                                                conInfo.setProjectName(jsonObject.getString("projectName"));
                                                conInfo.setName(contractName);
                                                conInfo.setId(Integer.parseInt(approveId));
                                                conInfoList.add(conInfo);
                                                // The id is parsed a second time for the view; it
                                                // must be a decimal int, as in the first load.
                                                addNoSignConView(contractName,Integer.parseInt(approveId));
                                                x++;
                                            }

                                            refreshLayout.finishLoadMore(0);

                                        } catch (JSONException e) {
                                            refreshLayout.finishLoadMore(0);
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }

                        }else{
                            // Undoes the increment on a server error so the same page is requested
                            // on the next pull.
                            count--;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.finishLoadMore(0);
                                    createTipsDialog(msg);
                                }
                            });

                        }

                    } catch (JSONException | IllegalAccessException e) {
                        e.printStackTrace();
                        // A parse failure also undoes the increment before showing the generic
                        // tip.
                        count--;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishLoadMore(0);
                                createTipsDialog("服务出现故障，请联系管理员");
                            }
                        });
                    }

                }
            });
        }else {
            // Past the last page, load-more is turned off; count keeps its increased value.
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.finishLoadMore(0);
        }

    }


    //    获取刷新合同列表

    void getRefContractList(final RefreshLayout refreshlayout) {
        // Reset before the reload so the spinner is rebuilt only from the projects in this
        // response.
        spinnerItems=new String[]{"全部"};
        // pageSize is Values.pageSize times count, so one page-1 request covers every page loaded
        // so far; for example, if Values.pageSize is 10 and count is 3, it asks for 30 rows.
        String requestBody = "{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": "+ Values.pageSize*count+",\n" +
                "  \"signStatus\": 3,\n" +
                "  \"userId\": "+Values.userID+"\n" +
                "}\n";
        Log.e(TAG,requestBody);
        RequestBody body = RequestBody.create(mediaType,requestBody);
        Request request = new Request.Builder()
                .url(ip + "list-contract")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // finishRefresh(false) marks the refresh as failed; the list and rows stay as they
                // were.
                refreshlayout.finishRefresh(false);
                Log.e(TAG, String.valueOf(e.getMessage()));
                if (getActivity()==null){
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
            public void onResponse(Call call, Response response) throws IOException {
                // Ends the refresh animation as soon as a response arrives; the later
                // finishRefresh calls repeat this after the UI work.
                refreshlayout.finishRefresh(0);
                String responseText = response.body().string();
                Log.e(TAG,responseText);
                if (getActivity()==null){
                    return;
                }
                try {
                    final JSONObject obj = new JSONObject(responseText);
                    final int code = obj.getInt("code");
                    msg=obj.getString("msg");
                    if (code==0&&msg.equals("操作成功")){
                        final JSONArray rows = obj.getJSONArray("rows");
                        total=obj.getInt("total");//获得合同办结总数


                        // Reads the load-more switch through the field, not the refresh layout
                        // passed in.
                        if(total<10){
                            refl_com_con.setEnableLoadMore(false);
                        }

                        // Refreshing recomputes the page count, so load-more limits follow the new
                        // total.
                        howManyPages = Arith.div(total, pageSize,100);//计算一共多少页  10条一页
                        Log.e("total页码",howManyPages+"");

                        if (rows.length()==0){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshlayout.finishRefresh(0);
                                    completed_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        }else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                        // The reload covers all loaded pages, so old rows are
                                        // cleared and rebuilt in server order.
                                        completed_con.removeAllViews();
                                        x=0;
                                        while (x<rows.length()){
                                            JSONObject jsonObject = rows.getJSONObject(x);
                                            conInfo=new ConInfo();
                                            noSignConId = jsonObject.getString("contractApproveId");
                                            conName = jsonObject.getString("contractName");
                                            projectName = jsonObject.getString("projectName");


                                            // Same grow-then-stringRemDup step as the first load,
                                            // starting again from the "全部" entry.
                                            spinnerItems= Arrays.copyOf(spinnerItems,(spinnerItems.length+1));
                                            spinnerItems[spinnerItems.length-1]=projectName;
                                            spinnerItems= FileUtil.stringRemDup(spinnerItems);

                                            conInfo.setProjectName(projectName);
                                            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            com_con_spinner.setAdapter(adapter);
                                            com_con_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            com_con_spinner.setVisibility(View.VISIBLE);

                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfoList.add(conInfo);
                                            // The record goes into conInfoList and also becomes a
                                            // row view straight away.
                                            addNoSignConView(conInfo.getName(),conInfo.getId());
                                            x++;
                                        }

                                        refreshlayout.finishRefresh(0);

                                    } catch (JSONException e) {
                                        // A JSON error during row building marks the refresh as
                                        // failed.
                                        refreshlayout.finishRefresh(false);
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                    }else{
                        // A non-success response stops the refresh and shows the server message,
                        // leaving the rows unchanged.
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
                    // A malformed response stops the refresh as failed and shows the generic
                    // service-fault tip.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishRefresh(false);
                            createTipsDialog("服务出现故障，请联系管理员");
                        }
                    });
                }

            }
        });

    }

    /**
     * Rebuilds the row list for the chosen project; a new instance is attached each time a spinner
     * adapter is set.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Read from the spinner's own adapter: spinnerItems is reset before a load's answer
            // arrives, while the spinner still shows the older entries.
            String project = (String) parent.getItemAtPosition(pos);
            // Clears every row first, so only the records that pass the filter below are shown
            // again.
            completed_con.removeAllViews();
            // "全部" is passed on as an empty pattern; which records that matches depends on
            // matchStringByRegularExpression.
            if(project.equals("全部")){
                project="";
            }
            // Walks all loaded records in load order, so filtered rows keep the order in which
            // they were loaded.
            for(int i=0;i<conInfoList.size();i++){
                ConInfo info = conInfoList.get(i);
                if (FileUtil.matchStringByRegularExpression(info.getProjectName(), project)){
                    addNoSignConView(info.getName(),info.getId());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
