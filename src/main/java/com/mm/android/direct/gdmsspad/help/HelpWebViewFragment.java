/*
 * Loads one local HTML help page into a WebView under a title. initUrl builds the page URL from
 * the "helpTitle" and "helpUrl" arguments and a base asset folder chosen by the default locale's
 * country. initUrl must run before initWebView, which uses url and titleResId.
 */
package com.mm.android.direct.gdmsspad.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mm.android.direct.gdmsspad.config.AppConfig;
import com.mm.android.direct.gdmsspad.utility.ScreenUtility;
import com.mm.controller.title.CommonTitle;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.Locale;

public class HelpWebViewFragment extends BaseFragment {	
	private String enBaseUrl = "file:///android_asset/help/html-en/";
	private String zhBaseUrl = "file:///android_asset/help/html-zh/";
    private WebView webView = null;
    private String baseUrl = enBaseUrl;
    private String url;
    private int titleResId;

	private void initUrl() {
		// Only the country code "CN" selects the Chinese folder. Every other locale gets the
		// English one, including Chinese with another country. For example, helpUrl
		// "help_declare.html" under an en_US locale gives the html-en folder path followed by
		// help_declare.html.
		if(Locale.getDefault().getCountry().equals("CN")){
			baseUrl = zhBaseUrl;
		}else{
			baseUrl = enBaseUrl;
		}
		
		titleResId = getArguments().getInt("helpTitle");
    	String helpUrl = getArguments().getString("helpUrl");
		url = baseUrl + helpUrl;
	}

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View rootView) {
        initTitle(rootView);
        webView = (WebView)rootView.findViewById(R.id.webview);  
        // The initial scale is a percentage equal to 105 times the screen density, for example 210
        // at density 2.0. The density comes from ScreenUtility.init in onCreate.
        webView.setInitialScale((int)(105*ScreenUtility.density));
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        // JavaScript is enabled so that the callJS call below can run in the page.
        webSettings.setJavaScriptEnabled(true);    
        webSettings.setAllowFileAccess(true);
        webView.loadUrl(url);
        // Only when the auto-login setting is the string "false" does each finished page load call
        // the page's callJS function with a fixed argument.
        if("false".equals(AppConfig.getInstance().getAutoLogin())){
        	webView.setWebViewClient(new WebViewClient(){
        		@Override
        		public void onPageFinished(WebView view, String url) {
        			super.onPageFinished(view, url);
        		    webView.loadUrl("javascript:callJS('DahuaDDNS')");
        		}
        	});	
        }
    }

   private void initTitle(View rootView) {
       CommonTitle title = (CommonTitle) rootView.findViewById(R.id.common_title);
       title.setTheme(1);
       title.setLeftVisibility(View.INVISIBLE);
       title.setRightVisibility(View.INVISIBLE);
       title.setTitleText(getString(titleResId));
    }
    
	@Override
	public void handleMessege(Message msg) {
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes ScreenUtility so its density is ready before initWebView reads it. The
        // fragment lifecycle runs onCreate before the view is created.
        ScreenUtility.init(getActivity());
		if("Lite".equals("Plus")) {
			enBaseUrl = "file:///android_asset/help_lite/html-en/";
			zhBaseUrl = "file:///android_asset/help_lite/html-zh/";			
		}
    }

    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_webview_fragment, container, false);
        initUrl();
        initWebView(rootView);
        return rootView;
    }

}
