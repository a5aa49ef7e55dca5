/*
 * Keeps a snapshot of Aria's incomplete download tasks and renders each as a row with name,
 * truncated progress, state label, speed and percent, all taken from the DownloadEntity. The
 * snapshot is refreshed in two ways: reloadTasks queries Aria again and rebinds everything, and
 * onTaskUpdated, given one changed entity, either replaces the list or patches one row. Row taps
 * and long presses act on the task through Aria and then reload. The constructor loads the list
 * first, so entities is non-null for the adapter's whole life.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.util.FileUtil;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.torlaria.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every Aria download that is not complete. A tap pauses or resumes the task, and a long
 * press asks before cancelling it and deleting its file and record.
 */
public class RunningDownloadAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Raw list of DownloadEntity. It may be the very list Aria returned, so the row removal in
     * onTaskUpdated edits that list.
     */
    private List entities;


    /**
     * Loads the tasks at once so getItemCount has a list before the first layout pass.
     */
    public RunningDownloadAdapter(Context context){
        this.context = context;
        reloadTasks();
    }

    /**
     * Example: 512 of 2048 gives "25.00%". When both are 0 the NaN is shown as "0.00%".
     * String.format uses the default locale, so the separator may be a comma.
     */
    private String formatPercent(long current, long size){
        // Multiplying by 1.0 makes the division floating point. With long division any partial
        // download, such as 512 of 2048, would give 0.
        double p = current*1.0/size*100;
        // The float cast serves only the NaN check; the double value is what gets formatted.
        String percent = String.format("%.2f", Float.isNaN((float)p) ? 0 : p);
        return percent+"%";
    }

    /**
     * Scales by powers of 1024, for example 1,572,864 gives "1.50MB/S". Anything under 1024,
     * including 0, is shown as "0KB/S".
     */
    private String formatSpeed(long downloadSpeed){
        String speed = "0";
        // 1024*1024*1024 is 1,073,741,824, which still fits in an int, so these constants do not
        // overflow before they are compared with the long speed.
        if (downloadSpeed >= 1024*1024*1024){
            speed = String.format("%.2f", downloadSpeed*1.0/(1024*1024*1024));
            return speed+"GB/S";
        }else if (downloadSpeed >= 1024*1024){
            speed = String.format("%.2f", downloadSpeed*1.0/(1024*1024));
            return speed+"MB/S";
        }else if (downloadSpeed >= 1024){
            speed = String.format("%.2f", downloadSpeed*1.0/1024);
            return speed+"KB/S";
        }
        return speed+"KB/S";
    }

    // Maps the Aria task state code to a label
    private String stateToString(int state){
        // Codes not listed here get an empty label.
        switch (state) {
            case IEntity.STATE_FAIL:
                return "Download falhou";
            case IEntity.STATE_STOP:
                return "Download Pausado";
            case IEntity.STATE_WAIT:
                return "Aguardando download";
            case IEntity.STATE_RUNNING:
                return "Baixando...";
            case IEntity.STATE_COMPLETE:
                return "Transferência concluída";
        }
        return "";

    }


    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_download, viewGroup, false);
        return new DownloadViewHolder(view);
    }

    public void bindItem(DownloadViewHolder holder, int position) {
        // The list is raw, so every element must be a DownloadEntity.
        DownloadEntity task = (DownloadEntity) entities.get(position);
        holder.nameView.setText(task.getFileName());
        // For example, 512 of 2048 sets the bar to 25.
        holder.progressBar.setProgress(computeProgress(task.getCurrentProgress(), task.getFileSize()));
        // Values come from the entity held in entities, so the row shows the state as of the last
        // reload or patch.
        holder.stateView.setText(stateToString(task.getState()));
        holder.speedView.setText(formatSpeed(task.getSpeed()));
        holder.percentView.setText(formatPercent(task.getCurrentProgress(), task.getFileSize()));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions are only logged. If stop or resume throws, the list is not reloaded.
                try{
                    // A running task is paused, any other one is resumed
                    if (task.getState() == IEntity.STATE_RUNNING){
                        // The state checked belongs to the entity bound to this row, so the shown
                        // label and the action chosen always agree.
                        Aria.download(context).load(task.getId()).stop();
                    }else{
                        Aria.download(context).load(task.getId()).resume();
                    }
                    // Querying again after the call lets the row show the new state without
                    // waiting for an update event.
                    reloadTasks();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The task is cancelled before its file and stored record are deleted, and only
                // then is the list reloaded. An exception at any step skips the steps after it.
                new MaterialAlertDialogBuilder(context)
                        .setMessage("Deseja Cancelar o download de " + task.getFileName() + "?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try{
                                    Aria.download(context).load(task.getId()).cancel(true);
                                    // The file is removed by its path after the cancel call, and
                                    // deleteData then removes the entity's stored record.
                                    FileUtil.deleteFile(task.getFilePath());
                                    task.deleteData();
                                    reloadTasks();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining only closes the dialog and leaves the task as it is.
                        dialog.cancel();
                    }
                }).create().show();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder always creates a DownloadViewHolder.
        bindItem((DownloadViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // entities is never null here: the constructor calls reloadTasks, and every path that
        // reassigns it uses a non-null list.
        return entities.size();
    }

    /**
     * Truncates toward zero, so 999 of 1000 gives 99. With size 0 and nothing downloaded, the NaN
     * casts to 0.
     */
    private int computeProgress(long current, long size){
        // Floating point for the same reason as formatPercent; the bar receives an int percent.
        double percent = current*1.0/size*100;

        return (int) percent;
    }

    /**
     * A null result from Aria becomes an empty list so getItemCount always has a list to count.
     */
    public void reloadTasks(){
        // Every call replaces the whole list and rebinds every row, so patched entities give way
        // to Aria's current copies.
        entities = Aria.download(context).getAllNotCompleteTask();
        if (entities == null){entities = new ArrayList();}
        notifyDataSetChanged();
    }

    /**
     * Null updates are ignored.
     */
    public void onTaskUpdated(DownloadEntity entity){
        if (entity == null){return;}
        // Aria is queried on every update, so the count comparison below reflects tasks added or
        // finished since the last event.
        List<DownloadEntity> newTasks = Aria.download(context).getAllNotCompleteTask();
        // If either list is missing, the adapter is emptied instead of keeping the old rows.
        if (entities == null || newTasks == null){
            entities = new ArrayList();
            notifyDataSetChanged();
            return;
        }
        // A different count means tasks were added or removed, so the fresh list replaces the old
        // one entirely.
        if (newTasks.size() != entities.size()){
            entities = newTasks;
            notifyDataSetChanged();
            return;
        }

        // With the same count, only the row whose id matches is patched: it is replaced, or
        // removed once the task is complete. Other rows keep their earlier data.
        for (int i=0; i < entities.size(); i ++){
            // Matching is by task id, so the incoming entity may be a different object from the
            // one held in the list.
            if (entity.getId() == ((DownloadEntity)entities.get(i)).getId()){
                if (entity.isComplete()){
                    entities.remove(i);
                }else{
                    entities.set(i, entity);
                }
            }
        }
        // The whole list is rebound even when only one row changed or none matched.
        notifyDataSetChanged();
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView nameView;
        public TextView speedView;
        public TextView stateView;
        public TextView percentView;
        public ProgressBar progressBar;

        public DownloadViewHolder(View view) {
            super(view);

            // All ids come from the item_download layout inflated in onCreateViewHolder.
            cardView = view.findViewById(R.id.item_container);
            nameView = view.findViewById(R.id.name_view);
            speedView = view.findViewById(R.id.speed_view);
            stateView = view.findViewById(R.id.state_view);
            percentView = view.findViewById(R.id.percent_view);
            progressBar = view.findViewById(R.id.progress_view);
        }
    }
}
