/*
 * Shows the work-approval screen and turns taps on its two rows into launches of separate approval
 * activities. onCreateView inflates fragment_work_appr, and onActivityCreated, which runs after
 * it, finds both rows through the host activity and registers the fragment as their click
 * listener. onClick then routes each tap by view id.
 */
package cn.com.jalletec.anxinbao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.appr.ConApprActivity;
import cn.com.jalletec.anxinbao.activity.appr.SalApprActivity;

public class WorkApprFragment extends BaseFragment implements View.OnClickListener{
    LinearLayout ll_sal_appr_frag, ll_con_appr_frag;//工资审批,加班补偿审批

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookup searches the host activity's whole view tree, which by this point includes
        // the view returned from onCreateView.
        ll_sal_appr_frag = getActivity().findViewById(R.id.ll_sal_appr_frag);
        ll_con_appr_frag = getActivity().findViewById(R.id.ll_con_appr_frag);
        ll_sal_appr_frag.setOnClickListener(this);
        ll_con_appr_frag.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_appr,container,false);
        return view;
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // A tap on a view whose id matches neither case starts nothing.
        switch (v.getId()){
            case R.id.ll_sal_appr_frag:
                intent = new Intent(getActivity(), SalApprActivity.class);//工资审批
                intent.putExtra("frag","0");
                startActivity(intent);
                break;
            case R.id.ll_con_appr_frag:
                intent = new Intent(getActivity(), ConApprActivity.class);//加班补偿
                intent.putExtra("frag","0");
                startActivity(intent);
                break;
        }
    }
}
