/*
 * Fetches contract approval records for Values.userID from the server's get-approve endpoint with
 * OkHttp, with state and type fixed at 2, and shows them as a vertical list of tappable rows.
 * onActivityCreated looks up the views, starts the first load and wires pull-to-refresh and
 * load-more to the two other loaders. All three loaders post a JSON page request, parse code, msg,
 * rows and total on the OkHttp callback thread, and move view work onto the UI thread. Each row
 * becomes a ConInfo in conInfoList, a name appended to spinnerItems, and a NoSignConView that
 * opens AdminConAppredActivity. The spinner filters the shown rows by name, and the fields count,
 * howManyPages and total carry paging state between calls.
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
import cn.com.jalletec.anxinbao.activity.appr.AdminConAppredActivity;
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

public class ConAppredFragment extends BaseFragment implements View.OnClickListener{
    /**
     * count is the number of pages loaded so far and starts at 1 because the first request asks
     * for page 1. apprState and conType go into every request body as "state" and "type". x is the
     * loop index shared by all three row-parsing loops.
     */
    int x=0,count=1,pageNo=0,total=0,howManyPages=0,apprState=2,conType=2;
    Intent intent;
    /**
     * Static, so one array is shared by every instance of this fragment. Index 0 is always "全部",
     * because each rebuild starts from this one-item array and only appends to it. After n rows
     * the array holds n+1 names, in the same order as conInfoList.
     */
    private static String[] spinnerItems = new String[]{"全部"};
    private ArrayAdapter<String> adapter;
    private Spinner con_appred_spinner;
    LinearLayout con_appred;
    TextView con_appred_tips;
    RefreshLayout refl_con_appred;
    /**
     * Scratch values for the row being parsed. They are overwritten on each loop pass.
     */
    private String noSignConId,instanceId,conName;
    /**
     * The source the spinner filter reads from. It is replaced on the first load and on refresh,
     * and appended to on load-more.
     */
    List<ConInfo> conInfoList;
    NoSignConView noSignConView;
    ConInfo conInfo;
    /**
     * Written on the OkHttp thread and read later inside a UI-thread Runnable, so the dialog shows
     * whatever msg holds when that Runnable runs.
     */
    String msg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoginStatus();
        con_appred=getActivity().findViewById(R.id.con_appred);
        con_appred_tips=getActivity().findViewById(R.id.con_appred_tips);
        con_appred_tips.setVisibility(View.GONE);
        // The response handler touches con_appred_spinner only inside runOnUiThread, but
        // refl_con_appred on the OkHttp thread, so that is assigned before the request.
        refl_con_appred=getActivity().findViewById(R.id.refl_con_appred);
        // The request is asynchronous. Its UI-thread Runnables cannot run until this method
        // returns, so the spinner lookup below is done before they touch it.
        getContractList();
        con_appred_spinner=getActivity().findViewById(R.id.con_appred_spinner);
        // This adapter wraps the current array object. Responses replace spinnerItems with new
        // arrays rather than changing this one, so each response builds and sets a new adapter.
        adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        con_appred_spinner.setAdapter(adapter);
        con_appred_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        con_appred_spinner.setVisibility(View.VISIBLE);
        refl_con_appred.setEnableRefresh(true);
        // Pull-to-refresh reloads everything loaded so far in one request. Load-more fetches the
        // next page and appends it.
        refl_con_appred.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getRefContractList(refreshLayout);
            }
        });
        refl_con_appred.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getMoreContractList(refreshLayout);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_con_appred, container, false);
    }

    @Override
    public void onClick(View view) {

    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes spinnerItems directly, so position 0 is "全部" and position i is the
            // i-th row name added.
            Log.e(TAG,spinnerItems[position]);
            String select=spinnerItems[position];
            // Clearing first makes each selection replace the list instead of adding to it.
            con_appred.removeAllViews();
            // "全部" is turned into an empty pattern before matching. What an empty pattern matches
            // is decided by FileUtil.matchStringByRegularExpression.
            if(select.equals("全部")){
                select="";
            }
            // Each ConInfo whose name passes the match gets its row rebuilt, in conInfoList order.
            // Example: choosing position 2 filters by spinnerItems[2].
            for(int j=0;j<conInfoList.size();j++){
                ConInfo temp=conInfoList.get(j);
                if(FileUtil.matchStringByRegularExpression(temp.getName(),select)){
                    addNoSignConView(temp.getName(),temp.getId(),temp.getInstanceId());
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
    * description 新增合同View
    */
    private void addNoSignConView(String title,final int id,final String instanceId){
        // intent is a field, and each call replaces it. Every click listener reads the field at
        // click time, so all rows use the most recently made Intent. The listener puts all three
        // extras on each click, so the clicked row's values replace the earlier ones under the
        // same keys.
        intent=new Intent(getActivity(), AdminConAppredActivity.class);
        noSignConView=new NoSignConView(getActivity());
        noSignConView.setTitleText(title);//合同标题
        noSignConView.setBtn("   查看详情   ");//按钮内容
        // Rows are appended to con_appred, so they appear in call order.
        con_appred.addView(noSignConView, LinearLayout.LayoutParams.MATCH_PARENT);
        noSignConView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ids travel as strings. id+"" turns the int back into text, and a null
                // instanceId would become the text "null".
                intent.putExtra("noSignConId",id+"");
                intent.putExtra("instanceId",instanceId+"");
                intent.putExtra("frag", FileUtil.sharePreferencesReadData(getActivity(),"frag"));
                startActivity(intent);
            }
        });
    }

    /**
    * description 获取合同列表
    */
    void getContractList(){
        // A fresh list and a fresh one-item spinner array make this a full reload. Whatever was
        // loaded before is dropped.
        conInfoList =new ArrayList<>();
        mWeiboDialog=WeiboDialogUtils.createLoadingDialog(getActivity(), "获取合同列表，请稍等...");
        spinnerItems = new String[]{"全部"};
        // Built by string concatenation with numeric fields unquoted. Example: if pageSize is 10
        // and userID is 5, the body is pageNum 1, pageSize 10, state 2, type 2, userId 5.
        String json="{\n" +
                "  \"pageNum\": 1,\n" +//页码
                "  \"pageSize\": "+Values.pageSize+",\n" +//单页信息总数
                "  \"state\": "+apprState+",\n" +//审批状态
                "  \"type\": "+conType+",\n" +//审批合同类型
                "  \"userId\": "+ Values.userID+"\n" +//当前登录用户编号
                "}\n";
        Log.e(TAG,json);
        RequestBody body=RequestBody.create(mediaType,json);
        Request request=new Request.Builder()
                .url(ip+"get-approve")
                .post(body)
                .addHeader("content-type","application/json")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The fragment may be detached by the time the callback runs. Without this check,
                // getActivity() below would return null.
                if(getActivity()==null){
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
                // The loading dialog is closed before the detach check, so it is dismissed even if
                // the fragment is gone.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                // string() reads the whole body into memory and closes it. The body is read before
                // the detach check.
                String result=response.body().string();
                if(getActivity()==null){
                    return;
                }
                Log.e(TAG,result);
                try {
                    JSONObject jo=new JSONObject(result);
                    int code=jo.getInt("code");
                    msg=jo.getString("msg");
                    if(code==0){
                        final JSONArray rows=jo.getJSONArray("rows");
                        total=jo.getInt("total");
                        // Fewer than 10 results turns load-more off. This call runs on the OkHttp
                        // thread, not inside runOnUiThread.
                        if(total<10){
                            refl_con_appred.setEnableLoadMore(false);
                        }
                        // howManyPages is the upper bound that getMoreContractList checks count
                        // against.
                        howManyPages= Arith.div(total,Values.pageSize,100);
                        Log.e("total页码",howManyPages+"");
                        // An empty result shows the tips text instead of rows.
                        if(rows.length()==0){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    con_appred_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        }else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Rows are added only on the UI thread because they create
                                        // and attach views.
                                        con_appred.removeAllViews();
                                        // Stores how many rows this response returned under
                                        // "conRows" in shared preferences.
                                        FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                        for(x=0;x<rows.length();x++){
                                            final JSONObject jo=rows.getJSONObject(x);
                                            instanceId=jo.getString("instanceId");
                                            conInfo=new ConInfo();
                                            noSignConId=jo.getString("approveId");
                                            conName=jo.getString("approveName");
                                            // Grows the array by one and puts the name in the new
                                            // last slot, keeping spinner positions aligned with
                                            // conInfoList order.
                                            spinnerItems = Arrays.copyOf(spinnerItems, spinnerItems.length + 1);
                                            spinnerItems[spinnerItems.length-1] = conName;
                                            // The adapter and listener are rebuilt on each pass,
                                            // so after the loop the spinner holds "全部" plus every
                                            // row name.
                                            adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,spinnerItems);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            con_appred_spinner.setAdapter(adapter);
                                            con_appred_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            con_appred_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            // approveId arrives as a string and is parsed to the
                                            // int that ConInfo and addNoSignConView expect.
                                            conInfo.setId(Integer.parseInt(noSignConId));//审批编号
                                            conInfo.setInstanceId(instanceId);
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(),conInfo.getId(),conInfo.getInstanceId());
                                        }
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }else if(code==401){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                exitDialog();//登录过期重新登录
                            }
                        });
                    }else {
                        // Any other nonzero code shows the server's msg text.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException | IllegalAccessException e) {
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
    * description 刷新列表
    */
    void getRefContractList(final RefreshLayout refreshlayout) {
        // Refresh always asks for page 1, with a page size of pageSize times count, sent as a
        // quoted string. Example: pageSize 10 and count 3 give "30", so one request reloads the
        // three pages loaded so far. count itself is not changed here.
        String json="{\n" +
                "  \"pageNum\": 1,\n" +//页码
                "  \"pageSize\": \""+Values.pageSize*count+"\",\n" +//单页信息总数
                "  \"state\": "+apprState+",\n" +//审批状态
                "  \"type\": "+conType+",\n" +//审批合同类型
                "  \"userId\": "+ Values.userID+"\n" +//当前登录用户编号
                "}\n";
        Log.e(TAG,json);
        RequestBody body=RequestBody.create(mediaType,json);
        Request request=new Request.Builder()
                .url(ip+"get-approve")
                .post(body)
                .addHeader("content-type","application/json")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(getActivity()==null){
                    return;
                }
                Log.e(TAG, String.valueOf(e.getMessage()));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // finishRefresh(0) stops the pull-to-refresh indicator with no delay. Each
                        // outcome path calls it before showing its message.
                        refreshlayout.finishRefresh(0);
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result=response.body().string();
                if(getActivity()==null){
                    return;
                }
                Log.e(TAG,result);
                try {
                    JSONObject jo=new JSONObject(result);
                    int code=jo.getInt("code");
                    msg=jo.getString("msg");
                    if(code==0){
                        final JSONArray rows=jo.getJSONArray("rows");
                        total=jo.getInt("total");
                        // Same fewer-than-10 rule as the first load, so refresh can also turn
                        // load-more off.
                        if(total<10){
                            refl_con_appred.setEnableLoadMore(false);
                        }
                        howManyPages= Arith.div(total,Values.pageSize,100);
                        Log.e("total页码",howManyPages+"");
                        if(rows.length()==0){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshlayout.finishRefresh(0);
                                    con_appred_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        }else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The container, conInfoList and spinnerItems are all
                                        // reset before the loop, so refresh replaces the list
                                        // instead of appending to it.
                                        con_appred.removeAllViews();
                                        conInfoList =new ArrayList<>();
                                        spinnerItems = new String[]{"全部"};
                                        // Stores only this response's row count, which here covers
                                        // every page reloaded.
                                        FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                        for(x=0;x<rows.length();x++){
                                            final JSONObject jo=rows.getJSONObject(x);
                                            instanceId=jo.getString("instanceId");
                                            conInfo=new ConInfo();
                                            noSignConId=jo.getString("approveId");
                                            conName=jo.getString("approveName");
                                            spinnerItems = Arrays.copyOf(spinnerItems, spinnerItems.length + 1);
                                            spinnerItems[spinnerItems.length-1] = conName;
                                            adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,spinnerItems);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            con_appred_spinner.setAdapter(adapter);
                                            con_appred_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            con_appred_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));//审批编号
                                            conInfo.setInstanceId(instanceId);
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(),conInfo.getId(),conInfo.getInstanceId());
                                        }
                                        // The indicator is stopped only after every row has been
                                        // added.
                                        refreshlayout.finishRefresh(0);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }else {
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

    /**
    * description 加载更多
    */
    void getMoreContractList(final RefreshLayout refreshLayout) {
        // count is raised before the check and lowered again when the request fails, so the next
        // call asks for the same page. With howManyPages 3, calls ask for pages 2 and 3, and the
        // third call takes the else branch.
        count++;
        if(count<=howManyPages){
            // pageNum and pageSize are sent here as quoted strings, while getContractList sends
            // pageNum as a bare number.
            String json="{\n" +
                    "  \"pageNum\": \""+count+"\",\n" +//页码
                    "  \"pageSize\": \""+Values.pageSize+"\",\n" +//单页信息总数
                    "  \"state\": "+apprState+",\n" +//审批状态
                    "  \"type\": "+conType+",\n" +//审批合同类型
                    "  \"userId\": "+ Values.userID+"\n" +//当前登录用户编号
                    "}\n";
            Log.e(TAG,json);
            RequestBody body=RequestBody.create(mediaType,json);
            Request request=new Request.Builder()
                    .url(ip+"get-approve")
                    .post(body)
                    .addHeader("content-type","application/json")
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Runs on the OkHttp thread and has no detach check. count is lowered here and
                    // the indicator reports failure with false.
                    count--;
                    refreshLayout.finishLoadMore(false);
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result=response.body().string();
                    if(getActivity()==null){
                        return;
                    }
                    Log.e(TAG,result);
                    try {
                        JSONObject jo=new JSONObject(result);
                        int code=jo.getInt("code");
                        msg=jo.getString("msg");
                        if(code==0){
                            final JSONArray rows=jo.getJSONArray("rows");
                            total=jo.getInt("total");
                            if(total<10){
                                // This uses the refreshLayout passed in, which is the same layout
                                // the listener was registered on.
                                refreshLayout.setEnableLoadMore(false);
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Overwrites "conRows" with this page's row count only,
                                        // not the total now shown.
                                        FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                        // The container is not cleared, so this page's rows go
                                        // after the existing ones, and conInfoList and
                                        // spinnerItems grow to match.
                                        for(x=0;x<rows.length();x++){
                                            JSONObject jo=rows.getJSONObject(x);
                                            instanceId=jo.getString("instanceId");
                                            conInfo=new ConInfo();
                                            noSignConId=jo.getString("approveId");
                                            conName=jo.getString("approveName");
                                            spinnerItems = Arrays.copyOf(spinnerItems, spinnerItems.length + 1);
                                            spinnerItems[spinnerItems.length-1] = conName;
                                            adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,spinnerItems);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            con_appred_spinner.setAdapter(adapter);
                                            con_appred_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            con_appred_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));//审批编号
                                            conInfo.setInstanceId(instanceId);
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(),conInfo.getId(),conInfo.getInstanceId());
                                        }
                                        // finishLoadMore(0) ends the loading footer with no delay.
                                        refreshLayout.finishLoadMore(0);
                                    }catch (JSONException e){
                                        // A JSON error mid-page still stops the footer, but count
                                        // is not lowered, so this page counts as loaded.
                                        refreshLayout.finishLoadMore(0);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Lowering count on a server error makes the next load-more
                                    // ask for the same page again.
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
                                // Same rollback for a body that fails to parse.
                                count--;
                                refreshLayout.finishLoadMore(0);
                                createTipsDialog("服务出现故障，请联系管理员");
                            }
                        });
                    }
                }
            });
        }else{
            // Past the last page, load-more is turned off. count stays raised: with howManyPages 3
            // it ends at 4, so a later refresh asks for pageSize*4 rows.
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.finishLoadMore(0);
        }
    }
}
