/*
 * Shows the available sources for one video in a list placed inside an existing dialog, and turns
 * a tap on a source into a dialog of download options. A row tap opens that second dialog and
 * closes the hosting one. Its cards start a direct download through Aria, pass the video and
 * subtitle URLs to SubtitleDialogHelper, or send the URL to an external download app. For a
 * premium item, the direct download and subtitle cards require the premium plan before they do
 * anything. Every path parses headers from one '|'-separated string, and file names pass through
 * sanitizeFileName.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.HttpOption;
import com.torlaria.mobile.PurchasePlanActivity;
import com.torlaria.mobile.R;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.AccountHelper;
import app.ui.M3u8OptionBuilder;
import app.ui.StoragePaths;
import app.ui.SubtitleDialogHelper;
import app.ui.ToastHelper;
import models.Subtitle;
import media.VideoItem;

public class DownloadAdapter extends RecyclerView.Adapter {
    private List<VideoItem> items;
    private final Context context;
    /**
     * The dialog that hosts this list; a row tap dismisses it. Inside showDownloadDialog a local
     * variable of the same name hides this field.
     */
    private AlertDialog dialog;
    /**
     * Used only when type is "tvseries". bindItem strips these to digits and writes the result
     * back.
     */
    private String season;
    private String episode;
    private String type;
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView iconView;
        public TextView titleText;
        public TextView subtitleText;
        public TextView detailText;

        public DownloadViewHolder(View view) {
            super(view);
            root = view;
            titleText = view.findViewById(R.id.title_store);
            subtitleText = view.findViewById(R.id.subtitle_store);
            detailText = view.findViewById(R.id.plan_type);
            iconView = view.findViewById(R.id.crown);
        }
    }

    public DownloadAdapter(Context context, List<VideoItem> items, AlertDialog dialog, String type, String season, String episode) {
        this.context = context;
        this.items = items;
        this.dialog = dialog;
        this.type = type;
        this.season = season;
        this.episode = episode;
    }

    @Override
    public DownloadAdapter.DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_store_layout, parent, false);
        return new DownloadViewHolder(view);
    }

    /**
     * Each card's listener captures item and contentName. For series, contentName already includes
     * season and episode.
     */
    private void showDownloadDialog(VideoItem item, String contentName) {
        AlertDialog.Builder dialogs = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        View dialogLayout = inflater.inflate(R.layout.dialog_download, null);
        dialogs.setView(dialogLayout);
        final AlertDialog dialog = dialogs.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.rounded_dialog_3);

        ImageView closeDialog = dialogLayout.findViewById(R.id.close_dialog);
        CardView startDownload = dialogLayout.findViewById(R.id.download_btn);
        CardView downloadSubtitle = dialogLayout.findViewById(R.id.download_subtitle);
        CardView externalPlayer = dialogLayout.findViewById(R.id.open_on_web_video_player);

        // A source marked "external" (in any case) loses the direct download card; the subtitle
        // and external-app cards stay.
        if (item.getSource().equalsIgnoreCase("external")) {
            startDownload.setVisibility(View.GONE);
        }

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        startDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A premium item ("1") tapped by a user whose plan name isn't "premium" opens the
                // purchase screen instead, and the dialog stays open.
                if (item.getPremium().equalsIgnoreCase("1") && !AccountHelper.getPlanName(context).equalsIgnoreCase("premium")) {
                    context.startActivity(new Intent(context, PurchasePlanActivity.class));
                    return;
                }

                // An mp4 is saved as the download path, a slash, the sanitized name and ".mp4".
                // The branch with headers differs from the one without only by the HttpOption that
                // carries them.
                if (item.getFormat().equalsIgnoreCase("mp4")) {
                    if (!item.getHeaders().isEmpty()) {
                        // Headers come as key=value pairs joined by '|'. For example,
                        // "Referer=a|User-Agent=b" gives two entries. Keys and values are trimmed,
                        // and a repeated key keeps its last value. A value keeps any later '=' (as
                        // in a cookie), and a part without '=' is left out.
                        String[] parts = item.getHeaders().split("\\|");

                        // Criar um HashMap para armazenar as chaves e valores
                        Map<String, String> headers = new HashMap<>();

                        // Preencher o HashMap com os dados
                        for (String part : parts) {
                            String[] keyValue = part.split("=", 2);
                            if (keyValue.length == 2) {
                                headers.put(keyValue[0].trim(), keyValue[1].trim());
                            }
                        }

                        //download the video
                        Aria.download(context)
                                .load(item.getUrl())
                                .option(new HttpOption().addHeaders(headers))
                                .setFilePath(StoragePaths.getDownloadPath() + "/" + sanitizeFileName(contentName) + ".mp4")
                                .ignoreFilePathOccupy()
                                .ignoreCheckPermissions()
                                .create();
                    } else {
                        Aria.download(context)
                                .load(item.getUrl())
                                .setFilePath(StoragePaths.getDownloadPath() + "/" + sanitizeFileName(contentName) + ".mp4")
                                .ignoreFilePathOccupy()
                                .ignoreCheckPermissions()
                                .create();
                    }

                    // The dialog closes only after a download task is created, so an unsupported
                    // format leaves it open with an error toast.
                    dialog.dismiss();

                    new ToastHelper(context).showSuccess("Download Iniciado...");
                } else if (item.getFormat().equalsIgnoreCase("hls") || item.getFormat().equalsIgnoreCase("m3u8")) {
                    if (!item.getHeaders().isEmpty()) {
                        // These headers are parsed the same way as the mp4 headers above.
                        String[] parts = item.getHeaders().split("\\|");

                        // Criar um HashMap para armazenar as chaves e valores
                        Map<String, String> headers = new HashMap<>();

                        // Preencher o HashMap com os dados
                        for (String part : parts) {
                            String[] keyValue = part.split("=", 2);
                            if (keyValue.length == 2) {
                                headers.put(keyValue[0].trim(), keyValue[1].trim());
                            }
                        }

                        Aria.download(context)
                                .load(item.getUrl())
                                .option(new HttpOption().addHeaders(headers))
                                .setFilePath(StoragePaths.getDownloadPath() + "/" + sanitizeFileName(contentName) + ".ts")
                                .ignoreFilePathOccupy()
                                .m3u8VodOption(new M3u8OptionBuilder().build())
                                .ignoreCheckPermissions()
                                .create();
                    } else {
                        Aria.download(context)
                                .load(item.getUrl())
                                .setFilePath(StoragePaths.getDownloadPath() + "/" + sanitizeFileName(contentName) + ".ts")
                                .ignoreFilePathOccupy()
                                .m3u8VodOption(new M3u8OptionBuilder().build())
                                .ignoreCheckPermissions()
                                .create();
                    }
                    dialog.dismiss();

                    new ToastHelper(context).showSuccess("Download Iniciado...");
                } else {
                    new ToastHelper(context).showError("Não há suporte para este formato de video");
                }
            }
        });
        downloadSubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getPremium().equalsIgnoreCase("1") && !AccountHelper.getPlanName(context).equalsIgnoreCase("premium")) {
                    context.startActivity(new Intent(context, PurchasePlanActivity.class));
                    return;
                }

                // A null or empty header string takes the plain call; otherwise headers are parsed
                // as for the direct download and passed along.
                if (item.getHeaders() == null || item.getHeaders().isEmpty()) {
                    try {
                        // Maps each URL to a file name: the video URL to the sanitized name, and
                        // each subtitle URL to that name plus " Legenda em " and its language.
                        // Both branches build the same map. Two subtitles with the same URL keep
                        // the last name.
                        Map<String, String> map = new HashMap<>();
                        map.put(item.getUrl(), sanitizeFileName(contentName));

                        if (item.getSubtitles() != null && !item.getSubtitles().isEmpty()) {
                            for (Subtitle subtitle : (List<Subtitle>) item.getSubtitles()) {
                                map.put(subtitle.getUrl(), sanitizeFileName(contentName) + " Legenda em " + subtitle.getLanguage());
                            }
                        }

                        // context is cast to Activity. If it is not one, the cast throws, the
                        // catch logs it, and the dialog stays open.
                        SubtitleDialogHelper.download((Activity) context, map, true, true);

                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String[] parts = item.getHeaders().split("\\|");

                    // Criar um HashMap para armazenar as chaves e valores
                    Map<String, String> headers = new HashMap<>();

                    // Preencher o HashMap com os dados
                    for (String part : parts) {
                        String[] keyValue = part.split("=", 2);
                        if (keyValue.length == 2) {
                            headers.put(keyValue[0].trim(), keyValue[1].trim());
                        }
                    }

                    Map<String, String> map = new HashMap<>();
                    map.put(item.getUrl(), sanitizeFileName(contentName));

                    if (item.getSubtitles() != null && !item.getSubtitles().isEmpty()) {
                        for (Subtitle subtitle : (List<Subtitle>) item.getSubtitles()) {
                            map.put(subtitle.getUrl(), sanitizeFileName(contentName) + " Legenda em " + subtitle.getLanguage());
                        }
                    }

                    try {
                        SubtitleDialogHelper.downloadWithHeaders((Activity) context, map, headers, true, true);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }
        });
        externalPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting this package on the intent means no chooser appears and only that app
                // can handle it.
                String packageName = "com.dv.adm"; //ADM package

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(item.getUrl()), "video/*");
                //Open only in ADM
                i.setPackage(packageName);

                i.putExtra("title", contentName);
                Bundle bundle = new Bundle();
                // The parsed headers are copied into one Bundle attached under two keys, the media
                // HTTP-headers extra and a plain "headers" extra, so a receiver that reads either
                // one finds them.
                if (item.getHeaders() != null && !item.getHeaders().isEmpty()) {
                    String[] parts = item.getHeaders().split("\\|");

                    // Criar um HashMap para armazenar as chaves e valores
                    Map<String, String> headers = new HashMap<>();

                    // Preencher o HashMap com os dados
                    for (String part : parts) {
                        String[] keyValue = part.split("=", 2);
                        if (keyValue.length == 2) {
                            headers.put(keyValue[0].trim(), keyValue[1].trim());
                        }
                    }
                    // Pass the parsed headers to the player
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        bundle.putString(header.getKey(), header.getValue());
                    }
                    i.putExtra("android.media.intent.extra.HTTP_HEADERS", bundle);

                    i.putExtra("headers", bundle);
                }
                i.putExtra("secure_uri", true);
                // start player (ADM)
                try {
                    // The dialog closes only if the app launched. If the app isn't installed, its
                    // store page opens through the market scheme, with the web store URL as a
                    // fallback when nothing handles that scheme.
                    context.startActivity(i);
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    // If ADM is not installed, open its store page
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            }
        });
        // Cancelling by back press or an outside tap also calls dismiss.
        dialog.setOnCancelListener(dialogInterface -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Turns a title into a file name made only of ASCII letters, digits, '-', '_' and '.'. NFD
     * splits accented letters into a base letter and a combining mark. The non-ASCII filter then
     * drops the marks, and any other non-ASCII character, without leaving an underscore. Every
     * remaining character outside the allowed set becomes '_'. For example, "Ação: Parte 1"
     * becomes "Acao__Parte_1".
     */
    public static String sanitizeFileName(String fileName) {
        // Normalize the string to decompose accented characters into base characters and diacritical marks
        String normalized = Normalizer.normalize(fileName, Normalizer.Form.NFD);

        // Remove diacritical marks (accents)
        String withoutDiacritics = normalized.replaceAll("[^\\p{ASCII}]", "");

        // Replace invalid filename characters with an underscore
        StringBuilder sanitized = new StringBuilder();
        for (int i = 0; i < withoutDiacritics.length(); i++) {
            char c = withoutDiacritics.charAt(i);
            if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.".indexOf(c) != -1) {
                sanitized.append(c);
            } else {
                sanitized.append("_");
            }
        }

        return sanitized.toString();
    }

    /**
     * For "tvseries", the name becomes the title plus season "x" episode, using digits only. For
     * example, season "Temporada 2" and episode "Episódio 05" give "Show 2x05". The stripped
     * values are stored back, so later binds produce the same digits. Other types use the title
     * alone.
     */
    public void bindItem(DownloadAdapter.DownloadViewHolder holder, int position) {
        VideoItem item = items.get(position);
        String contentName = item.getTitle();
        if (type.equalsIgnoreCase("tvseries")) {
            season = season.replaceAll("\\D+","");
            episode = episode.replaceAll("\\D+","");
            contentName = item.getTitle() + " " + season + "x" + episode;
        }

        holder.titleText.setText(contentName);
        holder.subtitleText.setText(item.getSource());
        holder.detailText.setText(item.getFormat());

        // The crown icon is set in both directions because a recycled row would otherwise keep its
        // previous visibility.
        if (item.getPremium().equalsIgnoreCase("1")) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        // A final copy is needed so the anonymous listener can capture the name.
        String finalContentName = contentName;
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownloadDialog(item, finalContentName);
                // Closes the hosting dialog held in the field after the new download dialog is
                // shown.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DownloadAdapter.DownloadViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
