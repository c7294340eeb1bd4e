/*
 * Shows a paged list of approval items fetched from the server's get-approve endpoint, one
 * clickable row per item in the sal_appr container, with a spinner that filters the rows by name.
 * getSalList loads the first page when the activity is created. The refresh layout's pull-down
 * calls getRefContractList to reload every page loaded so far in one request, and its load-more
 * calls getMoreContractList to append the next page. All three parse the same JSON shape; for each
 * row they build a ConInfo, append its name to the static spinnerItems array, store it in
 * conInfoList and add a row view through addNoSignConView. Network callbacks run off the main
 * thread and hand view work to runOnUiThread.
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
import cn.com.jalletec.anxinbao.activity.appr.AdminSalApprActivity;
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
 * Relies on members inherited from BaseFragment: okHttpClient, mediaType, ip, TAG, mWeiboDialog,
 * getLoginStatus and createTipsDialog. The interface's onClick is empty because each row sets its
 * own listener.
 */
public class SalApprFragment extends BaseFragment implements View.OnClickListener{

    ConInfo conInfo;
    List<ConInfo> conInfoList;
    NoSignConView noSignConView;
    LinearLayout sal_appr;
    Intent intent;
    TextView no_sal_appr_tips;
    private Spinner sal_appr_spinner;
    private ArrayAdapter<String> adapter;
    /**
     * Static, so one array is shared by every instance of this fragment and outlives any one of
     * them. getSalList and getRefContractList reset it to the single 全部 entry, getMoreContractList
     * only appends to it, and SpinnerSelectedListener indexes it by spinner position.
     */
    private static String [] spinnerItems={"全部"};
    RefreshLayout refl_sal_appr;
    private String noSignConId;
    private String conName;
    private String instanceId;
    /**
     * Shared loop index for all three row-building loops. It is a field rather than a local, and
     * each loop runs inside a runOnUiThread task on the main thread, so only one loop uses it at a
     * time.
     */
    int x=0;
    /**
     * Number of pages loaded so far, starting at 1 for the page getSalList fetches.
     * getMoreContractList raises it before requesting and lowers it again when that request fails,
     * and getRefContractList multiplies the page size by it.
     */
    int count=1;
    int pageNo=0;
    int total=0;
    /**
     * Used only to compute howManyPages; the requests send Values.pageSize instead, so the two
     * must agree for the page count to match the server's paging.
     */
    int pageSize=10;
    /**
     * Page count from the last full load or refresh; getMoreContractList checks count against it.
     */
    int howManyPages=0;
    /**
     * apprState and conType are sent unchanged as the state and type fields of every request.
     */
    int apprState=1;
    int conType=1;
    /**
     * Holds the last server msg in a field so the runnable posted later can still show it.
     */
    String msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getLoginStatus comes from the base class and runs before any request is built.
        getLoginStatus();
        // Views are looked up through the activity; by the time onActivityCreated runs, the layout
        // from onCreateView is attached to it.
        sal_appr=getActivity().findViewById(R.id.sal_appr);
        no_sal_appr_tips=getActivity().findViewById(R.id.no_sal_appr_tips);
        no_sal_appr_tips.setVisibility(View.GONE);
        // Must be assigned before getSalList, because that method's response callback can call
        // setEnableLoadMore on it.
        refl_sal_appr=getActivity().findViewById(R.id.refl_sal_appr);
        // getSalList runs before the spinner is looked up. Its view work is posted with
        // runOnUiThread and cannot run until this method returns on the main thread, so
        // sal_appr_spinner is set by then. It resets spinnerItems synchronously, so the adapter
        // below starts with only the 全部 entry.
        getSalList();
        sal_appr_spinner=getActivity().findViewById(R.id.sal_appr_spinner);
        adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sal_appr_spinner.setAdapter(adapter);
        sal_appr_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        sal_appr_spinner.setVisibility(View.VISIBLE);
        refl_sal_appr.setEnableRefresh(true);
        refl_sal_appr.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getRefContractList(refreshlayout);
            }
        });
        refl_sal_appr.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getMoreContractList(refreshlayout);
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sal_appr, container, false);
    }
    @Override
    public void onClick(View v) {
    }
    /**
     * Each click listener keeps the id of its own row rather than the loop counter. The id sent as
     * "noSignConId" is the parsed approveId, not the row position.
     */
    private void addNoSignConView(String conName, int id, String instanceId){
        // A new Intent replaces the shared field on each call, and every row's listener reads the
        // field at click time, so a click uses the Intent from the latest call. Because putExtra
        // replaces the same three keys, the extras still carry the clicked row's values.
        intent=new Intent(getActivity(), AdminSalApprActivity.class);
        noSignConView=new NoSignConView(getActivity());
        noSignConView.setTitleText(conName);
        noSignConView.setBtn("   审批   ");
        // Index -1 appends the row after the existing children, so rows appear in the order the
        // loops add them.
        sal_appr.addView(noSignConView,-1);
        noSignConView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("noSignConId",id+"");
                intent.putExtra("instanceId",instanceId+"");
                Log.e("x",""+id);
                // The frag value is read from shared preferences at click time and passed on
                // unchanged.
                intent.putExtra("frag", FileUtil.sharePreferencesReadData(getActivity(),"frag"));
                startActivity(intent);
            }
        });
    }
    /**
     * Loads page 1 under a loading dialog and, when it is not empty, replaces the row views with
     * its result. conInfoList and spinnerItems are reset here before the request is sent, not in
     * the callback.
     */
    void getSalList(){
        mWeiboDialog= WeiboDialogUtils.createLoadingDialog(getActivity(), "获取工资列表，请稍等...");
        conInfoList=new ArrayList<>();
        spinnerItems=new String[]{"全部"};
        // The body is built by string concatenation; the numbers and userId go in unquoted, and
        // the page size is Values.pageSize rather than the pageSize field.
        String json="{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": "+ Values.pageSize +",\n" +
                "  \"state\": "+apprState+",\n" +
                "  \"type\": "+conType+",\n" +
                "  \"userId\": "+Values.userID+"\n" +
                "}\n";
        RequestBody requestBody=RequestBody.create(mediaType,json);
        Request request=new Request.Builder()
                .url(ip+"get-approve")
                .post(requestBody)
                .addHeader("content-type", "application/json")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The fragment may be detached by the time the request fails; getActivity() is
                // then null and the callback stops.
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
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                // string() reads and closes the body, and that happens before the detach check, so
                // the body is consumed even when the callback then returns early.
                String json=response.body().string();
                if(getActivity()==null){
                    return;
                }
                Log.e(TAG,json);
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    // Code 0 means success; any other code shows the server's msg in a dialog.
                    int code=jsonObject.getInt("code");
                    msg=jsonObject.getString("msg");
                    if(code==0){
                        JSONArray rows=jsonObject.getJSONArray("rows");
                        total=jsonObject.getInt("total");
                        // The literal 10 matches the pageSize field. With total 7 load-more is
                        // turned off; with total 12 it stays on.
                        if(total<10){
                            refl_sal_appr.setEnableLoadMore(false);
                        }
                        // Arith.div is the call in this try block that can throw
                        // IllegalAccessException, which is why the catch below names that
                        // exception.
                        howManyPages= Arith.div(total,pageSize,100);
                        Log.e("total页码",""+howManyPages);
                        // An empty page shows the no-items tip and leaves any existing row views
                        // in place.
                        if(rows.length()==0){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    no_sal_appr_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        }else{
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // conRows in shared preferences receives the number of
                                        // rows in this response, not total.
                                        FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                        // Old rows are cleared only when the new page has at least
                                        // one row.
                                        sal_appr.removeAllViews();
                                        // Writes the field x; the listener in addNoSignConView
                                        // keeps its own row's id, so later changes here do not
                                        // reach it.
                                        for(x=0;x<rows.length();x++){
                                            JSONObject jsonObject1=rows.getJSONObject(x);
                                            instanceId=jsonObject1.getString("instanceId");
                                            conInfo=new ConInfo();
                                            noSignConId=jsonObject1.getString("approveId");
                                            conName=jsonObject1.getString("approveName");
                                            // copyOf makes a new array one longer, so a new
                                            // adapter is built each time; the old adapter still
                                            // holds the previous array. After three rows the
                                            // spinner shows 全部 plus three names.
                                            spinnerItems=Arrays.copyOf(spinnerItems,spinnerItems.length+1);
                                            spinnerItems[spinnerItems.length-1]=conName;
                                            adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,spinnerItems);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            sal_appr_spinner.setAdapter(adapter);
                                            // The listener reads spinnerItems and conInfoList when
                                            // a selection happens, not when it is created.
                                            sal_appr_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            sal_appr_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            // approveId must be numeric text; only JSONException
                                            // is caught in this runnable.
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfo.setInstanceId(instanceId);
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(),conInfo.getId(),conInfo.getInstanceId());
                                        }
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }else{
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
     * Fetches page count+1 and appends its rows after the existing ones without clearing the
     * container, conInfoList or spinnerItems. Once count would pass howManyPages, load-more is
     * turned off and finished without a request.
     */
    void getMoreContractList(final RefreshLayout refreshlayout){
        // Example: with howManyPages at 3, two calls raise count to 2 and 3 and each sends a
        // request; the next raises it to 4, which fails the check.
        count++;
        if(count<=howManyPages){
            // pageNum is sent as a quoted string here, while getSalList sends it as a number.
            String json="{\n" +
                    "  \"pageNum\": \""+count+"\",\n" +
                    "  \"pageSize\": "+ Values.pageSize +",\n" +
                    "  \"state\": "+apprState+",\n" +
                    "  \"type\": "+conType+",\n" +
                    "  \"userId\": "+Values.userID+"\n" +
                    "}\n";
            Log.e(TAG,json);
            RequestBody requestBody=RequestBody.create(mediaType,json);
            Request request=new Request.Builder()
                    .url(ip+"get-approve")
                    .post(requestBody)
                    .addHeader("content-type", "application/json")
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Rolling count back lets the next load-more ask for the same page again;
                    // finishLoadMore(false) reports the load as failed.
                    count--;
                    refreshlayout.finishLoadMore(false);
                    Log.e(TAG, String.valueOf(e.getMessage()));

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json=response.body().string();
                    if(getActivity()==null){
                        return;
                    }
                    Log.e(TAG,json);
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        int code=jsonObject.getInt("code");
                        msg=jsonObject.getString("msg");
                        if(code==0){
                            JSONArray rows=jsonObject.getJSONArray("rows");
                            total=jsonObject.getInt("total");
                            // The layout passed in is refl_sal_appr, as set up in
                            // onActivityCreated.
                            if(total<10){
                                refreshlayout.setEnableLoadMore(false);
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                        // There is no removeAllViews or list reset here, so this
                                        // page extends what earlier loads built.
                                        for(x=0;x<rows.length();x++){
                                            JSONObject jsonObject1=rows.getJSONObject(x);
                                            instanceId=jsonObject1.getString("instanceId");
                                            conInfo=new ConInfo();
                                            noSignConId=jsonObject1.getString("approveId");
                                            conName=jsonObject1.getString("approveName");
                                            spinnerItems=Arrays.copyOf(spinnerItems,spinnerItems.length+1);
                                            spinnerItems[spinnerItems.length-1]=conName;
                                            adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,spinnerItems);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            sal_appr_spinner.setAdapter(adapter);
                                            sal_appr_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            sal_appr_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfo.setInstanceId(instanceId);
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(),conInfo.getId(),conInfo.getInstanceId());
                                        }
                                        refreshlayout.finishLoadMore(0);
                                    } catch (JSONException e) {
                                        refreshlayout.finishLoadMore(0);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-zero code undoes the count increment before the dialog
                                    // is shown.
                                    count--;
                                    refreshlayout.finishLoadMore(0);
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
                                refreshlayout.finishLoadMore(0);
                                createTipsDialog("服务出现故障，请联系管理员");
                            }
                        });
                    }
                }
            });
        }else{
            // count keeps its raised value on this path.
            refreshlayout.setEnableLoadMore(false);
            refreshlayout.finishLoadMore(0);
        }
    }
    /**
     * Reloads everything loaded so far with one page-1 request sized Values.pageSize times count.
     * On a non-empty result it clears the container, conInfoList and spinnerItems and rebuilds
     * them. If Values.pageSize were 10 and count were 3, the request would ask for 30 rows.
     */
    void getRefContractList(final RefreshLayout refreshlayout){
        String json="{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": \""+ Values.pageSize*count +"\",\n" +
                "  \"state\": "+apprState+",\n" +
                "  \"type\": "+conType+",\n" +
                "  \"userId\": "+Values.userID+"\n" +
                "}\n";
        Log.e(TAG,json);
        RequestBody requestBody=RequestBody.create(mediaType,json);
        Request request=new Request.Builder()
                .url(ip+"get-approve")
                .post(requestBody)
                .addHeader("content-type", "application/json")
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
                        refreshlayout.finishRefresh(0);
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json=response.body().string();
                if(getActivity()==null){
                    return;
                }
                Log.e(TAG,json);
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    int code=jsonObject.getInt("code");
                    msg=jsonObject.getString("msg");
                    if(code==0){
                        JSONArray rows=jsonObject.getJSONArray("rows");
                        total=jsonObject.getInt("total");
                        if(total<10){
                            refl_sal_appr.setEnableLoadMore(false);
                        }
                        // howManyPages is recomputed from the new total, so later load-more checks
                        // follow the server's current count.
                        howManyPages= Arith.div(total,pageSize,100);
                        Log.e("total页码",""+howManyPages);
                        // On an empty result the old rows stay and the tip is shown alongside
                        // them.
                        if(rows.length()==0){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshlayout.finishRefresh(0);
                                    no_sal_appr_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        }else{
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The reset happens inside the runnable, after a
                                        // successful non-empty response, so a failed refresh keeps
                                        // the current list.
                                        sal_appr.removeAllViews();
                                        conInfoList=new ArrayList<>();
                                        spinnerItems=new String[]{"全部"};
                                        FileUtil.sharePreferencesWriteData(getActivity(),"conRows",rows.length()+"");
                                        for(x=0;x<rows.length();x++){
                                            JSONObject jsonObject1=rows.getJSONObject(x);
                                            instanceId=jsonObject1.getString("instanceId");
                                            conInfo=new ConInfo();
                                            noSignConId=jsonObject1.getString("approveId");
                                            conName=jsonObject1.getString("approveName");
                                            spinnerItems=Arrays.copyOf(spinnerItems,spinnerItems.length+1);
                                            spinnerItems[spinnerItems.length-1]=conName;
                                            adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,spinnerItems);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            sal_appr_spinner.setAdapter(adapter);
                                            sal_appr_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            sal_appr_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfo.setInstanceId(instanceId);
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(),conInfo.getId(),conInfo.getInstanceId());
                                        }
                                        refreshlayout.finishRefresh(0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }else{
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
     * Rebuilds the row views from conInfoList whenever the spinner selection changes. It keeps
     * only the rows for which FileUtil.matchStringByRegularExpression accepts the stored name
     * against the selected name.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes spinnerItems directly, so the array must still be the one behind
            // the current adapter.
            Log.e(TAG,spinnerItems[position]);
            String conName=spinnerItems[position];
            sal_appr.removeAllViews();
            // The 全部 entry is passed on as an empty string instead of its text.
            if(conName.equals("全部")){
                conName="";
            }
            for (int i=0;i<conInfoList.size();i++){
                ConInfo conInfo;
                conInfo=conInfoList.get(i);
                // The stored name is the first argument and the selected name the second.
                if(FileUtil.matchStringByRegularExpression(conInfo.getName(),conName)){
                    addNoSignConView(conInfo.getName(),conInfo.getId(),conInfo.getInstanceId());
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
