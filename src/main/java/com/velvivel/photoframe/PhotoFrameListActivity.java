/*
 * Shows a two-column grid of photo frames fetched from a remote API. onCreate sets the title,
 * records it in TouchTitle.title, starts the load and adds a banner ad. loadWallpapers shows a
 * loading dialog and requests the frame list asynchronously. It turns the response body back into
 * JSON, reads its data array into the static wallpapers list and only then attaches the adapter. A
 * tapped frame shows an interstitial, and when that closes, the frame's image URL is stored in
 * WallpaperSelection.path and GalleryActivity opens so the user can choose a photo.
 */
package com.velvivel.photoframe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivel.AdManager;
import com.velvivel.AdManager.AdCallback;
import com.velvivel.Wallpaper.LoadingDialog;
import com.velvivel.Wallpaper.WallpaperAdapter;
import com.velvivel.Wallpaper.WallpaperItem;
import com.velvivel.Wallpaper.WallpaperSelection;
import com.velvivel.api.ApiClient;
import com.velvivel.api.ApiService;
import com.velvivel.photoframe.Touch.TouchTitle;
import com.lymaker.velvivel.R;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoFrameListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView titleView;
    ImageView backButton;
    GridLayoutManager layoutManager;
    WallpaperAdapter adapter;
    /**
     * Static and cleared at the start of each load, so it holds only the latest response's frames.
     */
    public static ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
    LinearLayout adContainer;

    public void loadWallpapers() {
        wallpapers.clear();
        // The dialog is hidden in both onResponse and onFailure, so it closes whatever the
        // outcome.
        LoadingDialog.showLoadingDialog(this, "Loading Data", "Please wait...");
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        // Retrofit on Android delivers this callback on the main thread, which lets it touch the
        // dialog and RecyclerView directly.
        apiService.getFrame("YOUR_API_KEY").enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                LoadingDialog.hideLoadingDialog();
                // A non-success response leaves the list empty and sets no adapter.
                if (response.isSuccessful()) {
                    try {
                        Gson gson = new Gson();
                        Object object = response.body();
                        // The callback is raw, so the body is a plain Object. Gson serialises it
                        // back to a JSON string, which org.json then parses.
                        String jsonString = gson.toJson(object);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // The body must be an object with a data array whose entries each have
                            // image_name, image_url and thumb_url. A missing key throws
                            // JSONException, which skips the remaining items and the adapter
                            // setup.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataObject = jsonArray.getJSONObject(i);
                                String imageName = dataObject.getString("image_name");
                                String imageUrl = dataObject.getString("image_url");
                                String thumbUrl = dataObject.getString("thumb_url");

                                WallpaperItem wallpaperItem = new WallpaperItem();
                                wallpaperItem.setName(imageName);
                                wallpaperItem.setImageUrl(imageUrl);
                                wallpaperItem.setThumbUrl(thumbUrl);
                                wallpapers.add(wallpaperItem);
                            }
                            // Built only after the loop completes, so the grid appears once, with
                            // every parsed frame.
                            adapter = new WallpaperAdapter(PhotoFrameListActivity.this, wallpapers, new WallpaperAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    AdManager.getInstance().showInterstitial(PhotoFrameListActivity.this, new AdCallback() {
                                        @Override
                                        public void onAdClosed() {
                                            // Uses the position captured when the item was tapped,
                                            // and stores the URL in the static
                                            // WallpaperSelection.path before GalleryActivity
                                            // starts.
                                            WallpaperSelection.path = wallpapers.get(position).getImageUrl();
                                            // An empty URL still stays stored, but the gallery
                                            // isn't opened.
                                            if (!WallpaperSelection.path.equalsIgnoreCase("")) {
                                                Intent intent = new Intent(PhotoFrameListActivity.this, GalleryActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                }
                            });
                            layoutManager = new GridLayoutManager(PhotoFrameListActivity.this, 2);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                LoadingDialog.hideLoadingDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_frame_list);
        titleView = findViewById(R.id.tital);
        titleView.setText("Photo Frame");
        // PhotoFrameListActivity1 writes Greeting Card to the same field, so it names whichever of
        // the two screens opened last.
        TouchTitle.title = "Photo Frame";
        recyclerView = findViewById(R.id.recyclerview);
        backButton = findViewById(R.id.ivBack);
        // Returns at once; the grid fills later, when the response arrives.
        loadWallpapers();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adContainer = findViewById(R.id.fbadview);
        View bannerView = AdManager.getInstance().getBannerView(this);
        // The banner view comes from the AdManager singleton and is added under the list in the
        // fbadview container.
        adContainer.addView(bannerView);
    }
}
