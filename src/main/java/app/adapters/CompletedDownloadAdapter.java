/*
 * Reads the completed downloads from Aria on construction and again after each delete, reversing
 * every fetched list before binding. Each row shows the file's name, size and completion time, and
 * its listeners close over the DownloadEntity bound to it. A tap checks the file on disk and hands
 * it to a video viewer. A long press asks for confirmation, then cancels the task in Aria, deletes
 * the file and its record, and reloads.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.torlaria.mobile.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ui.ToastHelper;

/**
 * Lists Aria's completed downloads in the reverse of the order Aria returns them. Tapping a row
 * opens its video, and long pressing it offers deletion.
 */
public class CompletedDownloadAdapter extends RecyclerView.Adapter<CompletedDownloadAdapter.DownloadViewHolder> {

    /**
     * Reassigned on each fetch from Aria and reversed in place; row positions index into it.
     */
    private List<DownloadEntity> completedTasks;
    private final Context context;

    public CompletedDownloadAdapter(Context context){
        this.context = context;

        // Aria.download(context) is queried with the adapter's context for every task operation in
        // this class.
        this.completedTasks = Aria.download(context).getAllCompleteTask();

        // A null result from Aria becomes an empty list, so getItemCount never sees null.
        if(this.completedTasks == null)
            this.completedTasks = new ArrayList<>();

        // Rows are reversed; the click handlers act on the task bound to their row.
        Collections.reverse(this.completedTasks);

    }

    /**
     * The timestamp is in epoch milliseconds and uses the default time zone. HH is the 24-hour
     * clock.
     */
    public static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between binds.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
        return format.format(date);
    }

    /**
     * Uses binary units: 512 gives "512b", 1536 gives "1.50KB" and 5242880 gives "5.00MB". The
     * constant 1024*1024*1024 is 1073741824, which still fits in an int. String.format uses the
     * default locale, so the separator may be a comma, as in "1,50KB".
     */
    public String formatSize(long size){
        // Thresholds are checked largest first, so 1073741824 bytes gives "1.00GB" rather than
        // "1024.00MB".
        if(size >= 1024*1024*1024){
            return String.format("%.2f", size*1.0/(1024*1024*1024))+"GB";
        } else if(size >= 1024*1024){
            return String.format("%.2f", size*1.0/(1024*1024))+"MB";
        } else if(size >= 1024){
            return String.format("%.2f", size*1.0/1024)+"KB";
        } else {
            return size+"b";
        }
    }

    /**
     * Public binding entry called by onBindViewHolder; it sets the row's text and installs fresh
     * listeners each time.
     */
    public void bindDownload(DownloadViewHolder holder, int position) {
        // The local is effectively final, which lets the anonymous listeners below capture it.
        DownloadEntity task = this.completedTasks.get(position);

        holder.fileNameText.setText(task.getFileName());
        holder.fileSizeText.setText(formatSize(task.getFileSize()));
        holder.completeTimeText.setText(formatDate(task.getCompleteTime()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task bound to this row is opened, even if Aria's list has changed since
                // the last reload.
                try {
                    if(task == null) return;

                    String path = task.getFilePath();

                    File file = new File(path);

                    // When the file is missing, the task is cancelled in Aria and a notice is
                    // shown. The row stays until the list is reloaded.
                    if(!file.exists()){
                        Aria.download(context).load(task.getId()).cancel(true);

                        new ToastHelper(context)
                                .showInfoToast(
                                        "O Arquivo não foi encontrado e foi removido da lista"
                                );
                        return;
                    }

                    Intent intent;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        // ✅ Aqui está a mágica → gera URI segura
                        Uri videoUri = FileProvider.getUriForFile(
                                context,
                                "com.torlaria.mobile.provider",
                                file
                        );

                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(videoUri, "video/*");
                        // setFlags replaces all flags, so only the read grant is set on this
                        // intent.
                        intent.setFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        );

                    } else {

                        // ✅ Android 6 e anteriores
                        Uri videoUri = Uri.fromFile(file);

                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(videoUri, "video/*");
                        // This branch sets NEW_TASK, whereas the branch above sets only the read
                        // grant, so on newer versions the context is expected to be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    // No chooser is built; the system picks a video app or asks the user, and any
                    // failure lands in the catch.
                    context.startActivity(intent);

                } catch (Exception e){
                    // Failures are only printed as a stack trace; the user gets no message from
                    // this handler.
                    e.printStackTrace();
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The message names the task bound to this row, and that task is the one deleted
                // when confirmed.
                new MaterialAlertDialogBuilder(context)
                        .setMessage("Deseja Apagar o arquivo: "+task.getFileName()+"?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Order: cancel in Aria, remove the file, delete the record,
                                    // reload. When the file is already gone, the handler returns
                                    // after the cancel without calling deleteData or reloading.
                                    Aria.download(context).load(task.getId()).cancel(true);

                                    String path = task.getFilePath();

                                    File file = new File(path);

                                    if(!file.exists()){
                                        return;
                                    }

                                    // A failed delete only shows a toast; the Aria record is still
                                    // deleted and the list reloaded.
                                    if(!file.delete()){
                                        Toast.makeText(context, "Arquivo não deletado", Toast.LENGTH_LONG).show();
                                    }

                                    task.deleteData();

                                    // Refetching rebuilds the list from Aria rather than removing
                                    // one index, so every position is recomputed.
                                    reloadTasks();

                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog; nothing is deleted.
                                dialog.cancel();
                            }
                        }).create().show();
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });

    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download, parent, false);
        return new DownloadViewHolder(view);
    }

    /**
     * Applies the same null handling and reversal as the constructor, then rebinds every row.
     */
    public void reloadTasks() {
        this.completedTasks = Aria.download(context).getAllCompleteTask();

        if(this.completedTasks == null)
            this.completedTasks = new ArrayList<>();

        Collections.reverse(this.completedTasks);

        // The whole list is rebound because positions shift after a delete and no per-item change
        // is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.completedTasks.size();
    }

    /**
     * Ids follow position, not download identity.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
        // Delegates so that the binding logic stays in the public bindDownload.
        bindDownload(holder, position);
    }

    /**
     * Inner class, one instance per inflated item_download row; all of its views are found once
     * here.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameText, fileSizeText, completeTimeText;
        ImageView thumbnail;

        RelativeLayout container;
        public DownloadViewHolder(View view) {
            super(view);
            fileNameText = view.findViewById(R.id.tvFileName);
            fileSizeText = view.findViewById(R.id.tvSize);
            thumbnail = view.findViewById(R.id.ivThumbnail);
            completeTimeText = view.findViewById(R.id.tvDate);
            container = view.findViewById(R.id.container);
        }

    }
}
