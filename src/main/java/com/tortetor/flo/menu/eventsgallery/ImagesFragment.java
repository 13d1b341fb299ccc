/*
 * Shows an event's images as a grid of thumbnails and opens a full-screen pager on tap.
 * onCreateView inflates the grid and looks up the host activity's progress layout and frame
 * container, which are swapped while loading. onActivityCreated starts a single GET request for
 * the event id given in the arguments. The restClient callback fills two parallel arrays, full
 * image addresses and thumbnail addresses, then calls setdata to bind the thumbnails and the click
 * handler. If the same instance is recreated after loading, the arrays are rebound without a new
 * request.
 */
package com.tortetor.flo.menu.eventsgallery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.tortetor.flo.R;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment used to display images grid view.
 */
public class ImagesFragment extends Fragment {

    private RestClientRequest mAuthTask;
    private GridView gridView;
    private ImageAdapter imgAdapter;
    /**
     * Parallel arrays: index i of thumbUrls is the thumbnail of the image at index i of imgUrls.
     */
    private String[] thumbUrls, imgUrls;
    private LinearLayout progressLayout;
    private FrameLayout layoutContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_gallery, container, false);
        gridView = (GridView) v.findViewById(R.id.gridView);
        // These views belong to the host activity, not to this fragment's layout, so they are
        // looked up through getActivity.
        progressLayout = (LinearLayout)getActivity().findViewById(R.id.progress_layout);
        layoutContainer = (FrameLayout)getActivity().findViewById(R.id.frame_container);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // With a task already created, the method always returns: it rebinds if loading
            // finished, or waits for the pending callback otherwise.
            if (mAuthTask != null) {
                if (mAuthTask.getStatus() == AsyncTask.Status.FINISHED && imgUrls != null && thumbUrls != null) {
                        setdata();
                }
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (Utility.isNetworkAvailable(getActivity())) {
            // The activity's progress layout covers the content until the callback restores it.
            progressLayout.setVisibility(View.VISIBLE);
            layoutContainer.setVisibility(View.GONE);
            mAuthTask = new RestClientRequest(restClient, 0, false);
            // A missing "events_id" argument sends id 0.
            mAuthTask.AddParam("id", String.valueOf(getArguments().getInt("events_id", 0)));
            mAuthTask.AddParam("type", "i");
            mAuthTask.setRequestMethod(RequestMethod.GET);
            mAuthTask.execute(WebResource.urls + "/" + WebResource.eventsGallery);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method is used to start new activity which is used to display
     * full screen view of an image.
     *
     * @param pos {@link Integer} position of grid view item.
     */
    private void startImagePagerActivity(int pos) {
        Intent intent = new Intent(getActivity(), FullScreenViewActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing FullScreenViewActivity
        // in the task instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("position", pos);
        // The whole address array is passed with the tapped position, so the pager can page
        // through every image starting at that one.
        intent.putExtra("images", imgUrls);
        startActivity(intent);
    }

    /**
     * Sets the thumbnail adapter on the grid view and opens the full screen view on item click.
     */
    private void setdata() throws NullPointerException {
        imgAdapter = new ImageAdapter(getActivity(), thumbUrls, false);
        gridView.setAdapter(imgAdapter);
        // The grid position equals the array index, so a tap on thumbnail 3 opens image 3.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startImagePagerActivity(position);
            }
        });
    }
    /**
     * Callback that receives the web service response asynchronously
     * and fills the image and thumbnail urls.
     */
    RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {
        @Override
        public void asyncResponse(String response, int responseCode, int webServiceId) {
            // Loading UI is undone before the status check, so a failed request still brings back
            // the content.
            progressLayout.setVisibility(View.GONE);
            layoutContainer.setVisibility(View.VISIBLE);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.v("db2bi", " User requests ===" + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Both arrays are sized from the response, e.g. 5 objects give two arrays of
                    // length 5.
                    imgUrls = new String[jsonArray.length()];
                    thumbUrls = new String[jsonArray.length()];

                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each object needs both "UrlPath" and "ThumbUrlPath"; a missing key
                        // throws JSONException and setdata is skipped.
                        imgUrls[i] = jsonObject.getString("UrlPath");
                        thumbUrls[i] = jsonObject.getString("ThumbUrlPath");

                    }
                    setdata();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }
    };

}
