/*
 * Shows a grid of other apps fetched from the API, with a start button that leads on to
 * MainActivity and a rate button that opens this app's store page. onCreate wires both buttons and
 * then queues the list request; the response callback rebuilds the static appList, wraps it in an
 * AppListAdapter and attaches it in a three-column grid. The adapter binds each AppInfo to a row
 * inflated from applistview, where the logo and the install button both open the entry's link.
 */
package com.velvivel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import com.velvivel.api.ApiClient;
import com.velvivel.api.ApiService;
import com.velvivel.liteformvmaster.activities.MainActivity;
import com.lymaker.velvivel.R;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class moreapp extends AppCompatActivity {
    /**
     * Static, so the last fetched list outlives this activity; each successful response swaps in a
     * new list instead of clearing the old one.
     */
    public static  ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
    AppListAdapter adapter;
    RecyclerView recyclerView;
    ImageView startButton;
    ImageView rateButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView( R.layout.activity_moreapp);
        this.recyclerView = this.findViewById(R.id.rec_applist);
        this.startButton = this.findViewById(R.id.img_start);
        this.rateButton = this.findViewById(R.id.img_rate);
        this.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // MainActivity opens only from the callback's onAdClosed; when isAdsEnable is
                // false, handleAdsDisabled is called instead and nothing here starts MainActivity.
                if (AdManager2.getInstance().isAdsEnable(moreapp.this))
                {

                    AdManager2.getInstance().showAd(moreapp.this, new AdManager2.AdCallback() {
                        @Override
                        public void onAdClosed() {

                            Intent intent = new Intent(moreapp.this, MainActivity.class);
                            startActivity(intent);
                            // finish removes this screen, so Back from MainActivity does not
                            // return here.
                            finish();

                        }
                    });

                }
                else
                {

                    AdManager2.handleAdsDisabled(moreapp.this);

                }

            }
        });
        this.rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String package_name = moreapp.this.getPackageName();
                // Built from this app's own package name, so it always points at this app's
                // listing.
                String url = "https://play.google.com/store/apps/details?id=" + package_name;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                moreapp.this.startActivity(intent);
            }
        });
        // Retrofit runs the request in the background and delivers the callbacks on the main
        // thread, which lets onResponse touch the RecyclerView directly.
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call call = apiService.getAppList();
        call.enqueue(new retrofit2.Callback()  {
            // A failed request does nothing, leaving the grid without an adapter.
            public void onFailure(retrofit2.Call call, Throwable throwable) {
            }

            public void onResponse(retrofit2.Call call, Response response) {

                // Only a response whose isSuccessful() is true rebuilds the list. Otherwise the static list
                // is left as it was and no adapter is set.
                if(response.isSuccessful())
                {

                    // Replaced before parsing, so if parsing throws the static list is left empty
                    // or partly filled and no adapter is attached.
                    appList = new  ArrayList<AppInfo>();

                    try
                    {

                        Gson gson = new Gson();
                        // response.body() is turned into a JSON string with Gson and then reparsed with
                        // org.json, which reads the keys below by name.
                        String json = gson.toJson(response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Expects an object with a "data" array whose items have
                            // "appname", "logo" and "applink". An item lacking one of them is left
                            // out; the others are shown.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject appJson = jsonArray.getJSONObject(i);
                                if (!appJson.has("appname") || !appJson.has("logo") || !appJson.has("applink")) {
                                    continue;
                                }

                                String appName = appJson.getString("appname");

                                String logo = appJson.getString("logo");

                                String appLink = appJson.getString("applink");

                                AppInfo info = new AppInfo();
                                info.setAppName(appName);
                                info.setLogo(logo);
                                info.setAppLink(appLink);

                                appList.add(info);


                            }

                            // The adapter keeps appList itself, not a copy; 3 sets the column
                            // count, and the layout manager exists only once a response has
                            // parsed.
                            adapter = new AppListAdapter(appList);
                            recyclerView.setLayoutManager(new GridLayoutManager(moreapp.this, 3));
                            recyclerView.setAdapter(adapter);




                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }





                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }


                }




            }
        });
    }

    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
        private List<AppInfo> apps;

        public AppListAdapter(List<AppInfo> apps) {
            this.apps = apps;
        }

        public void onBindViewHolder(AppViewHolder holder, int position) {
            // app is final so the click listeners below open the link of the row they were bound
            // with; each rebind replaces them.
            final AppInfo app = this.apps.get(position);
            holder.title.setText(app.getAppName());
            com.bumptech.glide.RequestBuilder<?> request = Glide.with(moreapp.this.getApplicationContext()).load(app.getLogo());
            request.placeholder(R.mipmap.logo);
            request.into(holder.logo);
            holder.title.setSelected(true);
            holder.logo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The logo and the install button both open the same link with ACTION_VIEW.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(app.getAppLink()));
                    moreapp.this.startActivity(intent);


                }
            });

            holder.installButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(app.getAppLink()));
                    moreapp.this.startActivity(intent);


                }
            });


        }

        public int getItemCount() {
            return this.apps.size();
        }

        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.applistview, parent, false);
            return new AppViewHolder(itemView);
        }

        /**
         * Looks the three views up once per row so binding does not search the layout each time.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView logo;
            public ImageView installButton;

            public AppViewHolder(View view) {
                super(view);
                this.title = view.findViewById(R.id.apptitel);
                this.logo = view.findViewById(R.id.logologo);
                this.installButton = view.findViewById(R.id.install);
            }
        }
    }
}
