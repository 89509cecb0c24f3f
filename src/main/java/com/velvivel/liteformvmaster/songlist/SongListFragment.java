/*
 * Fetches a song list through a Retrofit ApiService, parses its "data" array into SongInfo rows,
 * and shows them in a RecyclerView with pull-to-refresh. Tapping a row selects it, with at most
 * one selected at a time, and downloads that song's audio and lyrics files in parallel to a temp
 * folder on external storage. The results go into static members of LyricsActivity, which also
 * supplies the shared MediaPlayer, Handler and progress dialog. The flags songArrived and
 * lyricsArrived let whichever download finishes second set LyricsActivity.lyricSelected to true.
 * onViewCreated must run initViews before setupRefresh and loadSongs, because both use
 * refreshLayout and adapter.
 */
package com.velvivel.liteformvmaster.songlist;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.gson.Gson;

import com.velvivel.Wallpaper.LoadingDialog;
import com.velvivel.api.ApiClient;
import com.velvivel.api.ApiService;
import com.velvivel.liteformvmaster.activities.LyricsActivity;
import com.velvivel.liteformvmaster.common.BaseFragment;
import com.velvivel.liteformvmaster.model.SongInfo;
import com.lymaker.velvivel.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private SongAdapter adapter;
    /**
     * These point at the time labels and seek bar of the selected row, and are reassigned each
     * time that row is bound; updateProgress and downloadSong write through them.
     */
    private TextView currentTimeView, totalTimeView;
    private SeekBar seekBar;
    ArrayList<SongInfo>categories=new ArrayList<>();
    /**
     * Backing list the adapter reads directly; loadSongs clears it and refills it from the
     * response.
     */
    private ArrayList<SongInfo> songs = new ArrayList<>();
    /** The picked song counts as chosen once both of its files have arrived. */
    private boolean songArrived, lyricsArrived;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("category");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.song_list_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {

        super.onViewCreated(view, savedInstanceState);
        // initViews creates refreshLayout and adapter, which setupRefresh and loadSongs
        // dereference, so it has to come first.
        initViews(view);
        setupHooks();
        setupRefresh();
        loadSongs();

    }

    /**
     * The list is cleared and the adapter notified before the request goes out, so old rows vanish
     * at once. The call is asynchronous, and Retrofit on Android runs the callback on the main
     * thread. Every outcome hides the loading dialog and stops the refresh spinner.
     */
    private void loadSongs() {
        refreshLayout.setRefreshing(true);
        songs.clear();
        adapter.notifyDataSetChanged();

        LoadingDialog.showLoadingDialog(getContext(), "Loading Data", "Please wait...");

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        // The Call is raw, so the body's type is unknown here; onResponse turns it back into JSON
        // text with Gson and reads it with org.json.
        Call getResponse = apiService.getSong();
        getResponse.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // On a non-2xx response the dialog and spinner are cleared, but the list stays
                // empty and emptyView keeps its current visibility.
                if (response.isSuccessful()) {
                    LoadingDialog.hideLoadingDialog();
                    refreshLayout.setRefreshing(false);
                    try {
                        Gson gson = new Gson();
                        // Serializing the body back to a string lets org.json read keys whatever
                        // type the converter produced.
                        String json = gson.toJson(response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing key throws JSONException partway through the loop; the
                            // list is then emptied and the error view shown, as on a failed request.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Each entry must carry the string keys song_url, lyrics_url and
                            // song_name.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object1 = jsonArray.getJSONObject(i);
                                String song_url = object1.getString("song_url");
                                String lyrics_url = object1.getString("lyrics_url");
                                String song_name = object1.getString("song_name");
                                SongInfo songInfo = new SongInfo();
                                songInfo.setSongUrl(song_url);
                                songInfo.setLyricsUrl(lyrics_url);
                                songInfo.setSongName(song_name);
                                songs.add(songInfo);
                            }

                            // The empty view shows when the "data" array was empty.
                            adapter.notifyDataSetChanged();
                            if (songs.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            songs.clear();
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // The outer catch only logs, so list and empty view stay as they were when
                        // the error was thrown.
                        e.printStackTrace();
                    }
                } else {
                    LoadingDialog.hideLoadingDialog();
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                LoadingDialog.hideLoadingDialog();
                refreshLayout.setRefreshing(false);
                songs.clear();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called from onViewCreated between initViews and setupRefresh; its body is empty, and because
     * it is protected a subclass can override it.
     */
    protected void setupHooks() {

    }

    protected void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reruns the whole load, which clears the current list before fetching
                // again.
                loadSongs();
            }
        });
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.srl);
        EditText search = view.findViewById(R.id.search);
        emptyView = view.findViewById(R.id.tvError);
        recyclerView = view.findViewById(R.id.rvLyrics);
        adapter = new SongAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
    }


    /**
     * SongInfo.isDownloaded acts as the "selected" flag here. It becomes true on tap, before
     * either file arrives, and a failed song download resets it.
     */
    private class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
        /**
         * Tracks the seek bar's latest progress. onProgressChanged also fires for the setProgress
         * calls in updateProgress, so the value follows playback until the user drags.
         */
        int seekPosition = 0;
        /**
         * Reposts updateProgress on LyricsActivity.handler, which makes a 500 ms loop that keeps
         * going until removeCallbacksAndMessages(null) clears the handler.
         */
        Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_lyrics, parent, false);
            return new SongViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
            SongInfo songInfo = songs.get(position);
            holder.songNameView.setText(songInfo.getSongName());
            if (songInfo.isDownloaded()) {
                holder.seekBarLayout.setVisibility(View.VISIBLE);
                holder.selectedIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_mark));
                holder.musicIcon.setImageResource(R.drawable.ic_music_pause);

                // The fragment fields now point at this row's views, so the progress loop and the
                // download callback update the row that is on screen.
                currentTimeView = holder.startTimeView;
                totalTimeView = holder.endTimeView;
                seekBar = holder.playSeekBar;

                //seek bar controls
                seekBar.setMax(LyricsActivity.mediaPlayer.getDuration());
                totalTimeView.setText(formatTime(LyricsActivity.mediaPlayer.getDuration()));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        seekPosition = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Seeking happens once, on release, instead of on each progress change
                        // during the drag.
                        LyricsActivity.mediaPlayer.seekTo(seekPosition);
                    }
                });

                // Starts the progress loop for the selected row as soon as it is bound.
                updateProgress();

            } else {
                holder.selectedIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_mark_empty));
                holder.seekBarLayout.setVisibility(View.GONE);
                holder.musicIcon.setImageResource(R.drawable.ic_music_play);
            }

            // Toggles the tapped song; at most one song is selected at a time
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All three flags go false, so a new selection waits again for both of its
                    // files.
                    LyricsActivity.lyricSelected = songArrived = lyricsArrived = false;
                    // position is the value captured when this holder was bound.
                    if (position != RecyclerView.NO_POSITION) {
                        // Example: with row 1 of rows 0..2 selected, tapping row 2 leaves the
                        // flags false, false, true; tapping row 2 again clears them all.
                        if (songs.get(position).isDownloaded()) {
                            for (int i = 0; i < songs.size(); i++) {
                                songs.get(i).setDownloaded(false);
                            }
                        } else {
                            for (int i = 0; i < songs.size(); i++) {
                                songs.get(i).setDownloaded(false);
                            }
                            songs.get(position).setDownloaded(true);
                        }

                        // After the toggle, true means the tap made a new selection rather than
                        // clearing one.
                        if (songs.get(position).isDownloaded()) {
                            // Playback of the previous song is paused and its pending progress
                            // ticks dropped before the new files are fetched.
                            if (LyricsActivity.mediaPlayer.isPlaying()) {
                                LyricsActivity.mediaPlayer.pause();
                                LyricsActivity.handler.removeCallbacksAndMessages(null);
                            }
                            if (!songs.get(position).isDownloaded()) {
                                return;
                            } else {
                                // Rebinding first shows the new row's seek bar and points the
                                // seekBar field at it, which the song download's completion
                                // callback then uses.
                                notifyDataSetChanged();
                                LyricsActivity.progressDialog.setMessage("Fetching...");
                                LyricsActivity.progressDialog.show();
                                // Both downloads run at once; the one that completes second sets
                                // LyricsActivity.lyricSelected to true.
                                downloadSong(position, holder.musicIcon);
                                downloadLyrics(position);
                            }
                        } else {
                            // Deselecting stops and resets the player and drops every queued
                            // progress tick.
                            LyricsActivity.mediaPlayer.stop();
                            LyricsActivity.mediaPlayer.reset();
                            LyricsActivity.handler.removeCallbacksAndMessages(null);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        /**
         * The seek bar row starts hidden; onBindViewHolder shows it only for the selected song.
         */
        class SongViewHolder extends RecyclerView.ViewHolder {
            private ImageView musicIcon, selectedIcon;
            private TextView songNameView, startTimeView, endTimeView;
            private LinearLayout itemLayout, seekBarLayout;
            private SeekBar playSeekBar;

            SongViewHolder(@NonNull View itemView) {
                super(itemView);
                selectedIcon = itemView.findViewById(R.id.ivSelected);
                startTimeView = itemView.findViewById(R.id.tvStartTime);
                endTimeView = itemView.findViewById(R.id.tvEndTime);
                playSeekBar = itemView.findViewById(R.id.seekBarPlay);
                musicIcon = itemView.findViewById(R.id.ivMusic);
                songNameView = itemView.findViewById(R.id.tvSongName);
                seekBarLayout = itemView.findViewById(R.id.llSeekbar);
                itemLayout = itemView.findViewById(R.id.llView);
                seekBarLayout.setVisibility(View.GONE);
            }
        }


        /**
         * Reads the player's position in milliseconds into the seek bar and start label, then
         * schedules itself again after 500 ms on the shared handler.
         */
        public void updateProgress() {
            seekBar.setProgress(LyricsActivity.mediaPlayer.getCurrentPosition());
            currentTimeView.setText(formatTime(LyricsActivity.mediaPlayer.getCurrentPosition()));
            LyricsActivity.handler.postDelayed(progressUpdater, 500);
        }

        /**
         * Example: 3,725,000 ms gives 1 hour, remainder 125,000, 2 minutes and 5 seconds, so
         * "1:2:05"; 65,000 ms gives "1:05". Only seconds get zero-padded, and hours are left out
         * when they are zero.
         */
        private String formatTime(final long time) {
            int hours = (int) (time / (1000 * 60 * 60));
            int minutes = (int) ((time % (1000 * 60 * 60) / (1000 * 60)));
            int seconds = (int) (((time % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
            return (hours > 0 ? hours + ":" : "") + minutes + ":" + ((seconds < 10) ? "0" + seconds : "" + seconds);
        }
    }

    /**
     * Saves the audio as <external storage>/<app_name>/<temp_folder>/mysong.mp3. The name is
     * fixed, so each download replaces the previous song file.
     */
    public void downloadSong(int position, ImageView musicIcon) {
        String parentPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        String filePath = parentPath + "/" + getString(R.string.temp_folder) + "/" + "mysong.mp3";
        File customDir = new File(parentPath + "/" + getString(R.string.temp_folder));
        // File.mkdir creates only the last directory level and returns false if it already exists;
        // its result is ignored.
        customDir.mkdir();

        ANRequest downloadRequest = AndroidNetworking.download(songs.get(position).getSongUrl(), customDir.getPath(), "mysong.mp3").build();
        downloadRequest.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Progress is only logged; the UI shows the "Fetching..." dialog until completion
                // or error.
                Log.e("#DEBUG", "   onDownloadProgress:  Song:  " + bytesDownloaded);
            }
        });
        downloadRequest.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                LyricsActivity.audioPath = filePath;
                songArrived = true;
                // lyricSelected becomes true here only if the lyrics file has already arrived;
                // otherwise downloadLyrics sets it when it finishes.
                LyricsActivity.lyricSelected = lyricsArrived;
                LyricsActivity.progressDialog.dismiss();
                // After playLyricAudio gets the icon, playback is toggled: a playing player is
                // paused, otherwise it is started and the list rebound.
                LyricsActivity.playLyricAudio(musicIcon);
                // seekBar is the field last assigned while binding the selected row.
                seekBar.setMax(LyricsActivity.mediaPlayer.getDuration());
                if (LyricsActivity.mediaPlayer.isPlaying()) {
                    LyricsActivity.mediaPlayer.pause();
                    musicIcon.setImageResource(R.drawable.ic_music_play);
                } else {
                    LyricsActivity.mediaPlayer.start();
                    musicIcon.setImageResource(R.drawable.ic_music_pause);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ANError error) {
                LyricsActivity.progressDialog.dismiss();
                // Deselecting the row and rebinding hides its seek bar. songArrived stays false,
                // so lyricSelected cannot become true for this selection.
                songs.get(position).setDownloaded(false);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "Error downloading song!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the lyrics to the same temp folder under the fixed name mytxt.txt, replacing the
     * previous lyrics file. This method never dismisses the progress dialog; only the song
     * download's callbacks do.
     */
    public void downloadLyrics(int position) {
        String parentPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        String filePath = parentPath + "/" + getString(R.string.temp_folder) + "/" + "mytxt.txt";
        File customDir = new File(parentPath + "/" + getString(R.string.temp_folder));
        customDir.mkdir();
        ANRequest downloadRequest = AndroidNetworking.download(songs.get(position).getLyricsUrl(), customDir.getPath(), "mytxt.txt").build();
        downloadRequest.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                Log.e("#DEBUG", "   onDownloadProgress:  Lyrics:  " + bytesDownloaded);
            }
        });

        downloadRequest.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                LyricsActivity.lyricsPath = filePath;
                lyricsArrived = true;
                // lyricSelected becomes true here only if the song file has already arrived.
                LyricsActivity.lyricSelected = songArrived;
            }

            @Override
            public void onError(ANError error) {
                // A lyrics error is only logged: the row stays selected and lyricSelected stays
                // false.
                Log.e("#DEBUG", "   Download:  Lyrics: Error: " + error.getMessage());
            }
        });
    }
}
