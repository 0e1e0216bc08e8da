/*
 * Pages through a list of URLs in a ViewPager, one WebView page per URL. Each page view is
 * inflated and added to the pager when instantiated, serves as its own key object, and is removed
 * again in destroyItem.
 */
package norraren.app.futurepia.messenger.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;

public class TermsPagerAdapter extends PagerAdapter
{
    private Context context = null;
    private ArrayList<String> urls = null;

    public TermsPagerAdapter(Context context, ArrayList<String> urls)
    {
        super();

        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount()
    {
        // A null list gives an empty pager.
        if(urls != null) {
            return urls.size();
        }

        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = null;
        if(context != null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_webview, container, false);

            WebView webView = view.findViewById(R.id.wv_snack_terms);

            // position indexes urls directly, so each page loads the URL at the same index.
            if(urls != null && urls.size() >0)
                webView.loadUrl(urls.get(position));
        }

        ViewPager pager = (ViewPager)container;
        pager.addView(view);

        return view;
    }

    @Override
    public int getItemPosition(Object object)
    {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Keys are the page views themselves, so matching is by identity.
        return view == ((View)object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The key is cast to LinearLayout, so the root of layout_webview has to be a LinearLayout.
        container.removeView((LinearLayout)object);
    }
}
