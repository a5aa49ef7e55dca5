/*
 * Shows live TV channels as RecyclerView rows and starts playback in the fragment tagged "livetv"
 * when a row is clicked or when row 0 is first bound. It also toggles favorites through an
 * encrypted API call. channels is the list on screen. allChannels is a copy taken at construction
 * that the filter searches, and publishResults refills channels from the matches in place.
 * highlightPosition and playingLiveId are read and written by both binds and clicks: the first
 * picks the row drawn in the plan color, the second the stream already running. The favorite
 * icon's click goes through toggleFavorite, whose async callback updates that same icon and the
 * channel's wish-list flag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.R;

import channel.ChannelEntry;
import network.ApiClient;
import app.adult.LiveTvFragment;
import app.api.model.ApiResponse;
import app.api.model.LiveChannel;
import app.api.model.StatusResponse;
import api.service.FavoriteApi;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Declared with the raw holder type, so onBindViewHolder casts every holder to ChannelViewHolder
 * before binding.
 */
public class ChannelAdapter extends RecyclerView.Adapter implements Filterable {

    private final Context context;
    private final int columns = 2;
    private final String profileId;
    private final String userToken;
    /**
     * Starts true and is cleared the first time the attached RecyclerView changes scroll state;
     * nothing in this class sets it back to true.
     */
    private boolean autoLoad;
    /**
     * Set true by publishResults and false again once the last row is bound. While true, binding
     * row 0 does not autoplay.
     */
    private boolean filtering;
    /**
     * Row drawn with the highlight icon and plan color. It starts at 0 so the first row is marked
     * before any click, and only a click moves it.
     */
    private int highlightPosition;
    // live id of the channel that is currently playing
    private int playingLiveId;
    /**
     * Copy of the initial list. The filter always searches this copy, so rows dropped from
     * channels by a query come back when the query is cleared.
     */
    public final List allChannels;
    /**
     * The caller's list itself, assigned without copying: publishResults clears and refills it, so
     * the caller's reference sees the filtered contents too.
     */
    public final List channels;


    /**
     * playingLiveId starts at -1 so the first autoplay of row 0 is not skipped as already playing,
     * as long as no channel's live id is -1.
     */
    public ChannelAdapter(Context context, List channels, String profileId, String userToken) {
        this.autoLoad = true;
        this.filtering = false;
        this.highlightPosition = 0;
        this.playingLiveId = -1;
        this.channels = channels;
        this.allChannels = new ArrayList(channels);
        this.context = context;
        this.profileId = profileId;
        this.userToken = userToken;
    }

    /**
     * Fills one row and wires its click, long-click and favorite handlers. Binding row 0 can also
     * start playback as a side effect.
     */
    public void bindChannel(ChannelViewHolder holder, int position) {
        LiveChannel channel = (LiveChannel) this.channels.get(position);
        if (channel == null) return;
        // Autoplay runs only when row 0 is bound, no filter has been published, and the highlight
        // is still on row 0. The playingLiveId check keeps repeated binds of row 0 from
        // restarting the same stream.
        if (position == 0) if (!this.filtering)
            if (this.highlightPosition == 0) {
                // The fragment is looked up by tag on each bind. If it is not attached, autoplay
                // is skipped but the row is still drawn.
                LiveTvFragment livetv = (LiveTvFragment) ((MainActivity) this.context).getSupportFragmentManager().findFragmentByTag("livetv");
                if (livetv != null) {
                    // A stream URL containing "none" shows the notice dialog and returns before
                    // the row's text, icons and listeners are set, so that row keeps whatever the
                    // recycled holder showed.
                    if (channel.getStreamUrl().contains("none")) {
                        ((MainActivity) this.context).showNoticeDialog();
                        return;
                    }
                    // Integer.parseInt throws NumberFormatException if the live id is not a
                    // decimal integer; the same holds in the click handler.
                    if (this.playingLiveId != Integer.parseInt(channel.getLiveTvId())) {
                        livetv.playStream(channel.getStreamUrl(), channel.getHeaders(), this.context, channel.getLiveTvId(), channel.getStreamLabel(), channel.getStreamFrom(), channel.getTvName());
                        // The server list handed to the fragment puts the channel's own stream
                        // first, then its extra sources in order. One main URL plus two sources
                        // gives three entries.
                        List sources = new ArrayList();
                        ChannelEntry primary = new ChannelEntry();
                        primary.setStreamLabel(channel.getStreamLabel());
                        primary.setStreamUrl(channel.getStreamUrl());
                        primary.setStreamFrom(channel.getStreamFrom());
                        primary.setHeaders(channel.getHeaders());
                        sources.add(primary);
                        sources.addAll(channel.getSources());
                        livetv.loadServers(sources);
                        livetv.scrollView.scrollTo(0, 0);
                        this.playingLiveId = Integer.parseInt(channel.getLiveTvId());
                    }
                }
            }
        // The number is the 1-based position in the current, possibly filtered, list, not a stable
        // channel number: position 4 shows "5 " followed by the name.
        holder.titleText.setText((position + 1) + " " + channel.getTvName());
        // The icon follows the channel's isWishList flag, which toggleFavorite updates when the
        // server replies.
        if (channel.isWishList()) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_bookmark2);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.ic_bookmark1);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveTvFragment livetv = (LiveTvFragment) ((MainActivity) ChannelAdapter.this.context).getSupportFragmentManager().findFragmentByTag("livetv");
                if (livetv != null) {
                    if (channel.getStreamUrl().contains("none")) {
                        ((MainActivity) ChannelAdapter.this.context).showNoticeDialog();
                        return;
                    }
                    // Clicking the channel that is already playing does nothing, and the highlight
                    // does not move; once its player has stopped (onStop, cast), a click restarts it.
                    if (ChannelAdapter.this.playingLiveId != Integer.parseInt(channel.getLiveTvId()) || livetv.player.getPlaybackState() == Player.STATE_IDLE) {
                        livetv.playStream(channel.getStreamUrl(), channel.getHeaders(), ChannelAdapter.this.context, channel.getLiveTvId(), channel.getStreamLabel(), channel.getStreamFrom(), channel.getTvName());
                        List sources = new ArrayList();
                        ChannelEntry primary = new ChannelEntry();
                        primary.setStreamLabel(channel.getStreamLabel());
                        primary.setStreamUrl(channel.getStreamUrl());
                        primary.setStreamFrom(channel.getStreamFrom());
                        primary.setHeaders(channel.getHeaders());
                        sources.add(primary);
                        sources.addAll(channel.getSources());
                        livetv.loadServers(sources);
                        livetv.scrollView.scrollTo(0, 0);
                        // position is the value captured when this row was bound.
                        // notifyDataSetChanged rebinds every row, so the old highlight is cleared
                        // and the new one drawn.
                        ChannelAdapter.this.highlightPosition = position;
                        ChannelAdapter.this.playingLiveId = Integer.parseInt(channel.getLiveTvId());
                        ChannelAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(ChannelAdapter.this.context, channel.getTvName(), Toast.LENGTH_LONG).show();
                return true;
            }
        });
        // The reply from toggleFavorite sets this icon and the channel's flag directly, without
        // notifying the adapter.
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite(channel.getLiveTvId(), holder.favoriteIcon, channel);
            }
        });
        // Binding the last row ends the filtering window, so after a filtered refresh has been
        // drawn to its end, a later bind of row 0 can autoplay again. If the last row is never
        // bound, filtering stays true.
        if (position == this.channels.size() - 1) {
            this.filtering = false;
        }
        // Every bind sets both branches explicitly, because recycled holders may carry the
        // previous row's highlight state.
        if (this.highlightPosition == position) {
            holder.highlightIcon.setVisibility(View.VISIBLE);
            holder.highlightIcon.setColorFilter(AppUtils.getPlanColor(this.context));
            holder.titleText.setTextColor(AppUtils.getPlanColor(this.context));
        } else {
            holder.highlightIcon.setVisibility(View.GONE);
            holder.highlightIcon.setColorFilter(this.context.getResources().getColor(R.color.white));
            holder.titleText.setTextColor(this.context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Any scroll state change, including the first drag, clears autoLoad.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                ChannelAdapter.this.autoLoad = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannel((ChannelViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.channels.size();
    }

    /**
     * Ids are plain positions, so the same channel gets a different id after a filter changes the
     * list.
     */
    public long getItemId(int position) {
        return position;
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView favoriteIcon;
        ImageView highlightIcon;
        View rootView;
        TextView titleText;

        public ChannelViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.highlightIcon = view.findViewById(R.id.highlight_icon);
            this.titleText = view.findViewById(R.id.title_text);
            this.favoriteIcon = view.findViewById(R.id.favorite_icon);
        }
    }

    /**
     * performFiltering runs on the Filter's worker thread and only reads allChannels.
     * publishResults runs on the main thread and is the one place in this class that changes
     * channels.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List filteredList = new ArrayList();
            // A null or empty query restores the full snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(ChannelAdapter.this.allChannels);
            } else {
                // Matching is a case-insensitive substring test on the channel name, with the
                // query trimmed first, so " news " matches "World News".
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (LiveChannel item : (List<LiveChannel>) ChannelAdapter.this.allChannels) {
                    if (item.getTvName().toLowerCase().contains(filterPattern.toLowerCase())) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // filtering is raised before notifyDataSetChanged so the rebind of row 0 that follows
            // does not autoplay the first match.
            ChannelAdapter.this.filtering = true;
            ChannelAdapter.this.channels.clear();
            ChannelAdapter.this.channels.addAll((List) results.values);
            LiveTvFragment fragment = (LiveTvFragment) ((MainActivity) ChannelAdapter.this.context).getSupportFragmentManager().findFragmentByTag("livetv");
            if (fragment != null) {
                // The label shows the match count, for example "Total de Canais (12)" for twelve
                // matches.
                fragment.channelCountText.setText("Total de Canais (" + results.count + ")");
            }
            ChannelAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Sends {profile_id, user_token, live_id}, encrypted, through updateMyList. The server's
     * decrypted status decides the icon and the channel's flag: "added" sets ic_bookmark2,
     * "removed" sets ic_bookmark1, and anything else only shows an error toast.
     */
    private void toggleFavorite(String id, ImageView favoriteIcon, LiveChannel channel) {
        FavoriteApi api = ApiClient.getInstance(context).create(FavoriteApi.class);
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("profile_id", this.profileId);
            json.put("user_token", this.userToken);
            json.put("live_id", id);
            // If encryption reports an error, the method returns without sending anything. If
            // building the JSON or encrypting throws, the request is still sent, with an empty
            // body.
            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (encrypted.isError()) return;
            body = encrypted.getData();
        } catch (Exception e) {
            e.printStackTrace();
            body = "";
        }
        api.updateMyList(AppConfig.apiKey, body).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                t.printStackTrace();
                ToastHelper toast = new ToastHelper(context);
                toast.showErrorToast(t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Only HTTP 200 is read further. Any other code shows "Erro Código: " followed by
                // the number.
                if (response.code() == 200) {
                    // The outer status covers the call itself. The added or removed outcome comes
                    // from the inner status inside the decrypted data.
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult decrypted = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (decrypted.isError()) {
                            ToastHelper toast = new ToastHelper(context);
                            toast.showErrorToast(decrypted.getErrorMessage());
                            return;
                        }
                        Gson gson = new Gson();
                        // The decrypted text is parsed as JSON into StatusResponse, whose status
                        // and message drive the branches below.
                        StatusResponse statusResponse = gson.fromJson(decrypted.getData(), StatusResponse.class);
                        if (statusResponse.getStatus().equalsIgnoreCase("added")) {
                            ToastHelper toast = new ToastHelper(context);
                            toast.showWarningToast(statusResponse.getMessage());
                            favoriteIcon.setImageResource(R.drawable.ic_bookmark2);
                            channel.setWishList(true);
                        } else if (statusResponse.getStatus().equalsIgnoreCase("removed")) {
                            ToastHelper toast = new ToastHelper(context);
                            toast.showWarningToast(statusResponse.getMessage());
                            favoriteIcon.setImageResource(R.drawable.ic_bookmark1);
                            channel.setWishList(false);
                        } else {
                            ToastHelper toast = new ToastHelper(context);
                            toast.showErrorToast(statusResponse.getMessage());
                        }
                    } else {
                        ToastHelper toast = new ToastHelper(context);
                        toast.showErrorToast(response.body().getMessage());
                    }
                } else {
                    ToastHelper toast = new ToastHelper(context);
                    toast.showErrorToast("Erro C\u00f3digo: " + response.code());
                }
            }
        });
    }
}
