/*
 * Project tab that shows entries by role and opens the matching screen. userType "05" sees only
 * the site entry; every other type sees the two approval entries. Each approval entry first checks
 * that a certificate exists, both in Values and in local preferences.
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
import cn.com.jalletec.anxinbao.activity.engin.ProjectSiteActivity;
import cn.com.jalletec.anxinbao.utils.FileUtil;
import cn.com.jalletec.anxinbao.utils.Values;

public class ProjectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * All three are registered as click targets even when hidden; GONE views cannot be tapped.
     */
    LinearLayout ll_site_frag,ll_con_appr_frag,ll_sal_appr_frag;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ll_site_frag = getActivity().findViewById(R.id.ll_site_frag);
        ll_con_appr_frag = getActivity().findViewById(R.id.ll_con_appr_frag);
        ll_sal_appr_frag = getActivity().findViewById(R.id.ll_sal_appr_frag);

        // Only one of the two groups stays visible, so onClick never sees a site tap from a
        // non-"05" user, or an approval tap from a "05" user.
        if("05".equals(Values.userType)){
            ll_con_appr_frag.setVisibility(View.GONE);
            ll_sal_appr_frag.setVisibility(View.GONE);
        }else{
            ll_site_frag.setVisibility(View.GONE);
        }
        getLoginStatus();

        ll_site_frag.setOnClickListener(this);
        ll_con_appr_frag.setOnClickListener(this);
        ll_sal_appr_frag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_site_frag:
                startActivity(new Intent(getActivity(), ProjectSiteActivity.class));
                break;
            case R.id.ll_con_appr_frag:
                // Two checks in order: the certificate serial from Values must be non-empty, then
                // a non-empty signCert must be stored on this device. A missing serial asks the
                // user to apply; a missing local cert asks them to reissue.
                if (Values.keyCertSerial != null && !Values.keyCertSerial.equals("")) {

                    // The preference is read twice, once for the null test and once for the empty
                    // test. break exits the switch without opening the screen.
                    if (FileUtil.sharePreferencesReadData(getActivity(), "signCert") == null ||
                            FileUtil.sharePreferencesReadData(getActivity(), "signCert").equals("")) {
                        createTipsDialog("本机无证书，请先进行补办");
                        break;
                    }

                    Intent intent2 = new Intent(getActivity(), ConApprActivity.class);
                    // Both approval screens receive frag "0". This is the only extra the shown
                    // code passes to either one.
                    intent2.putExtra("frag", "0");
                    startActivity(intent2);

                } else {
                    createTipsDialog("请先申请证书");
                }

                break;
            case R.id.ll_sal_appr_frag:
                if (Values.keyCertSerial != null && !Values.keyCertSerial.equals("")) {

                    if (FileUtil.sharePreferencesReadData(getActivity(), "signCert") == null ||
                            FileUtil.sharePreferencesReadData(getActivity(), "signCert").equals("")) {
                        createTipsDialog("本机无证书，请先进行补办");
                        break;
                    }

                    Intent intent2 = new Intent(getActivity(), SalApprActivity.class);
                    intent2.putExtra("frag", "0");
                    startActivity(intent2);

                } else {
                    createTipsDialog("请先申请证书");
                }
                break;
        }
    }
}
