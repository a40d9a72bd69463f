// Stand-in for Google Mobile Ads' AdView: an empty box of the banner's size that loads nothing
// from anywhere; loadAd reports onAdLoaded later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context)
    {
        super(context);
    }

    /**
     * The id is ignored here, but the real view keeps it.
     */
    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                // This stub always reports success, and it throws if no listener was set; the real
                // view works without one.
                adListener.onAdLoaded();
            }
        });
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    public void destroy()
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.width * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.height * density), heightMeasureSpec));
    }
}
