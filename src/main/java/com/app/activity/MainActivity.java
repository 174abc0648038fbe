/*
 * Main screen with a bottom tab bar whose tabs come from the stored theme config. Each tab index
 * owns a WeexFragment that is created with that tab's URL on first selection and afterwards only
 * hidden or shown. onStart rebuilds tabs and fragments when the config is flagged for reload, then
 * applies a tab index passed in the page parameter. Unread changes reach the tab adapter through
 * the presenter callback and a package-scoped broadcast, and back must be pressed twice within
 * 2222 ms to exit.
 */
package com.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.fragment.WeexFragment;
import com.app.model.AppConfig;
import com.app.model.param.TabbarParam;
import com.app.model.protocol.ThemeConfig;
import com.app.presenter.BasePresenter;
import com.app.presenter.NewMessagePresenter;
import com.app.tab.TabAdapter;
import com.app.view.NewMessageView;
import com.app.weexlib.model.form.WeexForm;

public class MainActivity extends BaseSimpleCoreActivity implements NewMessageView  {

	private String[] APP_MAIN_URLS;
	private TabAdapter adapter;
	private GridView gridView;//底部按钮
	private long exitTime = 0;
	private NewMessagePresenter presenter;//红点

	private TabbarParam tabbarForm;
	NewUnreadReceiver receiver;
	private WeexFragment[] weexFragments;
	ThemeConfig themeConfig = null;

	int size = 0;
	/**
	 * Index of the tab shown. It is set by changeFragment and read to ignore taps on the current
	 * tab and to keep the selection across a reload.
	 */
	int current = 0;//纪录当前fragment

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreateContent(savedInstanceState);
		themeConfig = AppConfig.getInstance().getThemeConfig();
		gridView = findViewById(R.id.main_gridview);//底部小按钮
		if(themeConfig!=null) {
			// Without a theme config, size stays 0 and no fragment array, URL array or adapter is
			// created.
			size = themeConfig.getTab().size();
		}
		if(size>0) {
			weexFragments = new WeexFragment[size];
			APP_MAIN_URLS = new String[size];
			for (int i = 0; i<size; i++) {
				APP_MAIN_URLS[i] = themeConfig.getTab().get(i).getUrl();
			}
			gridView.setNumColumns(themeConfig.getTab().size());
			adapter = new TabAdapter(themeConfig.getTab(), this);
			gridView.setAdapter(adapter);}
	}
	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
	}
	@Override
	protected void onBeforeCreate(Bundle savedInstanceState) {
		super.onBeforeCreate(savedInstanceState);
	}



	@Override
	protected void addViewAction() {
		super.addViewAction();
		// Shows the first tab on creation when any tabs exist.
		if(size>0) {
			changeFragment(0);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (current != position) {
					// The last tab needs a login: a guest tapping it gets the login page, and the
					// current tab stays selected.
					if (position==size-1&&!ControllerFactory.getUserController().isLogin()){
						WeexForm form = new WeexForm();
						form.url = "js://login.js?src_type=1";
						goTo(NavweexActivity.class, form);
					}else {
						changeFragment(position);
					}
				}
			}
		});
		receiver = new NewUnreadReceiver();
		IntentFilter filter = new IntentFilter();
		// The action is prefixed with the package name, so only broadcasts sent with this app's
		// action redraw the tab grid.
		filter.addAction(getPackageName() + ".action.new.unread.count");
		registerReceiver(receiver, filter);
	}
	private void hideFragments(FragmentTransaction transaction) {
        for (int i = 0; i < weexFragments.length; i++) {
        	if(weexFragments[i]!=null) {
        		transaction.hide(weexFragments[i]);
        	}
        }
    }
	private void changeFragment(int current) {
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	hideFragments(transaction);
    	
    	// Fragments are created lazily on first selection and added to the container; later
    	// selections only show them, after every other fragment was hidden above.
    	if(weexFragments[current] == null) {
    		weexFragments[current] = new WeexFragment();
    		weexFragments[current].setPageUrl(APP_MAIN_URLS[current]);
			setFragment(weexFragments[current]);
    		transaction.add(R.id.main_container, weexFragments[current]);
    	} else {
			setFragment(weexFragments[current]);
    		transaction.show(weexFragments[current]);
    	}
    	// commitAllowingStateLoss lets the switch go through even after the activity state was
    	// saved, at the cost of the change possibly being lost on restore.
    	transaction.commitAllowingStateLoss();
    	adapter.setSelectedIndex(current);
    	// The parameter shadows the field; the field is updated only after the switch is
    	// committed.
    	this.current = current;
    	
    	
    }

	@Override
	protected void onStart() {
		super.onStart();
		if (AppConfig.getInstance().needReload){
			themeConfig = AppConfig.getInstance().getThemeConfig();
			if(themeConfig!=null) {
				size = themeConfig.getTab().size();
			} else {
				size = 0;
			}
			if(size>0) {
				// Old fragments are removed from the manager before the arrays are replaced, so
				// they do not stay attached while hidden.
				if (weexFragments != null) {
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					for (WeexFragment fragment : weexFragments) {
						if (fragment != null) {
							transaction.remove(fragment);
						}
					}
					transaction.commitAllowingStateLoss();
				}
				weexFragments = null;
				APP_MAIN_URLS = null;
				weexFragments = new WeexFragment[size];
				APP_MAIN_URLS = new String[size];
				for (int i = 0; i<size; i++) {
					APP_MAIN_URLS[i] = themeConfig.getTab().get(i).getUrl();
				}
				gridView.setNumColumns(size);
				if (adapter == null) {
					adapter = new TabAdapter(themeConfig.getTab(), this);
					gridView.setAdapter(adapter);
				} else {
					adapter.setTabs(themeConfig.getTab());
				}
				// Keeps the selected index if it still fits: with current 3 and a new size of 3,
				// the first tab is shown instead.
				changeFragment(current < size ? current : 0);
			}
			// Cleared even when the new config has no tabs.
			AppConfig.getInstance().needReload = false;
		}
		tabSelect();
	}
	private void tabSelect(){
		if(size>0) {
			// Acts only on a new or changed tab index. With size 4 and a parameter index of 2, the
			// first onStart shows tab 2, and a later onStart with the same index does nothing.
			if (tabbarForm == null || getParam() == null || (((TabbarParam) getParam()).getTabIndex() != tabbarForm.getTabIndex())) {
				tabbarForm = (TabbarParam) getParam();
				if (tabbarForm != null) {
					// An index at or past size, like a missing parameter, falls through to
					// exitLogin.
					if (tabbarForm.getTabIndex() < size) {
						current = tabbarForm.getTabIndex();
						changeFragment(current);
					} else {
						exitLogin();
					}
				} else {
					exitLogin();
				}
			}
		}
	}
	private void exitLogin(){
		// Only matters while the last, login-only tab is shown: a guest is sent back to tab 0, and
		// a logged-in user gets it shown again.
		if (current==size-1){
			if (!ControllerFactory.getUserController().isLogin()){
				changeFragment(0);
			}else {
				changeFragment(size-1);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press shows a hint and opens a 2222 ms window; a second press inside it
			// re-initialises the app and finishes.
			if ((System.currentTimeMillis() - exitTime) > 2222) {
				showToast(R.string.press_again_to_exit_the_program);
				exitTime = System.currentTimeMillis();
			} else {
				AppController.getInstance().initApp();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected BasePresenter getPresenter() {
		// Created on first request and reused afterwards.
		if (presenter == null) {
			presenter = new NewMessagePresenter(this);
		}
		return presenter;
	}

	/**
	 * 获取新通知结果时
	 */
	@Override
	public void getNewScucced(boolean hasNew) {
		// The flag is stored globally and the tab grid is redrawn.
		AppConfig.getInstance().setHasNew(hasNew);
		if (adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in addViewAction.
		unregisterReceiver(receiver);
	}

	public class NewUnreadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}
}
