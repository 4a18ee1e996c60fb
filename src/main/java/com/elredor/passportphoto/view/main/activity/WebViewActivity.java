package com.elredor.passportphoto.view.main.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.api.ApiRetrofit;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows one web page inside the app. Extras: "title" for the heading and "url", which may be
 * relative to the server address (policy pages) or absolute (the service link).
 */
public class WebViewActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        TextView title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.webview);
        // Links open inside this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        try {
            url = new URL(new URL(ApiRetrofit.baseUrl()), url).toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        webView.loadUrl(url);

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Steps back in the page history, or closes the screen on the first page.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
