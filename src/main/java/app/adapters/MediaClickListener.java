/*
 * Handles a tap on a media card, with the action chosen by the owning adapter's source string. For
 * "search" it starts the adapter's content check unless one is already shown as running. For
 * "requests" it first asks through a dialog whose buttons are ConfirmRequestClickListener and
 * CancelClickListener. For "my_requests" it reads the video's runtime field as a request status,
 * and any other source ignores the tap.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.MainActivity;

import app.api.model.VideoModel;
import app.ui.ToastHelper;

class MediaClickListener implements View.OnClickListener {
    final MediaListAdapter adapter;
    final VideoModel video;

    MediaClickListener(MediaListAdapter mediaListAdapter, VideoModel videoModel) {
        this.adapter = mediaListAdapter;
        this.video = videoModel;
    }

    public void onClick(View view) {
        if (this.adapter.source.equalsIgnoreCase("search")) {
            // The visible progress bar marks a check already running, so repeated taps start no
            // duplicate calls; the context must be a MainActivity.
            if (((MainActivity) this.adapter.context).progressBar.getVisibility() != View.VISIBLE) {
                this.adapter.checkContent(this.video);
            }
        } else if (this.adapter.source.equalsIgnoreCase("requests")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.context).setMessage("Deseja fazer a solicitação para adicionar este conteúdo também?").setPositiveButton("Sim", new ConfirmRequestClickListener(this)).setNegativeButton("Não", new CancelClickListener(this));
            builder.create().show();
        } else if (this.adapter.source.equalsIgnoreCase("my_requests")) {
            // Here runtime holds the request state. "2" opens DetailsActivity, with vType
            // "tvseries" for tvSeries "1" and "movie" otherwise. "1" shows a wait notice, and
            // anything else, such as "0", shows the not-accepted error.
            if (this.video.getRuntime().equalsIgnoreCase("2")) {
                Intent intent = new Intent(this.adapter.context, DetailsActivity.class);
                intent.putExtra("id", this.video.getVideosId());
                intent.putExtra("vType", this.video.getTvSeries().equals("1") ? "tvseries" : "movie");
                this.adapter.context.startActivity(intent);
            } else if (this.video.getRuntime().equalsIgnoreCase("1")) {
                new ToastHelper(this.adapter.context).showInfo("Ainda estamos adicionando o seu pedido, por favor aguarde...");
            } else {
                new ToastHelper(this.adapter.context).showError("Seu pedido não foi aceito pela nossa equipe, tente falar com o suporte para verificar o motivo");
            }
        }
    }
}
