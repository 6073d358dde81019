/*
 * Lists YouTube search results for a fixed query, up to twenty per page, and plays the one that is
 * tapped. onCreate checks the YouTube service and sends the first request. Each response adds that
 * page's videos to listVideo, rebuilds the adapter and stores the token for the next page. The
 * adapter's getView asks for that next page when the second-to-last row is drawn, and
 * nextPageToken together with requestedPageToken keeps one page from being requested twice. A tap
 * loads an interstitial ad, shown once it loads, and opens YouTubeActivity with the video id.
 */
package com.elvafen.iftarrecipes.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.elvafen.iftarrecipes.R;
import com.elvafen.iftarrecipes.entities.VideoItem;
import com.elvafen.iftarrecipes.service.AppController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosList extends AppCompatActivity {
    private String Tag = "custom_message";
    /**
     * Grows page by page and is cleared only when the first page arrives; CustomAdapter is given
     * this same list object.
     */
    private List<VideoItem> listVideo = new ArrayList<VideoItem>();
    private InterstitialAd mInterstitialAd;
    private ListView listYoutubeVideos;
    private CustomAdapter adapter;

    private ImageView toolbarIcon;

    private ProgressDialog pDialog;
    private String TAG = MainActivity.class.getSimpleName();
    private String tag_json_obj = "jobj_req";

    /**
     * Empty means the first page: the query sends an empty pageToken, and the response clears
     * listVideo before filling it. After each page it holds the response's nextPageToken.
     */
    private String nextPageToken = "";
    /**
     * The token last sent; a page is asked for again only after its request fails.
     */
    private String requestedPageToken;
    /**
     * Row to scroll to after the adapter is rebuilt; getView sets it just before a page request so
     * the list keeps its place instead of jumping to the top.
     */
    private int listPosition = 0;
    /**
     * Holds only the items of the most recent page; earlier pages live in listVideo.
     */
    JSONArray uTubeVideos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_list);

        toolbarIcon = (ImageView) findViewById(R.id.toolbar_icon);
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // One dialog serves every page request, so showProgressDialog's guard sees it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(true);

        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);
        // Without the YouTube service no request is sent and the list stays empty; the error
        // dialog is shown instead.
        if (result != YouTubeInitializationResult.SUCCESS) {
            result.getErrorDialog(this, 0).show();
        } else
            makeJsonObjReq();

        AdView adView = (AdView) this.findViewById(R.id.adViewList);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        listYoutubeVideos = (ListView) findViewById(R.id.listYoutubeVideos);
        onListItemClickListener();

    }

    public void makeJsonObjReq() {

        String query = "https://www.googleapis.com/youtube/v3/search?part=snippet&pageToken=" + nextPageToken + "&q=iftar+recipes+in+urdu&maxResults=20&key=YOUR_API_KEY";
        // Recorded before sending, so getView's guard treats this page as in flight and does not
        // send it again while the response is pending.
        requestedPageToken = nextPageToken;
        showProgressDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET,
                query, (JSONObject) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only the first page replaces the list; later pages are appended.
                            if (nextPageToken.equals(""))
                                listVideo.clear();
                            JSONObject jsonObj = new JSONObject(response.toString());

                            uTubeVideos = jsonObj.getJSONArray("items");
                            for (int i = 0; i < uTubeVideos.length(); i++) {
                                final JSONObject obj = uTubeVideos.getJSONObject(i);
                                JSONObject objId = obj.getJSONObject("id");
                                JSONObject objSnippet = obj.getJSONObject("snippet");
                                JSONObject objImg = objSnippet.getJSONObject("thumbnails").getJSONObject("default");

                                // Search results can be channels or playlists, whose id has no
                                // videoId; those are skipped, so a page may add fewer than twenty
                                // rows.
                                if (objId.has("videoId")) {
                                    listVideo.add(new VideoItem(objId.getString("videoId"), objSnippet.getString("title"), objImg.getString("url")));
                                }
                            }
                            // Runs before nextPageToken is read, so a last page without that key
                            // is still shown. getString then throws and the catch hides the
                            // dialog. Because nextPageToken now equals requestedPageToken, getView
                            // sends no further request.
                            initializeVideosList();
                            nextPageToken = jsonObj.getString("nextPageToken");
                        } catch (Exception e) {
                            hideProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing it makes nextPageToken differ from it again, so the same page is
                // requested the next time the second-to-last row is drawn.
                requestedPageToken = null;
                hideProgressDialog();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Reached only from the interstitial's onAdLoaded listener set in onItemClick.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
        }
    }

    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        return interstitialAd;
    }

    /**
     * Precondition: mInterstitialAd must already be set, as onItemClick does through
     * newInterstitialAd just before this call.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called after every page. It replaces the adapter rather than notifying it, which sends the
     * list back to the top, so setSelection restores listPosition.
     */
    private void initializeVideosList() {
        adapter = new CustomAdapter(VideosList.this, listVideo);
        listYoutubeVideos.setAdapter(adapter);
        listYoutubeVideos.setSelection(listPosition);
        hideProgressDialog();

    }

    /**
     * Binds VideoItem rows and also drives paging, because it is the code that notices when the
     * user has scrolled near the end.
     */
    class CustomAdapter extends ArrayAdapter<VideoItem> {
        Context ctx;
        List<VideoItem> listVideos;


        CustomAdapter(Context ctx, List<VideoItem> listVideos) {
            super(ctx, R.layout.single_row, R.id.title, listVideos);
            this.ctx = ctx;
            this.listVideos = listVideos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row gets a MyViewHolder stored as its tag and a reused row
            // returns that holder, so findViewById runs once per row view.
            View row = convertView;
            MyViewHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.single_row, parent, false);

                holder = new MyViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (MyViewHolder) row.getTag();
            }

            try {
                // Resets a recycled row's image first so it does not show the previous video's
                // thumbnail while Picasso loads.
                holder.imageThumbnail.setImageResource(R.mipmap.loading);
                VideoItem video = listVideos.get(position);

                Picasso.with(getApplicationContext())
                        .load(video.getThumbnailURL())
                        .placeholder(R.mipmap.loading)
                        .into(holder.imageThumbnail);

                holder.title.setText(video.getTitle());

                // Load the next page when the list nears its end
                if ((listVideos.size() - 2) == position && !nextPageToken.equals(requestedPageToken)) {
                    // Example: with 20 rows, drawing position 18 requests the page for the token
                    // stored from the first response, and the requestedPageToken check stops a
                    // second send while that request is pending. The saved position is one past
                    // the first visible row.
                    listPosition = listYoutubeVideos.getFirstVisiblePosition() + 1;
                    makeJsonObjReq();
                }
            } catch (Exception ex) {
            }
            // Any exception while binding is swallowed and the row is returned as it stands.
            return row;

        }

        class MyViewHolder {

            ImageView imageThumbnail;
            TextView title;

            MyViewHolder(View v) {
                imageThumbnail = (ImageView) v.findViewById(R.id.imageThumbnaill);
                title = (TextView) v.findViewById(R.id.title);
            }
        }
    }

    public void onListItemClickListener() {
        listYoutubeVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            int listItemPosition;

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                listItemPosition = position;
                // Each tap builds and loads a fresh interstitial whose listener shows it once
                // loaded. Meanwhile YouTubeActivity is started below without waiting for the ad.
                mInterstitialAd = newInterstitialAd();
                loadInterstitial();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });

                Intent actIntent = new Intent(VideosList.this, YouTubeActivity.class);
                // The position indexes listVideo directly, which matches the adapter's rows
                // because both refer to the same list.
                actIntent.putExtra("KEY_VIDEO_ID", listVideo.get(position).getId());
                startActivity(actIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) item closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
