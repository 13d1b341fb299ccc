/*
 * Shows an event's videos as a grid of thumbnails and opens a player on tap. onCreateView inflates
 * the grid and looks up the host activity's progress layout and frame container, which are swapped
 * while loading. onActivityCreated starts a single GET request for the event id in the arguments.
 * The restClient callback fills three parallel arrays, video addresses, video types and thumbnail
 * addresses, then calls setdata to bind thumbnails and the click handler. A tap looks up the type
 * at that index to choose between the local video player and the YouTube player. If the same
 * instance is recreated after loading, the arrays are rebound without a new request.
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
import com.tortetor.flo.media.VideoPlayerFragmentActivity;
import com.tortetor.flo.media.YouTubePlayerViewActivity;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment used to display videos grid view.
 */
public class VideosFragment extends Fragment {

    private RestClientRequest mAuthTask;
    private GridView gridView;
    private ImageAdapter imgAdapter;
    /**
     * Parallel arrays sharing one index: thumbUrls[i] is the picture for videoUrls[i], whose kind
     * is videoType[i].
     */
    private String[] thumbUrls, videoUrls,videoType;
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
        // The progress layout and frame container are views of the host activity, found through
        // getActivity.
        progressLayout = (LinearLayout)getActivity().findViewById(R.id.progress_layout);
        layoutContainer = (FrameLayout)getActivity().findViewById(R.id.frame_container);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Once a task exists, no second request is made; the method rebinds when finished or
            // else waits for the callback.
            if (mAuthTask != null) {
                // videoType is not checked here, but the callback fills it in the same pass as the
                // other two arrays.
                if (mAuthTask.getStatus() == AsyncTask.Status.FINISHED && thumbUrls != null && videoUrls !=null) {
                    setdata();
                }
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (Utility.isNetworkAvailable(getActivity())) {
            // The activity's content stays hidden under the progress layout until the callback
            // swaps them back.
            progressLayout.setVisibility(View.VISIBLE);
            layoutContainer.setVisibility(View.GONE);
            mAuthTask = new RestClientRequest(restClient, 0, false);
            // The "events_id" argument defaults to 0 when absent.
            mAuthTask.AddParam("id", String.valueOf(getArguments().getInt("events_id", 0)));
            mAuthTask.AddParam("type", "v");
            mAuthTask.setRequestMethod(RequestMethod.GET);
            mAuthTask.execute(WebResource.urls + "/" + WebResource.eventsGallery);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method is used to start new activity which is used to display
     * video in full screen view.
     *
     * @param pos {@link Integer} position of grid view item.
     */
    private void startVideoPlayerActivity(int pos) {

        // The match ignores case, so "v" and "V" both open the local player; any other type, e.g.
        // "y", goes to the YouTube player.
        if (videoType[pos].equalsIgnoreCase("v")) {
            Intent intent = new Intent(getActivity(), VideoPlayerFragmentActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing player in the task by closing the
            // activities above it rather than stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Local videos need the gallery path prefix, while the YouTube branch passes the
            // stored value unchanged as the video id.
            intent.putExtra("url", WebResource.gallery_path + videoUrls[pos]);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), YouTubePlayerViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(YouTubePlayerViewActivity.YOUTUBE_ID, videoUrls[pos]);
            startActivity(intent);
        }
    }

    /**
     * Sets the thumbnail adapter on the grid view and opens the video player on item click.
     */
    private void setdata() throws NullPointerException {
        imgAdapter = new ImageAdapter(getActivity(), thumbUrls, false);
        gridView.setAdapter(imgAdapter);
        // Grid position maps straight to the array index, so tapping thumbnail 2 plays
        // videoUrls[2] with videoType[2].
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startVideoPlayerActivity(position);
            }
        });
    }

    /**
     * Callback that receives the web service response asynchronously
     * and fills the video urls, types and thumbnail urls.
     */
    RestClientRequest.OnAsyncRequestComplete restClient = new RestClientRequest.OnAsyncRequestComplete() {
        @Override
        public void asyncResponse(String response, int responseCode, int webServiceId) {
            // Visibility is restored first, so a non-200 response still reveals the content, just
            // without a new adapter.
            progressLayout.setVisibility(View.GONE);
            layoutContainer.setVisibility(View.VISIBLE);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.v("db2bi", " User requests ===" + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // All three arrays get the response's length, e.g. 4 objects give three arrays
                    // of length 4.
                    videoUrls = new String[jsonArray.length()];
                    videoType = new String[jsonArray.length()];
                    thumbUrls = new String[jsonArray.length()];
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each object must have "UrlPath", "Type" and "ThumbUrlPath"; a missing
                        // key throws JSONException, which is logged, and setdata is skipped.
                        videoUrls[i] = jsonObject.getString("UrlPath");
                        videoType[i] = jsonObject.getString("Type");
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
