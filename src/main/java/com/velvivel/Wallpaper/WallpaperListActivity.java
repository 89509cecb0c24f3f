/*
 * Shows the wallpaper catalogue as a two-column grid. On creation it fetches a JSON document
 * through Retrofit behind a blocking dialog, rebuilds the static wallpaper list from its
 * "category" array, and only then attaches the adapter. A tap asks the ad manager to show an ad;
 * once that completes, the full-screen viewer opens at the tapped index. The viewer and its pager
 * read items by index from the static list, so its order must stay stable while they are open.
 */
package com.velvivel.Wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivel.AdManager;
import com.velvivel.api.ApiClient;
import com.velvivel.api.ApiService;
import com.lymaker.velvivel.R;

import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListActivity extends AppCompatActivity  {

    RecyclerView recyclerView;
    LinearLayout adContainer;
    WallpaperAdapter adapter;
    GridLayoutManager layoutManager;
    ImageView backButton;
    /**
     * Static, so the viewer reads the same items by position. It outlives this screen and is
     * emptied at the start of each load.
     */
    public static ArrayList<WallpaperItem> wallpaperList = new ArrayList<WallpaperItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_list);

        recyclerView= findViewById(R.id.recyclerview);
        backButton = findViewById(R.id.ivBack);

        // The grid has no adapter until the response arrives.
        loadWallpapers();

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adContainer = findViewById(R.id.fbadview);
        adContainer.addView(AdManager.getInstance().getBannerView(this));

    }


    /**
     * Clears the shared list, shows the blocking loading dialog and fetches the category JSON;
     * an entry lacking "name" or "imageUrl" gets an empty one.
     */
    public void loadWallpapers() {

        // Clearing first stops repeated loads from appending duplicates to the shared list.
        wallpaperList.clear();

        LoadingDialog.showLoadingDialog(this, "Loading Data", "Please wait...");

        // The call runs in the background. Retrofit delivers both callbacks on the main thread,
        // which lets them touch views and dialogs directly.
        ApiClient.getRetrofit().create(ApiService.class).getWallpaper("YOUR_API_KEY")
                .enqueue(new retrofit2.Callback() {
                    @Override
                    public void onResponse(retrofit2.Call call, Response response) {
                        // A screen destroyed meanwhile (e.g. recreated) leaves the shared list and
                        // the dialog to the screen that replaced it.
                        if (isDestroyed()) {
                            return;
                        }
                        // The dialog closes before the status is checked, so an unsuccessful
                        // response also ends the wait.
                        LoadingDialog.hideLoadingDialog();
                        if (response.isSuccessful()) {
                            try {
                                // With the raw callback type, the body is an untyped parsed
                                // object. Gson serializes it back to JSON text so that org.json
                                // can read keys by name.
                                String jsonString = new com.google.gson.Gson().toJson(response.body());


                                try {
                                    JSONObject jsonObject = new JSONObject(jsonString);
                                    // A missing or non-array "category" key throws JSONException.
                                    // That exception is logged, and the grid is left without an
                                    // adapter.
                                    JSONArray categoryArray = jsonObject.getJSONArray("category");


                                    // A missing key reads as empty: the grid shows no picture for an
                                    // empty image URL and does not open it in the viewer.
                                    for (int i = 0; i < categoryArray.length(); i++) {

                                        JSONObject itemJson = categoryArray.getJSONObject(i);
                                        String name = itemJson.optString("name");
                                        String imageUrl = itemJson.optString("imageUrl");

                                        //setData
                                        WallpaperItem wallpaperItem = new WallpaperItem();
                                        wallpaperItem.setName(name);
                                        wallpaperItem.setImageUrl(imageUrl);

                                        wallpaperList.add(wallpaperItem);

                                    }

                                    // The adapter is built only after the list is filled, so it
                                    // needs no change notifications.
                                    adapter = new WallpaperAdapter(WallpaperListActivity.this, wallpaperList,
                                            new WallpaperAdapter.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(final int position) {

                                                    AdManager.getInstance().showAd(WallpaperListActivity.this, new AdManager.AdCallback() {
                                                        @Override
                                                        public void onComplete() {
                                                            // The path is stored even for an entry with an empty
                                                            // URL, in which case it holds the empty string.
                                                            WallpaperSelection.path = wallpaperList.get(position).getImageUrl();

                                                            // The viewer gets only the index under "pos" and
                                                            // reads the item back from the shared list. For
                                                            // example, tapping the third cell passes 2.
                                                            if (!WallpaperSelection.path.equalsIgnoreCase("")) {
                                                                Intent intent = new Intent(WallpaperListActivity.this, WallpaperViewActivity.class);
                                                                intent.putExtra("pos", position);
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                    );
                                    // With two columns, five items fill three rows, and the last
                                    // row holds one cell.
                                    layoutManager = new GridLayoutManager(WallpaperListActivity.this, 2);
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
                    public void onFailure(retrofit2.Call call, Throwable t) {
                        if (isDestroyed()) {
                            return;
                        }
                        LoadingDialog.hideLoadingDialog();
                    }
                });

    }

}
