/*
 * Shows the contracts requested with signStatus 0 for Values.userID as tappable rows, with a
 * spinner that filters them by project. Rows come from the server's list-contract endpoint through
 * three loaders that share one flow. getContractList fetches page 1 at start, getRefContractList
 * refetches everything loaded so far on pull-down, and getMoreContractList fetches the next page
 * on pull-up. Each loader posts JSON through OkHttp, parses the answer on the callback thread and
 * builds views on the UI thread. Loaded rows accumulate in conInfoList and the static
 * spinnerItems, which SpinnerSelectedListener reads to rebuild the visible rows. The count and
 * howManyPages fields tie pull-up paging to the last reported total.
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

public class ToBeConFragment extends BaseFragment implements View.OnClickListener {

    private TextView view;
    private Spinner tobecon_spinner;
    /**
     * This array is static, so every instance of this fragment shares it. It is reset to hold only
     * "全部" before each full load, and project names are appended after it, so index 0 is always
     * "全部". Each adapter is built from it; SpinnerSelectedListener reads the picked entry from
     * the spinner itself, which may still show an older array.
     */
    private static String spinnerItems[] = {"全部"};
    private ArrayAdapter<String> adapter;
    private String projectName;
    /**
     * Container holding one NoSignConView per shown contract. The two full loads and the spinner
     * filter empty it before refilling it, while load-more only appends to it.
     */
    LinearLayout lv_no_sign_con;
    /**
     * Reassigned by every addNoSignConView call, so all row click listeners share the most
     * recently created Intent. Each click writes its own id into that Intent just before starting
     * the activity.
     */
    Intent intent;
    NoSignConView noSignConView;
    /**
     * Set on the OkHttp callback thread from the response and read later by a UI-thread runnable
     * that shows it in a tip. It therefore holds the message of whichever response wrote it last.
     */
    String msg;
    private String noSignConId;
    private String conName;
    ConInfo conInfo;
    /**
     * Holds every contract row loaded since the last reset, and the spinner filter rebuilds the
     * visible rows from it. onActivityCreated and getRefContractList replace it with an empty
     * list, and load-more appends to it.
     */
    List<ConInfo> conInfoList;
    RefreshLayout refreshLayout;
    /**
     * Loop index shared by the three loaders' row loops. Each loop runs entirely inside one
     * UI-thread runnable, so two of these loops never run on it at the same time.
     */
    int x = 0;//在子线程中使用
    /**
     * Counts the pages loaded so far. It starts at 1 because getContractList fetches page 1.
     * getMoreContractList increments it before sending, and a failed load-more takes it back, so
     * only an empty load-more still counts. Refresh then asks for Values.pageSize * count rows;
     * for example, after two load-mores with a pageSize of 10, that is 30 rows.
     */
    int count = 1;
    int pageNo = 0;
    /**
     * Row count from the server's total field, stored by every successful response. A value below
     * 10 turns pull-up off.
     */
    int total = 0;
    /**
     * Used only to compute howManyPages. The requests themselves send Values.pageSize.
     */
    int pageSize = 10;
    TextView no_sign_tips;
    /**
     * Pull-up limit, recomputed by every successful response from total and the local pageSize
     * through Arith.div. It is 0 until the first answer, so a pull-up made before then skips the
     * request and turns pull-up off.
     */
    int howManyPages = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Runs after onCreateView has inflated the layout. It finds the views, seeds the spinner, and
     * attaches the pull-down and pull-up listeners. Only then does it start the first load,
     * because that load's callbacks use refreshLayout and conInfoList.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoginStatus();
        // These lookups go through the activity's view hierarchy, so they rely on the layout
        // inflated in onCreateView being attached by this point.
        lv_no_sign_con = (LinearLayout) getActivity().findViewById(R.id.lv_no_sign_con);
        no_sign_tips = (TextView) getActivity().findViewById(R.id.no_sign_tips);
        tobecon_spinner = (Spinner) getActivity().findViewById(R.id.tobecon_spinner);
        // The empty-list tip starts hidden. Only a successful response with an empty rows array
        // makes it visible.
        no_sign_tips.setVisibility(View.GONE);

        // This first adapter wraps whatever spinnerItems holds at this moment. On a first start
        // that is "全部" alone, but because the array is static it may still hold entries left by
        // another instance.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tobecon_spinner.setAdapter(adapter);
        tobecon_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        tobecon_spinner.setVisibility(View.VISIBLE);

        conInfoList = new ArrayList<>();
        //加载刷新
        refreshLayout = (RefreshLayout) getActivity().findViewById(R.id.refreshLayout_to_be);
        // Pull-down stays enabled. Pull-up is only ever switched off here, either by a total below
        // 10 or when a pull-up runs past howManyPages.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The layout is handed to getRefContractList so that its callbacks can close the
                // refresh header.
                getRefContractList(refreshlayout);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getMoreContractList(refreshLayout);
            }
        });
        //获取合同列表，回调会用到上面的 refreshLayout
        getContractList();
    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_to_be_con, container, false);
    }

    /**
     * Appends one row for a contract, with the given title and a sign button label. Tapping the
     * row opens ToBeConActivity for that contract. It is called once per row by all three loaders
     * and by the spinner filter, always on the UI thread.
     */
    private void addNoSignConView(String title, int id) {
        Log.e(TAG, "addNoSignConView");
        intent = new Intent(getActivity(), ToBeConActivity.class);
        noSignConView = new NoSignConView(getActivity());
        noSignConView.setTitleText(title);
        noSignConView.setBtn("   签署   ");
        // Index -1 adds the row after the existing children, so rows keep the order in which the
        // server returned them and the filter found them.
        lv_no_sign_con.addView(noSignConView, -1);

        noSignConView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from this call's own parameter, so each row sends its own contract
                // id as a string, even though the Intent object is shared.
                intent.putExtra("noSignConId", id + "");
                Log.e("x", id + "");
                // The frag value is read from shared preferences at click time and passed on to
                // the activity unchanged.
                intent.putExtra("frag", FileUtil.sharePreferencesReadData(getActivity(), "frag"));
                startActivity(intent);
            }
        });

    }

    /*************
     * 获取合同列表
     *******************/
    void getContractList() {
        // Shows a loading dialog and requests page 1. Before sending, it resets the static
        // spinnerItems to "全部" alone, and the answer then replaces the visible rows.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "获取合同列表，请稍等...");
        spinnerItems = new String[]{"全部"};
        // The body is built by string concatenation, so Values.pageSize and Values.userID are
        // inserted as bare, unquoted JSON values.
        String reqJson = "{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": " + Values.pageSize + ",\n" +
                "  \"signStatus\": 0,\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        Log.e(TAG, reqJson);
        RequestBody requestBody = RequestBody.create(mediaType, reqJson);
        Request request = new Request.Builder()
                .url(ip + "list-contract")
                .post(requestBody)
                .addHeader("content-type", "application/json")
                .build();

        // enqueue runs these callbacks on an OkHttp worker thread, which is why every view change
        // below is posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog is closed before the activity check, so the close call runs even when
                // the fragment has already left its activity.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));
                // getActivity() returns null once the fragment is detached. Returning here skips
                // the tip, which would otherwise need the activity.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //创建消息窗口
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WeiboDialogUtils.closeDialog(mWeiboDialog);

                // string() reads the whole body, and a body can be read only once. The text is
                // therefore kept in resJson for both logging and parsing.
                String resJson = response.body().string();
                Log.e(TAG, resJson);
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(resJson);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // A response counts as success only when code is 0 and msg is exactly "操作成功".
                    // Any other combination shows msg in a tip dialog.
                    if (code == 0 && msg.equals("操作成功")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        total = jsonObject.getInt("total");
                        // This check runs on the worker thread. For example, a total of 7 turns
                        // pull-up off, while a total of 12 leaves it as it was.
                        if (total < 10) {
                            refreshLayout.setEnableLoadMore(false);

                        }

                        howManyPages = Arith.div(total, pageSize, 100);
                        Log.e("total页码", "" + howManyPages);

                        // An empty rows array only shows the tip and leaves the container
                        // untouched.
                        if (jsonArray.length() == 0) {
                            //动态更新UI线程

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    no_sign_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The container is emptied first, so this load replaces
                                        // the rows on screen rather than adding to them.
                                        lv_no_sign_con.removeAllViews();
                                        // conRows is set to the number of rows in this response,
                                        // not to total, and it is written once per response before
                                        // the loop.
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", "" + jsonArray.length());
                                        for (x = 0; x < jsonArray.length(); x++) {
                                            JSONObject object = jsonArray.getJSONObject(x);
                                            conInfo = new ConInfo();
                                            noSignConId = object.getString("contractApproveId");
                                            conName = object.getString("contractName");
                                            projectName = object.getString("projectName");

                                            // Each project name is added by copying the array one
                                            // entry longer, and the result goes through
                                            // FileUtil.stringRemDup. A response with 20 rows
                                            // therefore makes 20 copies and 20 adapters.
                                            spinnerItems = Arrays.copyOf(spinnerItems, spinnerItems.length + 1);
                                            spinnerItems[spinnerItems.length - 1] = projectName;

                                            spinnerItems = FileUtil.stringRemDup(spinnerItems);

                                            conInfo.setProjectName(projectName);
                                            // The adapter is rebuilt for every row so that the
                                            // spinner always wraps the current spinnerItems array.
                                            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                            // After the last row, the spinner shows every project
                                            // collected so far in spinnerItems.
                                            tobecon_spinner.setAdapter(adapter);
                                            tobecon_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            tobecon_spinner.setVisibility(View.VISIBLE);

                                            conInfo.setName(conName);
                                            // contractApproveId arrives as a string and is parsed
                                            // to int here. The click extra in addNoSignConView
                                            // turns it back into a string.
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId());
                                        }
                                        // This second close runs on the UI thread once every row
                                        // is built.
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
                                //创建消息窗口
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException | IllegalAccessException e) {
                    // A malformed body, a missing key, and the IllegalAccessException allowed from
                    // a call inside the try all end in the same generic service-fault tip.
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

    /*************上拉加载更多************************/
    void getMoreContractList(RefreshLayout refreshLayout) {
        // count is raised before the check, so pageNum is the page after the last one requested.
        // For example, after the first load count goes from 1 to 2, and page 2 is requested only
        // if howManyPages is at least 2.
        count++;
        // When count passes howManyPages, no request is sent and the increment is kept.
        if (count <= howManyPages) {
            String reqJson = "{\n" +
                    "  \"pageNum\": " + count + ",\n" +
                    "  \"pageSize\": " + Values.pageSize + ",\n" +
                    "  \"signStatus\": 0,\n" +
                    "  \"userId\": " + Values.userID + "\n" +
                    "}\n";
            Log.e(TAG, reqJson);
            RequestBody requestBody = RequestBody.create(mediaType, reqJson);
            Request request = new Request.Builder()
                    .url(ip + "list-contract")
                    .post(requestBody)
                    .addHeader("content-type", "application/json")
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Taking count back means the next pull-up asks for the same page again. The
                    // footer is closed here on the worker thread.
                    count--;
                    //消除上拉加载框
                    refreshLayout.finishLoadMore(0);
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //创建消息窗口
                            createTipsDialog("网络错误");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // Load-more opens no dialog of its own, so this call acts on whatever
                    // mWeiboDialog last held.
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    String resJson = response.body().string();
                    Log.e(TAG, resJson);
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(resJson);
                        int code = jsonObject.getInt("code");
                        msg = jsonObject.getString("msg");
                        if (code == 0 && msg.equals("操作成功")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("rows");
                            total = jsonObject.getInt("total");
                            if (total < 10) {
                                refreshLayout.setEnableLoadMore(false);

                            }

                            howManyPages = Arith.div(total, pageSize, 100);
                            Log.e("total页码", "" + howManyPages);

                            // An empty page keeps count raised and shows the tip, while the rows
                            // already loaded stay in place.
                            if (jsonArray.length() == 0) {
                                //动态更新UI线程

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //消除上拉加载框
                                        refreshLayout.finishLoadMore(0);

                                        no_sign_tips.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Unlike the full loads, this does not empty the
                                            // container. This page's rows are appended below the
                                            // earlier ones, conInfoList and spinnerItems keep
                                            // growing, and conRows is overwritten with this page's
                                            // row count only.
                                            FileUtil.sharePreferencesWriteData(getActivity(), "conRows", "" + jsonArray.length());
                                            for (x = 0; x < jsonArray.length(); x++) {
                                                JSONObject object = jsonArray.getJSONObject(x);
                                                conInfo = new ConInfo();
                                                noSignConId = object.getString("contractApproveId");
                                                conName = object.getString("contractName");
                                                projectName = object.getString("projectName");

                                                spinnerItems = Arrays.copyOf(spinnerItems, spinnerItems.length + 1);
                                                spinnerItems[spinnerItems.length - 1] = projectName;

                                                spinnerItems = FileUtil.stringRemDup(spinnerItems);

                                                conInfo.setProjectName(projectName);
                                                adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
                                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                tobecon_spinner.setAdapter(adapter);
                                                tobecon_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                                tobecon_spinner.setVisibility(View.VISIBLE);

                                                conInfo.setName(conName);
                                                conInfo.setId(Integer.parseInt(noSignConId));
                                                conInfoList.add(conInfo);
                                                addNoSignConView(conInfo.getName(), conInfo.getId());
                                            }
                                            //消除上拉加载框
                                            refreshLayout.finishLoadMore(0);
                                        } catch (JSONException e) {
                                            //消除上拉加载框
                                            refreshLayout.finishLoadMore(0);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            // A rejected page takes count back, the same as a network failure, so
                            // the same page is requested on the next pull-up.
                            count--;

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    //消除上拉加载框
                                    refreshLayout.finishLoadMore(0);
                                    //创建消息窗口
                                    createTipsDialog(msg);
                                }
                            });
                        }
                    } catch (JSONException | IllegalAccessException e) {
                        e.printStackTrace();
                        // A parse failure also takes count back, so the next pull-up asks for the
                        // same page.
                        count--;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //消除上拉加载框
                                refreshLayout.finishLoadMore(0);
                                createTipsDialog("服务出现故障，请联系管理员");
                            }
                        });

                    }
                }

            });
        } else {
            // Pull-up is turned off and the footer is closed without sending any request.
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.finishLoadMore(0);
        }

    }

    /*************
     * 获取合同列表，下拉刷新
     *******************/
    void getRefContractList(RefreshLayout refreshLayout) {
        // Refetches everything loaded so far in a single page-1 request. spinnerItems and
        // conInfoList are reset on the calling thread before sending, so until the answer arrives
        // the spinner filter works on an empty list.
        spinnerItems = new String[]{"全部"};
        conInfoList = new ArrayList<>();
        // This page size is Values.pageSize multiplied by count, so one page covers the first load
        // plus every page pulled up since.
        String reqJson = "{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": " + Values.pageSize * count + ",\n" +
                "  \"signStatus\": 0,\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        Log.e(TAG, reqJson);
        RequestBody requestBody = RequestBody.create(mediaType, reqJson);
        Request request = new Request.Builder()
                .url(ip + "list-contract")
                .post(requestBody)
                .addHeader("content-type", "application/json")
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //消除下拉加载框
                refreshLayout.finishRefresh(0);
                // A failed refresh leaves count and the rows on screen as they were, but
                // conInfoList and spinnerItems have already been reset.
                Log.e(TAG, String.valueOf(e.getMessage()));
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //创建消息窗口
                        createTipsDialog("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //消除下拉加载框
                refreshLayout.finishRefresh(0);
                // finishRefresh has already run on the worker thread before the body is read, so
                // the header closes even if parsing later fails. The UI runnables call it again.
                String resJson = response.body().string();
                Log.e(TAG, resJson);
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(resJson);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    if (code == 0 && msg.equals("操作成功")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        total = jsonObject.getInt("total");
                        if (total < 10) {
                            refreshLayout.setEnableLoadMore(false);

                        }

                        howManyPages = Arith.div(total, pageSize, 100);
                        Log.e("total页码", "" + howManyPages);

                        // An empty answer only shows the tip. The container is not emptied,
                        // although conInfoList was reset before sending.
                        if (jsonArray.length() == 0) {
                            //动态更新UI线程

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //消除下拉加载框
                                    refreshLayout.finishRefresh(0);
                                    no_sign_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The container is emptied before refilling, so the fresh
                                        // list replaces rows from earlier loads and load-mores.
                                        lv_no_sign_con.removeAllViews();
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", "" + jsonArray.length());
                                        for (x = 0; x < jsonArray.length(); x++) {
                                            JSONObject object = jsonArray.getJSONObject(x);
                                            conInfo = new ConInfo();
                                            noSignConId = object.getString("contractApproveId");
                                            conName = object.getString("contractName");
                                            projectName = object.getString("projectName");


                                            spinnerItems = Arrays.copyOf(spinnerItems, spinnerItems.length + 1);
                                            spinnerItems[spinnerItems.length - 1] = projectName;

                                            // Duplicates from the pages refetched here go through
                                            // the same FileUtil.stringRemDup step as in the other
                                            // loaders.
                                            spinnerItems = FileUtil.stringRemDup(spinnerItems);

                                            conInfo.setProjectName(projectName);
                                            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                            tobecon_spinner.setAdapter(adapter);
                                            tobecon_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            tobecon_spinner.setVisibility(View.VISIBLE);

                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId());
                                        }

                                        //消除下拉加载框
                                        refreshLayout.finishRefresh(0);
                                    } catch (JSONException e) {
                                        //消除下拉加载框
                                        refreshLayout.finishRefresh(0);
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    } else {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //消除下拉加载框
                                refreshLayout.finishRefresh(0);

                                //创建消息窗口
                                createTipsDialog(msg);
                            }
                        });
                    }
                } catch (JSONException | IllegalAccessException e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //消除下拉加载框
                            refreshLayout.finishRefresh(0);
                            createTipsDialog("服务出现故障，请联系管理员");
                        }
                    });

                }

            }
        });
    }

    /**
     * The interface requires this method, but its body is empty. Row taps are handled by the
     * listeners set in addNoSignConView.
     */
    @Override
    public void onClick(View v) {
    }

    /**************
     * 下拉框点击事件
     ******************/
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Rebuilds the row container from conInfoList, keeping each contract whose project name
         * FileUtil.matchStringByRegularExpression matches against the selected entry. "全部" is
         * first turned into an empty pattern.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The entry is read from the spinner's own adapter: the static spinnerItems is reset
            // before a load's answer arrives, while the spinner still shows the older entries.
            String projectName = (String) parent.getItemAtPosition(position);
            // Clearing first means the container afterwards holds only the rows that pass the
            // filter, including rows that came from load-more.
            lv_no_sign_con.removeAllViews();
            if (projectName.equals("全部"))
                projectName = "";
            // This local x shadows the field x, so filtering does not touch the loop index shared
            // by the loaders.
            for (int x = 0; x < conInfoList.size(); x++) {
                ConInfo conInfo = conInfoList.get(x);
                if (FileUtil.matchStringByRegularExpression(conInfo.getProjectName(), projectName)) {
                    addNoSignConView(conInfo.getName(), conInfo.getId());
                }
            }

        }

        /**
         * Nothing happens when the selection is cleared, and the current rows stay on screen.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
