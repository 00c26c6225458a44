/*
 * Base activity for screens with a sliding side menu. onCreate puts the activity_main layout
 * behind the content and creates or recovers the menu fragment. It then sets the menu's shadow,
 * offset, fade and touch mode. onResume and onPause report to the TCAgent analytics library. A
 * static flag is set on create and cleared on destroy.
 */
package com.oblarel.thailand.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.oblarel.thailand.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tendcloud.tenddata.TCAgent;

public class SlideMenuBaseActivity extends SlidingFragmentActivity{
    
    public Fragment menuFragment;
    
    /**
     * Static, so all instances share one value: any onCreate sets it and any onDestroy clears it.
     */
    public static boolean visible = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        visible = true;
        this.setBehindContentView(R.layout.activity_main);
        
        // After a restore the fragment manager has already put the menu fragment back, so it is
        // looked up by id instead of added again.
        if(savedInstanceState == null){
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            menuFragment = new SlideMenuFragment();
            t.add(R.id.slidemenu_fragment, menuFragment);
            t.commit();
        }else{
            menuFragment = this.getSupportFragmentManager().findFragmentById(R.id.slidemenu_fragment);
        }
        
        SlidingMenu sm = this.getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.slidemenu_shadow_width);
        sm.setShadowDrawable(R.drawable.slidemenu_shadow);
        sm.setBehindOffsetRes(R.dimen.slidemenu_offset);
        // Sets fade degree to 0.5.
        sm.setFadeDegree(0.5f);
        sm.setTouchModeAbove(1);
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        TCAgent.onResume(this);
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        TCAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        visible = false;
    }
}
