/*
 * Hosts four contract-list fragments in a ViewPager and keeps the pager in step with a RadioGroup
 * of four tabs. The launching intent picks the first page through a numeric "frag" extra. Checking
 * a radio button moves the pager, and swiping the pager checks the matching button, so the two
 * always end up on the same index. The index of the first two tabs is also written to shared
 * preferences under "frag", and back navigation depends on the tab the screen was opened on.
 */
package cn.com.jalletec.anxinbao.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.activity.base.MainActivity;
import cn.com.jalletec.anxinbao.fragment.CompletedConFragment;
import cn.com.jalletec.anxinbao.fragment.ConedFragment;
import cn.com.jalletec.anxinbao.fragment.ExpiredConFragment;
import cn.com.jalletec.anxinbao.fragment.ToBeConFragment;
import cn.com.jalletec.anxinbao.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ContractSignActivity extends BaseActivity {

    ImageView button_backward;
    TextView text_title;
    /**
     * Static, so code outside this class can change pages through it; it points to the pager of
     * the most recently created instance.
     */
    public static ViewPager vp_conn_view;
    private RadioGroup rg_con_sign_group;
    /**
     * List order sets the page indices 0 to 3, which match crb_contract1 to crb_contract4 in the
     * checked-change listener.
     */
    private List<Fragment> fragments = new ArrayList<>();
    RadioButton crb_contract1, crb_contract2, crb_contract3, crb_contract4;
    int pageSize = 10;
    /**
     * Set once from the intent and not changed when the user switches tabs.
     */
    int frag = 0; //当前页签序号
    private List<View> views;

    /**
     * When opened on tab 0 this finishes normally; when opened on any other tab it starts
     * MainActivity instead.
     */
    @Override
    public void onBackPressed() {
        if (frag == 0)
            super.onBackPressed();
        else
            startActivity(new Intent(ContractSignActivity.this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_sign);

        fragments.add(new ToBeConFragment());
        fragments.add(new ConedFragment());
        fragments.add(new ExpiredConFragment());
        fragments.add(new CompletedConFragment());

        text_title = (TextView)findViewById(R.id.text_title);
        text_title.setText("合同签署");

        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rg_con_sign_group = (RadioGroup) findViewById(R.id.rg_con_sign_group);
        crb_contract1 = (RadioButton) findViewById(R.id.crb_contract1);
        crb_contract2 = (RadioButton) findViewById(R.id.crb_contract2);
        crb_contract3 = (RadioButton) findViewById(R.id.crb_contract3);
        crb_contract4 = (RadioButton) findViewById(R.id.crb_contract4);

        vp_conn_view = (ViewPager) findViewById(R.id.vp_conn_view);
        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        vp_conn_view.setAdapter(myAdapter);
        // The extra must be a numeric string: Integer.parseInt throws for a null or non-numeric
        // value.
        frag = Integer.parseInt(getIntent().getStringExtra("frag"));
        vp_conn_view.setCurrentItem(frag);
        // Resets the stored tab to "0" on every create; afterwards only the first two tabs write
        // it, as "0" or "1".
        FileUtil.sharePreferencesWriteData(ContractSignActivity.this, "frag", "0");
        Log.e("frag", FileUtil.sharePreferencesReadData(ContractSignActivity.this, "frag"));

        // Only 1 selects the second button; every other value, 2 and 3 included, checks the first.
        if (frag == 1) {
            rg_con_sign_group.check(R.id.crb_contract2);
        } else {
            rg_con_sign_group.check(R.id.crb_contract1);
        }
        // Registered after the initial check, so that check neither moves the pager nor writes
        // preferences.
        rg_con_sign_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.crb_contract1:
                        FileUtil.sharePreferencesWriteData(ContractSignActivity.this, "frag", "0");
                        Log.e("frag", FileUtil.sharePreferencesReadData(ContractSignActivity.this, "frag"));
                        // false switches the page without the smooth-scroll animation.
                        vp_conn_view.setCurrentItem(0,false);
                        break;
                    case R.id.crb_contract2:
                        FileUtil.sharePreferencesWriteData(ContractSignActivity.this, "frag", "1");
                        Log.e("frag", FileUtil.sharePreferencesReadData(ContractSignActivity.this, "frag"));
                        vp_conn_view.setCurrentItem(1,false);
                        break;
                    case R.id.crb_contract3:
                        vp_conn_view.setCurrentItem(2,false);
                        break;
                    case R.id.crb_contract4:
                        vp_conn_view.setCurrentItem(3,false);
                        break;
                }
            }
        });
        // The touchable views are taken in order and used as a page-index to radio-button map;
        // this relies on the four buttons being the group's only touchables, in page order.
        views = rg_con_sign_group.getTouchables();

        /**
         * 用于将ViewPager换页与导航条关联，即ViewPager换页时，与ViewPager相关联的导航条切换。
         */
        vp_conn_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setChecked fires onCheckedChanged, which calls setCurrentItem for the page
                // already showing, so the two listeners do not loop.
                RadioButton choice = (RadioButton) views.get(position);
                choice.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the pre-built fragments from the list instead of creating new ones, so there are
     * four pages.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
