/*
 * Shows the server's "/#/home" page in a WebView inside a TKFragment whose layout is given through
 * the constructor. initView finds the WebView, and initData then loads the page into it, so
 * initData needs initView to have run first.
 */
package com.dalmeno.newsapp.Sections.Income;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.util.ICInternetEngine;
import com.dalmeno.ui_component.TKFragment;

import org.jetbrains.annotations.Nullable;

public class IncomeFragment extends TKFragment {

    private WebView webView;

    public IncomeFragment() {
        super(R.layout.fragment_income);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        webView = getView().findViewById(R.id.IncomeFragment_Web);
        // A plain WebViewClient keeps links the page opens inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());

    }

    @Override
    public void initViewEvent(@Nullable Bundle savedInstanceState) {
        super.initViewEvent(savedInstanceState);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        webView.loadUrl(ICInternetEngine.getServerUrl(getActivity()) + "/#/home");
    }
}
