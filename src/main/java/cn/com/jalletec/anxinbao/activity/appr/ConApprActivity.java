/*
 * Hosts two contract approval lists in a ViewPager tied to a RadioGroup: ConApprFragment on page 0
 * and ConAppredFragment on page 1. The frag extra of the launching Intent chooses the first page
 * shown. Two listeners keep the buttons and pages in step: checking a button moves the pager
 * without animation, and selecting a page checks the matching button. Back always starts
 * WorkApprActivity.
 */
package cn.com.jalletec.anxinbao.activity.appr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.jalletec.anxinbao.R;
import cn.com.jalletec.anxinbao.activity.base.BaseActivity;
import cn.com.jalletec.anxinbao.fragment.ConApprFragment;
import cn.com.jalletec.anxinbao.fragment.ConAppredFragment;

import java.util.ArrayList;
import java.util.List;

public class ConApprActivity extends BaseActivity {


    TextView text_title;
    ImageView button_backward;
    RadioGroup rg_con_group;
    ViewPager vp_con_appr;
    RadioButton rb_con_appr, rb_con_appred;
    List<View> views;
    /**
     * Built once in onCreate; its order defines the page indexes used by the radio listener, the
     * page listener and the adapter.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con_appr);
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("合同审批");

        vp_con_appr = (ViewPager) findViewById(R.id.vp_con_appr);

        fragments.add(new ConApprFragment());
        fragments.add(new ConAppredFragment());

        vp_con_appr = (ViewPager) findViewById(R.id.vp_con_appr);
        rb_con_appr = (RadioButton) findViewById(R.id.rb_con_appr);
        rb_con_appred = (RadioButton) findViewById(R.id.rb_con_appred);
        vp_con_appr.setAdapter(new MyAdapter(getSupportFragmentManager()));
        Intent intent = getIntent();
        // frag must be present, because equals is called on it and a missing extra throws; "1"
        // opens page 1 and any other value opens page 0.
        String frag = intent.getStringExtra("frag");
        rg_con_group = (RadioGroup) findViewById(R.id.rg_con_group);
        if (frag.equals("1")) {
            // This runs before the listeners are registered, so the button has to be checked by
            // hand to match page 1.
            vp_con_appr.setCurrentItem(1);
            rg_con_group.check(R.id.rb_con_appred);
        } else {
            vp_con_appr.setCurrentItem(0);
        }

        //设置RadioButton被选中或者取消监听
        rg_con_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_con_appr:
                        vp_con_appr.setCurrentItem(0, false);
                        break;
                    case R.id.rb_con_appred:
                        vp_con_appr.setCurrentItem(1, false);
                        break;
                }
            }

        });

        // getTouchables lists the group's touchable children, and onPageSelected indexes this list
        // by page position, so button order must match page order.
        views = rg_con_group.getTouchables();
        vp_con_appr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Checking the button fires the group listener, which targets the page already shown
            // and so ends the round trip.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) views.get(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Starts WorkApprActivity instead of calling super, so Back does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ConApprActivity.this, WorkApprActivity.class));
    }


    /**
     * Returns the prebuilt fragments by position; getCount is the list size, which is two.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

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
