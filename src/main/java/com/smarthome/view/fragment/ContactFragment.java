/*
 * Hosts two tabs, partners and assistants, in a ViewPager driven by a RadioGroup. onCreateView
 * inflates the layout, then calls initDatas, initViews and viewOptions in that order. The page
 * list must exist before the adapter reads it, and the views must be found before listeners are
 * attached. Checking a radio button moves the pager, and swiping the pager checks the matching
 * button, so the two controls stay in step.
 */
package com.smarthome.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.smarthome.im99.R;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment  extends Fragment
        implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    protected View rootView;

    private RadioGroup radioGroup;

    private RadioButton partnerButton;

    private RadioButton assistantButton;

    private ViewPager viewPager;

    /**
     * List order is page order: 0 is partners and 1 is assistants. This must match the indexes
     * used in onCheckedChanged and onPageSelected.
     */
    private List<Fragment> fragmentList;

    public ContactFragment() { }

    private RelativeLayout switchLayout;

    private PartnerFragment partnerFragment;

    private AssistantFragment assistantFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initDatas();
        initViews();
        viewOptions();
        return rootView;
    }

    public int getLayoutId(){
        return R.layout.fragment_contacts;
    }

    public void initDatas(){
        fragmentList = new ArrayList<>();
        partnerFragment = new PartnerFragment();
        assistantFragment = new AssistantFragment();
        fragmentList.add(partnerFragment);
        fragmentList.add(assistantFragment);
    }

    public void initViews(){
        viewPager = (ViewPager) rootView.findViewById(R.id.contact_switch_viewpager);
        switchLayout = (RelativeLayout) rootView.findViewById(R.id.contact_switch_layout);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.contact_switch_rg);
        partnerButton = (RadioButton) rootView.findViewById(R.id.contact_partner_rb);
        assistantButton = (RadioButton) rootView.findViewById(R.id.contact_assistant_rb);
    }

    public void viewOptions(){
        radioGroup.setOnCheckedChangeListener(this);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        });
        viewPager.addOnPageChangeListener(this);
        // Runs after the listener is registered, so the initial check also moves the pager to page
        // 0.
        radioGroup.check(R.id.contact_partner_rb);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps a button id to its page index. When onPageSelected causes the check, this asks for
        // the page already shown.
        switch (checkedId) {
            case R.id.contact_partner_rb:
                viewPager.setCurrentItem(0);
                break;
            case R.id.contact_assistant_rb:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reverse of onCheckedChanged: page 0 checks the partner button and page 1 the assistant
        // button. Other positions leave the group alone.
        switch (position) {
            case 0:
                radioGroup.check(R.id.contact_partner_rb);
                break;

            case 1:
                radioGroup.check(R.id.contact_assistant_rb);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
