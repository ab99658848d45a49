package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ViewerPageActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

/**
 * One page of ViewerPageActivity: the web list of its tab (R.array.viewer_pages), in which the user browses.
 */
public class ViewerPageFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] pages = getResources().getStringArray(R.array.viewer_pages);

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (ViewerPageActivity.urlListener != null) {
                    ViewerPageActivity.urlListener.onUrlLoaded(url);
                }
            }
        });
        webView.loadUrl(pages[FragmentPagerItem.getPosition(getArguments())]);
        return webView;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}
