/*
 * Hosts two salary approval lists in a ViewPager linked to a RadioGroup: SalApprFragment on page 0
 * and SalAppredFragment on page 1. The frag extra decides the starting page; "1" is sent by the
 * salary detail screen and "0" by WorkApprActivity. A checked button switches pages without
 * animation, and a selected page, for example after a swipe, checks the matching button. Back
 * always starts WorkApprActivity.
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
import cn.com.jalletec.anxinbao.fragment.SalApprFragment;
import cn.com.jalletec.anxinbao.fragment.SalAppredFragment;

import java.util.ArrayList;
import java.util.List;

public class SalApprActivity extends BaseActivity {

    TextView text_title;
    ImageView button_backward;
    RadioGroup rg_sal_group;
    ViewPager vp_sal_appr;
    RadioButton rb_sal_appr, rb_sal_appred;
    List<View> views;
    /**
     * Filled once in onCreate; list positions are the page numbers that both listeners and the
     * adapter rely on.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sal_appr);
        button_backward = (ImageView) findViewById(R.id.button_backward);
        button_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("工资审批");

        vp_sal_appr = (ViewPager) findViewById(R.id.vp_sal_appr);
        fragments.add(new SalApprFragment());
        fragments.add(new SalAppredFragment());
        vp_sal_appr = (ViewPager) findViewById(R.id.vp_sal_appr);
        rb_sal_appr = (RadioButton) findViewById(R.id.rb_sal_appr);
        rb_sal_appred = (RadioButton) findViewById(R.id.rb_sal_appred);
        vp_sal_appr.setAdapter(new MyAdapter(getSupportFragmentManager()));
        Intent intent = getIntent();
        // This extra must not be null, because equals is called on it; "1" selects page 1 and
        // anything else selects page 0.
        String frag = intent.getStringExtra("frag");
        rg_sal_group = (RadioGroup) findViewById(R.id.rg_sal_group);
        if (frag.equals("1")) {
            // The listeners are not attached yet, so the button for page 1 is checked manually to
            // match the pager.
            vp_sal_appr.setCurrentItem(1);
            rg_sal_group.check(R.id.rb_sal_appred);
        } else {
            vp_sal_appr.setCurrentItem(0);
        }

        //设置RadioButton被选中或者取消监听
        rg_sal_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_sal_appr:
                        vp_sal_appr.setCurrentItem(0, false);
                        break;
                    case R.id.rb_sal_appred:
                        vp_sal_appr.setCurrentItem(1, false);
                        break;
                }
            }

        });

        // The group's touchable children, in layout order; views.get(position) assumes the button
        // at index 0 belongs to page 0 and the one at index 1 to page 1.
        views = rg_sal_group.getTouchables();
        vp_sal_appr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The resulting check calls the group listener, which only asks for the page that is
            // already current.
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
     * Opens WorkApprActivity rather than calling super; this activity is not finished by Back.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SalApprActivity.this, WorkApprActivity.class));
    }

    /**
     * Serves the two fragments created in onCreate; the page count follows the list size.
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
