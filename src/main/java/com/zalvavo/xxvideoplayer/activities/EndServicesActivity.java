/*
 * Shows an exit-confirmation screen with a horizontal strip of native ads, a grid of promoted
 * apps, and yes/no buttons. onCreate starts the native and interstitial ad loads, then initViews
 * decodes the services base address. initViews fills the grid from the app list already held by
 * AdItem, or, when that list is empty, from a background POST whose parsed results are stored back
 * into AdItem before the grid is built. Tapping a grid cell opens that app's store page. "Yes"
 * broadcasts ACTION_CLOSE and finishes; "no" shows a loaded interstitial and finishes only when it
 * is dismissed, or finishes at once if no ad is loaded.
 */
package com.zalvavo.xxvideoplayer.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;
import com.zalvavo.xxvideoplayer.R;
import com.zalvavo.xxvideoplayer.activities.XX_FolderListActivity_Player.AdItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndServicesActivity extends Activity implements View.OnClickListener {
    /**
     * Base64-encoded base address of the services endpoint; initViews decodes it, and
     * fetchServicesFromServer appends the script name to it.
     */
    public static final String HOST_SERVICES_URL = "aHR0cDovL2F1bWRpYXRlY2guY29tL2FwaV9zZXJ2aWNlcy8=";
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView nativeAdScrollView;

    /**
     * Decoded base URL, set in initViews; the services.url system property takes precedence when
     * it is set.
     */
    String serviceUrl;

    TextView yesButton, noButton;

    RecyclerView servicesList;

    private Context context;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_services_end);


        // The last argument caps the manager at five native ads for the scroll strip.
        nativeAdsManager = new NativeAdsManager(this, "YOUR_NATIVE_PLACEMENT_ID", 5);


        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {

                // The scroll view is created only after ads arrive, so hscrollContainer stays
                // empty when loading fails, since onAdError does nothing.
                nativeAdScrollView = new NativeAdScrollView(EndServicesActivity.this, nativeAdsManager, NativeAdView.Type.HEIGHT_300);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(
                        R.id.hscrollContainer);

                nativeAdContainer.addView(nativeAdScrollView);
            }

            @Override
            public void onAdError(AdError e) {

            }
        });

        nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);

        // This interstitial is what the "no" button shows; its listener ends the activity when the
        // ad is dismissed.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
     try{
     interstitialAd.setAdListener(new InterstitialAdListener() {
         @Override
         public void onInterstitialDisplayed(Ad ad) {}

         @Override
         public void onInterstitialDismissed(Ad ad) {
             // Finishing here rather than in onClick keeps the activity alive until the ad closes;
             // the loadAd call after it requests a fresh ad on the same instance.
             finish();
             interstitialAd.loadAd();
         }

         @Override
         public void onError(Ad ad, AdError adError) {}
         @Override
         public void onAdLoaded(Ad ad) {}
         @Override
         public void onAdClicked(Ad ad) {}

         @Override
         public void onLoggingImpression(Ad ad) {}
     });

     // Any exception from setting the listener or starting the load is swallowed, leaving
     // interstitialAd non-null but not loaded, so onClick's isAdLoaded check makes "no" finish
     // directly.
     interstitialAd.loadAd();}
     catch (Exception e){}


        // initViews must run after setContentView because it looks up views by id.
        initViews();


    }

    /**
     * Promoted apps; replaced by AdItem's list in initViews and loadServiceGrid, and appended to
     * by the background fetch.
     */
    ArrayList<XX_FolderListActivity_Player.AdItem> appList = new ArrayList<XX_FolderListActivity_Player.AdItem>();

    /**
     * Last "success" value parsed from the server; only a value of 1 makes the response's data
     * array be read.
     */
    int successCode = 0;

    private void initViews() {
        context = this;
        byte[] data = Base64.decode(HOST_SERVICES_URL, Base64.DEFAULT);
        // getProperty returns the decoded default when services.url is unset, so the property can
        // redirect requests without touching the constant.
        serviceUrl = System.getProperty("services.url", new String(data));

        yesButton = (TextView) findViewById(R.id.btn_yes);
        noButton = (TextView) findViewById(R.id.btn_no);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        appList = AdItem.getArrAdDataExit();
        // A non-empty shared list skips the network request entirely; for example, after one
        // successful fetch, reopening this screen builds the grid straight away.
        if (appList.size() > 0) {
            loadServiceGrid();
        } else {
            new ServiceFetchTask().execute();
        }

    }

    /**
     * Tries the market: URI first, and if no activity handles it, the ActivityNotFoundException
     * leads to the web URL for the same package id; appName is not used.
     */
    private void openPlayStore(String appName, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


    private void showEmptyState() {

    }


    /**
     * Rereads AdItem's list so results stored by the fetch task are shown. With entries, it builds
     * a four-column vertical grid whose clicks open the tapped item's store page; otherwise it
     * calls showEmptyState.
     */
    private void loadServiceGrid() {
        appList = AdItem.getArrAdDataExit();
        boolean data_available = appList.size() > 0;
        if (data_available) {
            servicesList = (RecyclerView) findViewById(R.id.rv_local_ads_services);
            servicesList.setHasFixedSize(true);
            servicesList.setLayoutFrozen(true);
            GridLayoutManager layout = new GridLayoutManager(this, 4);
            layout.setOrientation(GridLayoutManager.VERTICAL);
            servicesList.setLayoutManager(layout);
            ServiceAdapter mAdapter = new ServiceAdapter(context, appList);

            servicesList.setAdapter(mAdapter);
            ItemClickSupport.addTo(servicesList).setOnItemClickListener(
                    new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            // position indexes appList, the same list handed to the adapter, so
                            // each cell maps to its own package name.
                            openPlayStore(appList.get(position).getApp_name(), appList.get(position).getPackage_name());
                        }
                    }
            );
        } else {
            showEmptyState();
        }
    }

    /**
     * Binds each AdItem to a services_listitem_end cell, showing the icon loaded by Picasso from
     * the item's icon URL and the app name.
     */
    public class ServiceAdapter extends RecyclerView.Adapter<ServiceViewHolder> {

        ArrayList<AdItem> apps = new ArrayList<AdItem>();
        Context context;

        public ServiceAdapter(Context context, ArrayList<AdItem> apps) {
            this.apps = apps;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public void onBindViewHolder(ServiceViewHolder holder, int position) {
            AdItem item = apps.get(position);
            // Uses the activity's context field, set in initViews, rather than the adapter's own
            // context field.
            Picasso.with(EndServicesActivity.this.context).load(item.getApp_icon()).into(holder.appicon);
            holder.appname.setText(item.getApp_name());
            holder.appname.setTextSize(12);
            // Selecting the TextView is what lets a marquee-ellipsized label scroll long names.
            holder.appname.setSelected(true);
        }

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View grid_view_service;
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            grid_view_service = mInflater.inflate(R.layout.services_listitem_end, parent, false);
            return (new ServiceViewHolder(grid_view_service));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Broadcasts ACTION_CLOSE so any registered receiver can react, then finishes this
                // screen.
                sendBroadcast(new Intent("ACTION_CLOSE"));
                finish();
                break;
            case R.id.btn_no:
                // When an ad is shown, finishing waits for onInterstitialDismissed.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }else {
                    finish();
                }

                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Returns without calling super, so the back key is ignored and the screen closes only
        // through the buttons or the interstitial's dismissal.
        return;
    }

    /**
     * Runs the POST off the main thread, then rebuilds the grid on the main thread in
     * onPostExecute; views are touched only in that last step.
     */
    private class ServiceFetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchInBackground(params);
        }

        protected Void fetchInBackground(Void... params) {

            fetchServicesFromServer();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onFetchDone(result);
        }

        protected void onFetchDone(Void result) {
            super.onPostExecute(result);
            loadServiceGrid(); //Set Adapter
        }
    }

    private void fetchServicesFromServer() {
        // POSTs to the services script with the app's own package name as the only form field.
        String url = serviceUrl + "localserviceforalldata.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {


            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);    // Adding data

            nameValuePair.add(new BasicNameValuePair("packagename", context.getPackageName()));
            // Encoding POST data
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));

            // making POST request.
            HttpResponse response = httpclient.execute(httppost);
            // The response is expected to be a JSON object with an integer "success" and, when it
            // is 1, a "data" array of objects holding app_name, package_name and app_icon.
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Local_Service : ", "" + result);
            // Network, protocol and JSON errors end in the empty catch blocks below, so
            // onPostExecute still runs and the grid shows whatever AdItem holds, possibly nothing.
            JSONObject data = new JSONObject(result);
            successCode = data.getInt("success");
            if (successCode == 1) {
                JSONArray servicesData = data.getJSONArray("data");
                for (int i = 0; i < servicesData.length(); i++) {
                    JSONObject serviceDataItem = servicesData.getJSONObject(i);
                    String appname = serviceDataItem.getString("app_name");
                    String packageName = serviceDataItem.getString("package_name");
                    String iconUrl = serviceDataItem.getString("app_icon");
                    AdItem adItem = new AdItem();
                    adItem.setApp_name(appname);
                    adItem.setPackage_name(packageName);
                    adItem.setApp_icon(iconUrl);
                    // The list is stored in AdItem after each item, so entries parsed before a
                    // failing item are still kept.
                    appList.add(adItem);
                    AdItem.setArrAdDataExit(appList);
                }
            }

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } catch (JSONException e) {

        } finally {
            // Shutting down the connection manager releases the client's connections whether the
            // request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
