/*
 * Hosts a WeexWidget inflated from fragment_weex. onCreateView must run first to find the widget,
 * because BaseFragment's initWidget later calls createWidget. createWidget attaches this fragment
 * as the widget's view, initializes the widget and returns it for the lifecycle fan-out. No
 * presenter is created, and the URL from setPageUrl feeds both the widget's form and the analytics
 * page name.
 */
package com.app.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.baseProduct.R;
import com.app.controller.ControllerFactory;
import com.app.model.AppContext;
import com.app.presenter.BasePresenter;
import com.app.weexlib.contract.WeexPresenter;
import com.app.weexlib.model.form.WeexForm;
import com.app.weexlib.widget.WeexWidget;
import com.app.widget.CoreWidget;

public class WeexFragment extends BaseFragment implements WeexPresenter {
    private WeexWidget weexWidget = null;
    private String pageUrl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the container is not used and the layout root's layout
        // parameters are not applied against it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_weex, null);
        weexWidget = view.findViewById(R.id.widget_weex);
        return view;
    }

    @Override
    protected CoreWidget createWidget() {
        weexWidget.setWidgetView(this);
        weexWidget.initView();
        return weexWidget;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void afterInit() {
        super.afterInit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void netUnable() {

    }

    @Override
    public void netUnablePrompt() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (weexWidget != null) {
            if (hidden) weexWidget.onPause();
            else weexWidget.onResume();
        }
        // Applies only when the fragment is being shown: if the widget reports no network and
        // AppContext's notNetworkRefresh is set, setPageProtocol(null) is sent to the main
        // controller.
        if (!hidden && weexWidget.getIsNotnetwork() && AppContext.getInstance().notNetworkRefresh) {
            ControllerFactory.getInstance().getMainController().setPageProtocol(null);
        }
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }

    @Override
    public AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity) getActivity();
    }

    @Override
    public WeexForm getWeexForm() {
        return null;
    }

    @Override
    public void onPreDraw() {
        // setPageUrl must be called before the widget's pre-draw for the URL to reach its form.
        weexWidget.weexForm.url = pageUrl;
    }

    @Override
    public void appStart() {

    }

    @Override
    public String getPageName() {
        // A non-empty page URL makes each Weex page report under its own name; otherwise the class
        // name is used.
        if (!TextUtils.isEmpty(pageUrl))
            return pageUrl;
        else
            return getClass().getName();
    }
}
