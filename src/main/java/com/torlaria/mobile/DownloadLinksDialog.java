/*
 * Fetches the download links of a title or of one series episode and shows them in a dialog.
 * show() builds a JSON request with the profile's token, encrypts it with AppConfig.ivKey, and
 * sends it through EpisodeApi or VideoApi. The reply is decrypted and parsed into a LinksResponse.
 * Each failure step ends in a toast. Only a non-empty link list reaches the dialog, whose
 * RecyclerView is driven by DownloadAdapter.
 */
package com.torlaria.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

import api.service.EpisodeApi;
import api.service.VideoApi;
import app.adapters.DownloadAdapter;
import app.api.model.ApiResponse;
import app.api.model.LinksResponse;
import app.database.DatabaseHelper;
import app.model.EpisodeItem;
import app.ui.ApiResult;
import app.ui.ToastHelper;
import media.VideoItem;
import network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The download button of the details screen: asks for the download links of the title
 * (video_download) or, for a series, of the chosen episode (episode_download), and lists them in a
 * dialog through DownloadAdapter, which downloads the one tapped.
 */
final class DownloadLinksDialog {

    private DownloadLinksDialog() {
    }

    static void show(Activity activity, String vType, String id, EpisodeItem episode) {
        // The type test ignores case, so "TvSeries" counts as a series; any other value, including
        // null, takes the movie path with no episode fields.
        boolean series = "tvseries".equalsIgnoreCase(vType);
        if (series && episode == null) {
            new ToastHelper(activity).showInfoToast("Escolha um episódio para baixar");
            return;
        }
        DatabaseHelper db = new DatabaseHelper(activity);
        String payload;
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            // The profile's token is preferred and the signed-in user's token is the fallback.
            // With a profile token "p1" and a user token "u1", "p1" is sent; with a null profile
            // token, "u1" is sent.
            obj.put("token", db.getProfile().getToken() != null ? db.getProfile().getToken() : db.getUser().getToken());
            if (series) {
                obj.put("season_id", episode.getSeasonId());
                obj.put("episode_id", episode.getId());
            }
            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, obj.toString());
            // An encryption error ends here quietly, with no toast and no request sent.
            if (encrypted.isError()) {
                return;
            }
            payload = encrypted.getData();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The series flag picks both the service and the fields already put in the payload, so an
        // episode request always carries season_id and episode_id.
        Call<ApiResponse> call = series
                ? ApiClient.getClient(activity).create(EpisodeApi.class).downloadEpisode(AppConfig.apiKey, payload)
                : ApiClient.getClient(activity).create(VideoApi.class).downloadVideo(AppConfig.apiKey, payload);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // No dialog is built for an activity that is finishing, since showing a window on
                // it would throw.
                if (activity.isFinishing()) {
                    return;
                }
                // The outer reply must be HTTP 200, have a body and report status "success" (any
                // case) before its data is decrypted.
                if (response.code() != 200 || response.body() == null || !"success".equalsIgnoreCase(response.body().getStatus())) {
                    new ToastHelper(activity).showErrorToast("Não foi possível carregar os downloads");
                    return;
                }
                ApiResult result = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                // A failed decryption leaves links null, which leads to the generic error toast
                // below rather than a parse attempt.
                LinksResponse links = result.isError() ? null : new Gson().fromJson(result.getData(), LinksResponse.class);
                if (links == null || !"success".equalsIgnoreCase(links.getStatus())) {
                    // The server's own message is shown when the decrypted reply parsed but did
                    // not report success.
                    new ToastHelper(activity).showErrorToast(links != null ? links.getMessage() : "Não foi possível carregar os downloads");
                    return;
                }
                if (links.getListLinks() == null || links.getListLinks().isEmpty()) {
                    new ToastHelper(activity).showInfoToast("Nenhum download disponível");
                    return;
                }
                View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_download_links, null);
                AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
                dialog.getWindow().setBackgroundDrawableResource(R.color.rounded_dialog_3);
                RecyclerView list = layout.findViewById(R.id.download_links_list);
                list.setLayoutManager(new LinearLayoutManager(activity));
                // Movies pass empty strings for season name and episode number. The adapter also
                // gets the dialog and vType along with the links.
                list.setAdapter(new DownloadAdapter(activity, (List<VideoItem>) links.getListLinks(), dialog, vType,
                        series ? episode.getSeasonName() : "", series ? episode.getNumber() : ""));
                dialog.show();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                new ToastHelper(activity).showErrorToast("Não foi possível carregar os downloads");
            }
        });
    }
}
