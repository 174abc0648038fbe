/*
 * Hosts one Weex page inside a native widget and bridges it to the presenter given through
 * setWidgetView. After creation it renders the presenter's form at once or waits for the first
 * pre-draw to record its size; renderPage then waits out app initialization, builds a new
 * WXSDKInstance and renders the bundle from a remote URL, a local file, or, with no network, an
 * error page. The instance's render callbacks place its view into this widget, lifecycle calls go
 * to the instance and the analyzer, and most view methods delegate to the presenter.
 */
package com.app.weexlib.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.app.controller.AppController;
import com.app.model.AppContext;
import com.app.model.event.GlobalEvent;
import com.app.presenter.BasePresenter;
import com.app.util.LogUtil;
import com.app.util.UrlUtil;
import com.app.view.BaseView;
import com.app.weexlib.R;
import com.app.weexlib.contract.WeexPresenter;
import com.app.weexlib.contract.WeexView;
import com.app.weexlib.model.form.WeexForm;
import com.app.weexlib.manager.WeexManager;
import com.app.weexlib.weex.WXAnalyzerDelegate;
import com.app.weexlib.weex.WeexFormListener;
import com.app.widget.CoreWidget;
import com.app.widget.NetworkCallback;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

public class WeexWidget extends CoreWidget implements WeexView, WeexFormListener, NetworkCallback, IWXRenderListener {

	// weex实例
	protected WXSDKInstance instance;
	// 页面表单参数
	public WeexForm weexForm;

	protected WeexPresenter presenter = null;
	/**
	 * Set once the offline error page is shown; cleared by the next online render.
	 */
	protected boolean notNetwork = false;
	/**
	 * Set when no top activity exists at creation; the next back key press then exits through the
	 * function router, once.
	 */
	protected boolean exitPending = false;
	protected WXAnalyzerDelegate analyzer;
	/**
	 * Recorded on the first pre-draw and applied to the instance only when both are positive.
	 */
	protected int measuredHeight = 0;
	protected int measuredWidth = 0;

	public boolean getIsNotnetwork() {
		return notNetwork;
	}

	public WeexWidget(Context context) {
		super(context);
	}

	public WeexWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public WeexWidget(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (AppController.getInstance().getTopActivity() == null) {
			exitPending = true;
		}
	}


	@Override
	protected void onCreateContent() {
		setContentView(R.layout.weex_widget);

		analyzer = new WXAnalyzerDelegate(getAppCompatActivity());
		analyzer.onCreate();

	}


	@Override
	public void setWidgetView(BaseView widgetView) {
		// The presenter must implement WeexPresenter or this cast fails; nearly every other method
		// dereferences it.
		presenter = (WeexPresenter) widgetView;
	}

	@Override
	protected void onAfterCreate() {
		weexForm = presenter.getWeexForm();
		if (weexForm != null) {

			renderPage();
		} else {
			// No form yet: start empty and let the first pre-draw, when the size is known, decide
			// whether to render.
			weexForm = new WeexForm();
			// 同时控件 所有参数的变动 将在这里执行
			this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					// Removing the listener first makes this body run only once; returning true
					// lets the frame draw.
					getViewTreeObserver().removeOnPreDrawListener(this);

					measuredHeight = getMeasuredHeight();
					measuredWidth = getMeasuredWidth();
					// The presenter may fill weexForm here, which is why validity is checked only
					// afterwards.
					presenter.onPreDraw();

					if (weexForm != null && weexForm.isValid()) {
						renderPage();
					}

					return true;
				}
			});
		}

	}

	/**
	 * 空bundle处理
	 */
	public void handleEmptyBundle(){
		if (AppContext.getInstance().getConfig().isEnabled()) {
			if (TextUtils.isEmpty(weexForm.getBundleUrl())) {
				// Only when the config is enabled and the bundle URL is empty is the state reset
				// and the app restarted.
				AppContext.getInstance().setState("0");
				AppController.getInstance().getFunctionRouter().restart(true, null);
			}
		}
	}

	public void renderPage() {
		// While the app is still initializing, rendering waits; the spinner is hidden and the
		// page rendered once it is done.
		if (AppContext.getInstance().initializing) {
			showLoading("载入中...");
			// 等待初始化结束后关闭加载框
			new Thread() {
				@Override
				public void run() {
					try {
						while (AppContext.getInstance().initializing) {
							sleep(100);
						}
						AppController.getInstance().getTopActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideProgress();
								renderPage();
							}

						});
					} catch (Exception e) {
					}
				}
			}.start();
			return;
		}

		if (weexForm != null && weexForm.isValid()) {
			// Each render destroys the previous instance and starts from a new one.
			createInstance();

			if (AppContext.getInstance().networkAvailable) {
				notNetwork = false;
				showLoading("载入中...");
				String bundleUrl = weexForm.getBundleUrl();
				Map<String, Object> options = new HashMap<>();

				if (measuredWidth > 0 && measuredHeight > 0) {
					instance.setSize(measuredWidth, measuredHeight);
				}
				// The options carry the form's url, not bundleUrl.
				options.put("bundleUrl", weexForm.url);

				// Only http and https prefixes go through renderByUrl; every other path is read to
				// a source string and rendered.
				if (bundleUrl.startsWith("http://") || bundleUrl.startsWith("https://")) {
					//远程路径
					instance.renderByUrl(getPageName(), bundleUrl, options, null, WXRenderStrategy.APPEND_ONCE);
				} else {
					//assets,file 路径
					if(TextUtils.isEmpty(bundleUrl)){
						handleEmptyBundle();
					}else{
						// bundleUrl now holds the file contents, not a path.
						bundleUrl = UrlUtil.readFile(bundleUrl);
						instance.render(bundleUrl, options, null, WXRenderStrategy.APPEND_ONCE);
					}
				}


			} else {
				String info_url = UrlUtil.resolveUrl("js://network_error.js");
				String localDir = UrlUtil.getLocalDir();
				// A copy of network_error.js in the local directory is preferred; with none found,
				// the copy in assets is read.
				info_url = UrlUtil.findLocalFile(info_url, localDir);
				if (TextUtils.isEmpty(info_url)) {
					info_url = UrlUtil.readAsset("network_error.js",getContext());
				} else {
					info_url = UrlUtil.readFile(info_url);
				}

				instance.render(info_url, null, null, WXRenderStrategy.APPEND_ONCE);
				// Registered under "render" so that netCallback, and through it appStart, runs
				// when the network returns.
				AppContext.getInstance().addNetworkCallback("render", this);
				notNetwork = true;
			}
		}
	}

	@Override
	public void netCallback() {
		appStart();
	}

	@Override
	public void appStart() {
		presenter.appStart();
	}

	public void reloadPage(boolean isReload) {
		// isReload is ignored; a null form keeps the current one, so this re-renders the same
		// page.
		loadForm(null);
	}

	@Override
	protected void registerListeners() {
		WeexManager.getInstance().addPageListener(this);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public AppCompatActivity getAppCompatActivity() {
		return presenter.getAppCompatActivity();
	}

	@Override
	public WeexForm getWeexForm() {
		// Returns the presenter's form, which may differ from the weexForm field after loadForm.
		return presenter.getWeexForm();
	}

	@Override
	public void onPreDraw() {

	}

	/**
	 * 销毁instance实例
	 */
	protected void destroyInstance() {
		if (instance != null) {
			instance.destroy();
			instance = null;
		}
	}

	private String getPageName() {
		return "default";
	}

	/**
	 * 创建新的实例，并绑定到本地View
	 * Create new instance and bundle to local view
	 */
	protected void createInstance() {
		destroyInstance();

		Rect outRect = new Rect();
		getAppCompatActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

		instance = new WXSDKInstance(getAppCompatActivity());
		// Registering this widget routes onViewCreated, onRenderSuccess and onException back here.
		instance.registerRenderListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both the instance and the analyzer may be absent, so each forward is null-checked; the
		// later lifecycle methods follow the same pattern.
		if (instance != null) {
			instance.onActivityStart();
		}
		if (analyzer != null) {
			analyzer.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (instance != null) {
			instance.onActivityResume();
		}
		if (analyzer != null) {
			analyzer.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (instance != null) {
			instance.onActivityPause();
		}
		if (analyzer != null) {
			analyzer.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (instance != null) {
			instance.onActivityStop();
		}
		if (analyzer != null) {
			analyzer.onStop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance.onActivityDestroy();
		}
		if (analyzer != null) {
			analyzer.onDestroy();
		}
		// Undoes the registration made in registerListeners.
		WeexManager.getInstance().removePageListener(this);
	}


	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	@Override
	public void onViewCreated(WXSDKInstance instance, View view) {
		View rootView = null;
		if (analyzer != null) {
			rootView = analyzer.onWeexViewCreated(instance, view);
		}
		// The analyzer may wrap the Weex view; without a wrapper the raw view is used, and it
		// replaces all current children.
		rootView = rootView != null ? rootView : view;
		removeAllViews();
		addView(rootView);
		requestLayout();
	}

	@Override
	public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
		LogUtil.d("miro", "onRefreshSuccess");
		hideProgress();
	}

	@Override
	public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
		LogUtil.d("miro", "onRenderSuccess");
		hideProgress();
		if (weexForm != null && weexForm.isValid()) {
			// Records the form's url as current once rendering succeeds; onException records it
			// the same way.
			AppContext.getInstance().setCurrentUrl(weexForm.url);
		}
		if (analyzer != null) {
			analyzer.onWeexRenderSuccess(instance);
		}

	}


	/**
	 * 页面的页面异常
	 * @param instance
	 * @param errCode
	 * @param msg
     */
	@Override
	public void onException(WXSDKInstance instance, String errCode, String msg) {
		LogUtil.d("miro", "onException");
		if (weexForm != null && weexForm.isValid()) {
			AppContext.getInstance().setCurrentUrl(weexForm.url);
		}
		if (analyzer != null) {
			analyzer.onException(instance, errCode, msg);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (analyzer != null) {
			result = analyzer.onKeyUp(keyCode, event);
		}
		// The analyzer gets the key first; super runs only when it did not consume it.
		return result ? result : super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// 监听返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only a back press with exitPending set is consumed; every other key returns false
			// without reaching super.
			if (exitPending) {
				exitPending = false;
				AppController.getInstance().getFunctionRouter().exit();
				return true;
			}
		}

		return result;
	}

	@Override
	public void netUnable() {
		presenter.netUnable();
	}

	@Override
	public void netUnablePrompt() {
		presenter.netUnablePrompt();
	}

	@Override
	public void requestDataFinish() {
		presenter.requestDataFinish();
	}

	@Override
	public void requestDataFail(String error) {
		presenter.requestDataFail(error);
	}

	@Override
	public void showToast(String message) {
		presenter.showToast(message);
	}

	public void showLoading(String label) {
		presenter.showProcess(label,R.layout.weex_process_dialog_ios,false);
	}

	@Override
	public void showProcess(String strTitle, int layouId, boolean canCancel) {
		// The given layout and cancel flag are ignored: the iOS-style dialog is always used and
		// cannot be cancelled.
		presenter.showProcess(strTitle,R.layout.weex_process_dialog_ios,false);
	}

	@Override
	public void hideProgress() {
		presenter.hideProgress();
	}
	@Override
	public void loadForm(WeexForm weexForm) {
		// A null form keeps the current one; a spinner is shown before rendering starts.
		if (weexForm != null) {
			this.weexForm = weexForm;
		}
		showLoading("载入中...");
		renderPage();
	}

	@Override
	public void onGlobalEvent(final GlobalEvent event) {
		// Events arriving before an instance exists are dropped.
		if (event != null && instance != null) {
			LogUtil.info("tavi", "发送全局事件:" + event.eventName + " mInstance:" + instance);
			instance.fireGlobalEventCallback(event.eventName, event.params);
		}
	}
}
