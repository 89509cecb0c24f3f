/*
 * Shows a two-column grid of greeting cards fetched from a remote API, reusing the photo frame
 * list layout under the title Greeting Card. loadGreetingCards shows a loading dialog and calls
 * getGratingCard asynchronously. It re-serialises the body to JSON, reads its data array into the
 * static wallpapers list and then attaches a WallpaperAdapter. A tapped card shows an
 * interstitial, and after it closes, the card's image URL goes into WallpaperSelection.path and
 * GalleryActivity opens so a photo can be chosen.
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

public class PhotoFrameListActivity1 extends AppCompatActivity {

    RecyclerView recyclerView;
    ImageView backButton;
    GridLayoutManager layoutManager;
    WallpaperAdapter adapter;
    /**
     * This class's own static list, apart from the one in PhotoFrameListActivity. It is emptied at
     * the start of every load.
     */
    public static ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
    LinearLayout adContainer;

    public void loadGreetingCards() {
        wallpapers.clear();
        // Both response paths hide the dialog, so it never outlives the request.
        LoadingDialog.showLoadingDialog(this, "Loading Data", "Please wait...");
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        // The callback runs on the main thread, as Retrofit does on Android, so views are updated
        // here without switching threads.
        apiService.getGratingCard("YOUR_API_KEY").enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                LoadingDialog.hideLoadingDialog();
                // A failed HTTP status leaves the grid without an adapter.
                if (response.isSuccessful()) {
                    try {
                        Gson gson = new Gson();
                        Object object = response.body();
                        // With a raw callback the body arrives as an Object, so Gson writes it
                        // back to a string for org.json to read.
                        String jsonString = gson.toJson(object);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // A missing data array or a missing key in any entry throws
                            // JSONException. The catch then skips the rest of the entries and the
                            // adapter, so the screen stays empty.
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
                            // Created after parsing ends, so the grid shows the complete list in
                            // one step.
                            adapter = new WallpaperAdapter(PhotoFrameListActivity1.this, wallpapers, new WallpaperAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    AdManager.getInstance().showInterstitial(PhotoFrameListActivity1.this, new AdCallback() {
                                        @Override
                                        public void onAdClosed() {
                                            // The click position is captured when the card is
                                            // tapped, and the URL is stored in the static
                                            // WallpaperSelection.path before the gallery starts.
                                            WallpaperSelection.path = wallpapers.get(position).getImageUrl();
                                            // When the URL is empty the value is still stored, but
                                            // the gallery doesn't open.
                                            if (!WallpaperSelection.path.equalsIgnoreCase("")) {
                                                Intent intent = new Intent(PhotoFrameListActivity1.this, GalleryActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                }
                            });
                            layoutManager = new GridLayoutManager(PhotoFrameListActivity1.this, 2);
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
        // Shares the photo frame list layout, so the same view ids apply below.
        setContentView(R.layout.activity_photo_frame_list);
        TextView titleView = findViewById(R.id.tital);
        titleView.setText("Greeting Card");
        // Overwrites the value that PhotoFrameListActivity sets to Photo Frame, leaving the title
        // of the last opened screen.
        TouchTitle.title = "Greeting Card";
        recyclerView = findViewById(R.id.recyclerview);
        backButton = findViewById(R.id.ivBack);
        // The request is asynchronous, so the back button and banner are set up before any cards
        // arrive.
        loadGreetingCards();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adContainer = findViewById(R.id.fbadview);
        View bannerView = AdManager.getInstance().getBannerView(this);
        // Adds the banner from the AdManager singleton to the fbadview container.
        adContainer.addView(bannerView);
    }
}
