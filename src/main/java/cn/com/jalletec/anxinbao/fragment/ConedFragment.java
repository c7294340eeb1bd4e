/*
 * Lists the user's contracts with sign status 1, fetched from the server's "list-contract"
 * endpoint, as clickable rows, and lets a spinner narrow the rows to one project name.
 * onActivityCreated wires the views and the refresh layout, then getContractList loads page 1;
 * pull-up calls getMoreContractList for the next page and pull-down calls getRefContractList to
 * reload every loaded page in one request. Each OkHttp callback parses the JSON on a worker thread
 * and posts view changes through runOnUiThread, where each row becomes a ConInfo in conInfoList
 * and a view added by addNoSignConView. The page counters, conInfoList and the static spinnerItems
 * are shared by all three loaders and by the spinner listener.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.home.ConedActivity;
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
 * 已经签署
 */
public class ConedFragment extends BaseFragment {
    Button btn_conn_1;
    /**
     * Container for the contract rows; every loader and the spinner filter add to it through
     * addNoSignConView, and the full loads clear it before adding.
     */
    LinearLayout lv_coned;
    /**
     * Scratch holder for the row being parsed; each pass of a parse loop replaces it before it is
     * added to conInfoList.
     */
    ConInfo conInfo;
    NoSignConView noSignConView;
    /**
     * Replaced on every addNoSignConView call, so after a load it is the intent created for the
     * last row added.
     */
    Intent intent;
    /**
     * Every contract parsed since the last full load or refresh, in arrival order; load-more
     * appends to it, and the spinner filter rebuilds the visible rows from it.
     */
    List<ConInfo> conInfoList;
    /**
     * Per-row values written on each pass of the parse loops and read back within the same pass.
     */
    private String noSignConId, projectName, conName;
    /**
     * Server message of the latest response; kept in a field so the posted Runnable that shows it
     * in a dialog can still read it after the callback has returned.
     */
    String msg;
    /**
     * Index of the parse loops; reset to 0 before each loop, and every loop runs inside a Runnable
     * on the UI thread, so two loops never advance it at the same time.
     */
    int x = 0;
    /**
     * count is the highest page number loaded so far, starting at 1 because the first load
     * fetches page 1; refresh uses it to reload every page seen in one request.
     */
    int count = 1, pageNo = 0, total = 0, pageSize = 10, howManyPages = 0;
    /**
     * Project filter; its entries come from spinnerItems through a fresh adapter each time rows
     * are parsed.
     */
    private Spinner coned_spinner;
    private ArrayAdapter<String> adapter;
    TextView signed_tips;
    /**
     * Pull-down and pull-up layout; its listeners call getRefContractList and getMoreContractList.
     */
    RefreshLayout refl_coned;
    /**
     * Static, so the array is shared by every instance of this fragment; each full load and
     * refresh resets it to the single "全部" entry, which the filter maps to an empty pattern.
     */
    private static String[] spinnerItems = new String[]{"全部"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoginStatus();
        lv_coned = (LinearLayout) getActivity().findViewById(R.id.lv_coned);
        signed_tips = (TextView) getActivity().findViewById(R.id.signed_tips);
        // Hidden until a load returns zero rows.
        signed_tips.setVisibility(View.GONE);
        coned_spinner = (Spinner) getActivity().findViewById(R.id.coned_spinner);
        //将可选内容与ArrayAdapter连接起来
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        coned_spinner.setAdapter(adapter);
        //添加事件Spinner事件监听
        coned_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        //显示下拉列表
        coned_spinner.setVisibility(View.VISIBLE);
        refl_coned = (RefreshLayout) getActivity().findViewById(R.id.refl_coned);
        refl_coned.setEnableRefresh(true);
        // Pull-down reloads every page loaded so far; pull-up fetches the next page.
        refl_coned.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getRefContractList(refreshlayout);
            }
        });
        refl_coned.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getMoreContractList(refreshLayout);
            }
        });
        // First load; it fetches page 1, which matches the starting value of count.
        getContractList();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coned, container, false);
    }

    /**
     * Adds one contract row; id is the contract id, kept as the view tag and sent as the
     * "noSignConId" extra on click.
     */
    private void addNoSignConView(String title, int id) {
        intent = new Intent(getActivity(), ConedActivity.class);
        noSignConView = new NoSignConView(getActivity());
        noSignConView.setTitleText(title);
        noSignConView.setBtn("   查看详情   ");
        noSignConView.setTag(id);
        // Index -1 appends the row after those already present, so rows keep the server's order.
        lv_coned.addView(noSignConView, -1);
        noSignConView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this row's id, so each row opens its own contract; the
                // extras are set at click time on the most recently created intent.
                ConedFragment.this.intent.putExtra("noSignConId", "" + id);
                // The "frag" preference is read when the row is tapped, so the value passed is
                // whatever is stored at that moment.
                ConedFragment.this.intent.putExtra("frag", FileUtil.sharePreferencesReadData(getActivity(), "frag"));
                startActivity(intent);
            }
        });

    }

    //获取合同列表
    void getContractList() {
        conInfoList = new ArrayList<>();
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "获取合同列表，请稍等...");
        spinnerItems = new String[]{"全部"};
        // Built by string concatenation; Values.pageSize and Values.userID are written into the
        // JSON without quotes, so their text forms must already be valid JSON values.
        String json = "{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": " + Values.pageSize + ",\n" +
                "  \"signStatus\":1,\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        Log.e(TAG, json);
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(ip + "list-contract")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // every view change below goes through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Closed before the activity check, so the dialog is dismissed even when the
                // fragment has been detached.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Log.e(TAG, String.valueOf(e.getMessage()));
                // getActivity() is null once the fragment is detached; then the error is only
                // logged.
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
            public void onResponse(Call call, Response response) throws IOException {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                // string() reads the whole body, and an OkHttp response body can be consumed only
                // once.
                String result = response.body().string();
                Log.e(TAG, result);
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // Success needs both code 0 and this exact message text; any other combination
                    // shows msg in a dialog instead.
                    if ((code == 0) && msg.equals("操作成功")) {
                        JSONArray rows = jsonObject.getJSONArray("rows");
                        total = jsonObject.getInt("total");
                        // Fewer than 10 contracts in total turns load-more off; the threshold is a
                        // literal and does not follow Values.pageSize.
                        if (total < 10) {
                            refl_coned.setEnableLoadMore(false);
                        }
                        // Page count is derived from total and the field pageSize (10), while the
                        // requests ask for Values.pageSize rows; getMoreContractList stops once
                        // count passes this value.
                        howManyPages = Arith.div(total, pageSize, 100);
                        Log.e("total页码", "" + howManyPages);
                        // An empty list only shows the tip; lv_coned and the spinner keep whatever
                        // they held.
                        if (rows.length() == 0) {
                            // 数组的数量为0
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    signed_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            // rows is captured from the callback, so the Runnable adds exactly the
                            // array this response carried.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Removes rows from any earlier load so the list shows
                                        // only this response.
                                        lv_coned.removeAllViews();
                                        // Stores the row count of this response under "conRows" in
                                        // shared preferences; load-more overwrites it with the
                                        // count of its own page.
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", rows.length() + "");
                                        x = 0;
                                        while (x < rows.length()) {
                                            JSONObject jsonObject1 = rows.getJSONObject(x);
                                            conInfo = new ConInfo();
                                            // The id must be a decimal integer string, because it
                                            // is parsed with Integer.parseInt before the row is
                                            // added.
                                            noSignConId = jsonObject1.getString("contractApproveId");
                                            conName = jsonObject1.getString("contractName");
                                            projectName = jsonObject1.getString("projectName");
                                            // Grows the array by one slot, puts the project name
                                            // there and hands it to FileUtil.stringRemDup, whose
                                            // result becomes the new spinnerItems. Example:
                                            // starting from ["全部"] with rows for projects A, A and
                                            // B, stringRemDup is called three times, each time on
                                            // an array one element longer than its previous
                                            // result.
                                            spinnerItems = Arrays.copyOf(spinnerItems, spinnerItems.length + 1);
                                            spinnerItems[spinnerItems.length - 1] = projectName;
                                            spinnerItems = FileUtil.stringRemDup(spinnerItems);
                                            // The project name is kept on the ConInfo for the
                                            // spinner filter; the adapter that follows is rebuilt
                                            // on every pass, so after the loop the spinner shows
                                            // spinnerItems as left by the last row.
                                            conInfo.setProjectName(projectName);
                                            //将可选内容与ArrayAdapter连接起来
                                            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
                                            //设置下拉列表的风格
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            //将adapter 添加到spinner中
                                            coned_spinner.setAdapter(adapter);
                                            //添加事件Spinner事件监听
                                            coned_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            //显示下拉列表
                                            coned_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            // Added to conInfoList before its view is created, so
                                            // the spinner filter can later rebuild this row.
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId());
                                            x++;
                                        }
                                        // Closes the loading dialog again, now from the UI thread,
                                        // once every row is added.
                                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // msg is read from the field when the Runnable runs on the UI thread.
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
     * Loads the next page and appends it. count is raised before the check, and every failure path
     * lowers it again, so the next pull asks for the same page. Example: if howManyPages is 3, the
     * first two pulls request pages 2 and 3, and the third finds count 4 above 3 and turns
     * load-more off. A successful answer with no rows keeps the raised count.
     */
    void getMoreContractList(RefreshLayout refreshLayout) {
        count = count + 1;
        if (count <= howManyPages) {
            String json = "{\n" +
                    "  \"pageNum\": " + count + ",\n" +
                    "  \"pageSize\": " + Values.pageSize + ",\n" +
                    "  \"signStatus\":1,\n" +
                    "  \"userId\": " + Values.userID + "\n" +
                    "}\n";
            Log.e(TAG, json);
            RequestBody body = RequestBody.create(mediaType, json);
            Request request = new Request.Builder()
                    .url(ip + "list-contract")
                    .post(body)
                    .addHeader("content-type", "application/json")
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Undoes the increment so the next pull requests the same page again.
                    count--;
                    // Ends the load-more animation with no delay, before the activity check, so it
                    // stops even when the fragment is detached.
                    refreshLayout.finishLoadMore(0);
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
                public void onResponse(Call call, Response response) throws IOException {
                    refreshLayout.finishLoadMore(0);
                    String result = response.body().string();
                    Log.e(TAG, result);
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        msg = jsonObject.getString("msg");
                        if ((code == 0) && msg.equals("操作成功")) {
                            JSONArray rows = jsonObject.getJSONArray("rows");
                            total = jsonObject.getInt("total");
                            if (total < 10) {
                                refl_coned.setEnableLoadMore(false);
                            }
                            // Recomputed from the latest total, so a list that grew or shrank on
                            // the server moves the page where load-more stops.
                            howManyPages = Arith.div(total, pageSize, 100);
                            Log.e("total页码", "" + howManyPages);
                            if (rows.length() == 0) {
                                // 数组的数量为0
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.finishLoadMore(0);
                                        signed_tips.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                // No removeAllViews here: this page's rows go below those already
                                // shown, and conInfoList and spinnerItems keep growing.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            FileUtil.sharePreferencesWriteData(getActivity(), "conRows", rows.length() + "");
                                            x = 0;
                                            while (x < rows.length()) {
                                                JSONObject jsonObject1 = rows.getJSONObject(x);
                                                conInfo = new ConInfo();
                                                noSignConId = jsonObject1.getString("contractApproveId");
                                                conName = jsonObject1.getString("contractName");
                                                projectName = jsonObject1.getString("projectName");
                                                spinnerItems = Arrays.copyOf(spinnerItems, spinnerItems.length + 1);
                                                spinnerItems[spinnerItems.length - 1] = projectName;
                                                spinnerItems = FileUtil.stringRemDup(spinnerItems);
                                                conInfo.setProjectName(projectName);
                                                //将可选内容与ArrayAdapter连接起来
                                                adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
                                                //设置下拉列表的风格
                                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                //将adapter 添加到spinner中
                                                coned_spinner.setAdapter(adapter);
                                                //添加事件Spinner事件监听
                                                coned_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                                //显示下拉列表
                                                coned_spinner.setVisibility(View.VISIBLE);
                                                conInfo.setName(conName);
                                                conInfo.setId(Integer.parseInt(noSignConId));
                                                conInfoList.add(conInfo);
                                                addNoSignConView(conInfo.getName(), conInfo.getId());
                                                x++;
                                            }
                                            // Finishes the animation again from the UI thread once
                                            // the whole page is on screen.
                                            refreshLayout.finishLoadMore(0);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        } else {
                            // A rejected request does not count as a loaded page, so count goes
                            // back.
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
                        // A response that cannot be parsed also does not count as a loaded page.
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

        } else {
            // Past the last page load-more is switched off, and none of the methods in this class
            // turn it back on.
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.finishLoadMore(0);
        }
    }

    /**
     * Reloads everything loaded so far in one request: page 1 with a page size of Values.pageSize
     * times count. Example: with Values.pageSize at 10 and count 3 it asks for 30 rows, which
     * replace the rows of pages 1 to 3; count is kept, so the next pull-up asks for page 4.
     */
    void getRefContractList(RefreshLayout refreshlayout) {
        conInfoList = new ArrayList<>();
        spinnerItems = new String[]{"全部"};
        String json = "{\n" +
                "  \"pageNum\": 1,\n" +
                "  \"pageSize\": " + Values.pageSize * count + ",\n" +
                "  \"signStatus\":1,\n" +
                "  \"userId\": " + Values.userID + "\n" +
                "}\n";
        Log.e(TAG, json);
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(ip + "list-contract")
                .post(body)
                .addHeader("content-type", "application/json")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Stops the refresh animation with no delay even when the request never reaches
                // the server.
                refreshlayout.finishRefresh(0);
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
            public void onResponse(Call call, Response response) throws IOException {
                // Stopped as soon as any answer arrives, before the body is read or the activity
                // is checked.
                refreshlayout.finishRefresh(0);
                String result = response.body().string();
                Log.e(TAG, result);
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    if ((code == 0) && msg.equals("操作成功")) {
                        JSONArray rows = jsonObject.getJSONArray("rows");
                        total = jsonObject.getInt("total");
                        if (total < 10) {
                            refl_coned.setEnableLoadMore(false);
                        }
                        // Recomputed from the fresh total, so a later pull-up stops at the current
                        // last page.
                        howManyPages = Arith.div(total, pageSize, 100);
                        Log.e("total页码", "" + howManyPages);
                        if (rows.length() == 0) {
                            // 数组的数量为0
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshlayout.finishRefresh(0);
                                    signed_tips.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Old rows are removed only after the new ones have
                                        // arrived, so a refresh that fails leaves the current rows
                                        // on screen.
                                        lv_coned.removeAllViews();
                                        FileUtil.sharePreferencesWriteData(getActivity(), "conRows", rows.length() + "");
                                        x = 0;
                                        while (x < rows.length()) {
                                            JSONObject jsonObject1 = rows.getJSONObject(x);
                                            conInfo = new ConInfo();
                                            noSignConId = jsonObject1.getString("contractApproveId");
                                            conName = jsonObject1.getString("contractName");
                                            projectName = jsonObject1.getString("projectName");
                                            spinnerItems = Arrays.copyOf(spinnerItems, spinnerItems.length + 1);
                                            spinnerItems[spinnerItems.length - 1] = projectName;
                                            spinnerItems = FileUtil.stringRemDup(spinnerItems);
                                            conInfo.setProjectName(projectName);
                                            //将可选内容与ArrayAdapter连接起来
                                            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
                                            //设置下拉列表的风格
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            //将adapter 添加到spinner中
                                            coned_spinner.setAdapter(adapter);
                                            //添加事件Spinner事件监听
                                            coned_spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                                            //显示下拉列表
                                            coned_spinner.setVisibility(View.VISIBLE);
                                            conInfo.setName(conName);
                                            conInfo.setId(Integer.parseInt(noSignConId));
                                            conInfoList.add(conInfo);
                                            addNoSignConView(conInfo.getName(), conInfo.getId());
                                            x++;
                                        }
                                        refreshlayout.finishRefresh(0);
                                    } catch (JSONException e) {
                                        // The refresh animation is also finished when a row fails
                                        // to parse.
                                        refreshlayout.finishRefresh(0);
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    } else {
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
     * Filters the shown rows by project name without any network call, using only conInfoList.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Read from the spinner's own adapter: spinnerItems is reset before a load's answer
            // arrives, while the spinner still shows the older entries.
            String name = (String) adapterView.getItemAtPosition(i);//拿到被选择的项的值
            lv_coned.removeAllViews();
            // "全部" is turned into an empty pattern for FileUtil.matchStringByRegularExpression.
            if (name.equals("全部")) {
                name = "";
            }
            // Rows are rebuilt from conInfoList, so the filter covers every page loaded so far, in
            // the order the pages arrived.
            for (int w = 0; w < conInfoList.size(); w++) {
                ConInfo conInfo = conInfoList.get(w);
                if (FileUtil.matchStringByRegularExpression(conInfo.getProjectName(), name)) {
                    addNoSignConView(conInfo.getName(), conInfo.getId());
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

}
