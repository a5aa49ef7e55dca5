/*
 * Shows the home screen of the app and fills it from one encrypted server request. onViewCreated
 * finds the views and gives each RecyclerView or ViewPager2 an adapter over a list this fragment
 * owns, then calls fetchHome. fetchHome encrypts a profile request, sends it, decrypts the reply
 * into HomeData and calls bindHomeData, which clears those same lists, refills them and notifies
 * the adapters. Pulling to refresh empties every list and fetches again when the network is up. A
 * Timer made in onResume and cancelled in onPause moves the top slider forward on the UI thread.
 */
package app.adult;

import app.api.model.ApiResponse;
import app.api.model.BannerConfig;
import app.adapters.BannerAdapter;
import app.adapters.EventAdapter;
import app.adapters.MenuAdapter;
import app.adapters.PosterAdapter;
import app.adapters.SectionAdapter;
import app.adapters.TvShowAdapter;
import app.config.AdsConfig;
import app.database.DatabaseHelper;
import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;

import api.service.RequestApi;

import network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import jp.wasabeef.glide.transformations.BlurTransformation;

import app.model.CategoryRow;
import app.model.ContentItem;

import app.api.model.VideoModel;
import app.home.CategorySection;
import app.home.ChannelEntry;
import app.home.GenreData;
import app.home.HomeData;
import app.home.SliderSection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.ItemMovieActivity;
import com.torlaria.mobile.ItemTVActivity;
import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.PurchasePlanActivity;
import com.torlaria.mobile.R;
import com.torlaria.mobile.TermsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Runs on the Timer's background thread, so each tick posts its work to the UI thread, where
     * ViewPager2 must be changed. The null checks cover ticks that come before the first
     * successful bindHomeData, which is where sliderAdapter is created.
     */
    public class AutoSlideTask extends TimerTask {
        @Override
        public void run() {
            try {
                // If the fragment has been detached, getActivity() returns null and the outer
                // catch absorbs the exception, so that tick does nothing.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(topSlider == null || sliderAdapter == null) {
                                return;
                            }

                            // The slider moves forward one page until the last page, then wraps.
                            // With 4 slides the pages go 0, 1, 2, 3, then back to 0.
                            if(topSlider.getCurrentItem() < sliderAdapter.getItemCount() - 1) {
                                topSlider.setCurrentItem(topSlider.getCurrentItem() + 1);
                                return;
                            }

                            topSlider.setCurrentItem(0);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private RelativeLayout adBanner;
    private RecyclerView bannerList;
    /**
     * Given to bannerAdapter in onViewCreated. It is cleared and refilled in place and never
     * reassigned, so the adapter keeps reading the current data. The other item lists follow the
     * same rule.
     */
    private List bannerItems;
    private ImageView bannerImage;
    private BannerAdapter bannerAdapter;
    private Button livetvButton;
    /**
     * A new Timer is made in each onResume, because a Timer cannot schedule tasks again once it
     * has been cancelled in onPause.
     */
    Timer slideTimer;
    private TextView packageLabel;
    private LinearLayout packageBanner;
    private CoordinatorLayout errorLayout;
    private TextView errorText;
    private CardView redeemCard;
    private WormDotsIndicator featuredDots;
    private RecyclerView genreList;
    private List genreItems;
    private PosterAdapter genreAdapter;
    /**
     * The last reply decoded by fetchHome. bindHomeData reads every section from it.
     */
    private HomeData homeData;
    private RelativeLayout adContainer;
    private ImageView loadingIcon;
    private ArrayList itemList;
    private RecyclerView categoryList;
    private List categoryItems;
    private SectionAdapter categoryAdapter;
    /**
     * A second SectionAdapter, used for the channel-category rows in channelRowList.
     * categoryAdapter serves the content rows.
     */
    private SectionAdapter channelAdapter;
    private List tvItems;
    private TvShowAdapter tvAdapter;
    private Button tvButton;
    private List featuredItems;
    private EventAdapter featuredAdapter;
    private DatabaseHelper session;
    /**
     * Replaced with a new adapter on every bindHomeData and null until the first successful fetch.
     * AutoSlideTask checks it for null before each tick.
     */
    private MenuAdapter sliderAdapter;
    private View promoView;
    private ProgressBar progressBar;
    private RecyclerView channelRowList;
    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView contentScroll;
    private List channelItems;
    private RelativeLayout subscriptionBanner;
    private ViewPager2 topSlider;
    private ViewPager2 featuredSlider;
    private WormDotsIndicator topDots;
    private RelativeLayout tvSection;
    private RecyclerView tvRowList;
    private RelativeLayout featuredSection;
    /**
     * Set in onCreateView. It is used to start activities, to open fragments through openFragment
     * and to observe modelStore.
     */
    private MainActivity mainActivity;

    /**
     * The lists are created here, before onViewCreated hands them to the adapters. They therefore
     * live for the whole fragment, even if its view is rebuilt.
     */
    public HomeFragment() {
        this.itemList = new ArrayList();
        this.tvItems = new ArrayList();
        this.genreItems = new ArrayList();
        this.categoryItems = new ArrayList();
        this.channelItems = new ArrayList();
        this.featuredItems = new ArrayList();
        this.bannerItems = new ArrayList();
    }

    /**
     * The button opens ItemTVActivity and passes only the localized channels title as an extra.
     */
    private void setupTvButton() {
        this.tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ItemTVActivity.class);
                intent.putExtra("title", getResources().getString(R.string.tv_channels));
                mainActivity.startActivity(intent);
            }
        });
    }

    /**
     * Builds a JSON body with the profile id and type and a token. The profile token is used if it
     * is not null; otherwise the user token is used. extra_content is true when the user has the
     * flag or the account is active. The JSON is encrypted before it is sent. If encryption
     * reports an error, the method returns without sending anything. If building the body throws,
     * the content falls back to an empty string and the request is still sent.
     */
    private void fetchHome() {
        String content;

        RequestApi requestApi = ApiClient.getClient(mainActivity).create(RequestApi.class);
       try {
           JSONObject profile = new JSONObject();
           profile.put("profile_id", session.getProfile().getId());
           profile.put("profile_type", session.getProfile().getType());
           profile.put("token", session.getProfile().getToken() != null ? session.getProfile().getToken() : session.getUser().getToken());
           profile.put("extra_content", session.getUser().isExtraContent() || AccountHelper.isActive(mainActivity));
           String decrypted = profile.toString();

           // The request body is sent encrypted
           ApiResult response = ApiResult.encrypt(AppConfig.ivKey, decrypted);
           if (response.hasError()) return;
           content = response.getData();

       }   catch (Exception e){
           e.printStackTrace();
           content = "";
       }

        // Of all the outcomes, only a 200 reply with a body, status "success" and a clean decrypt
        // shows the content. A failed call, a non-200 code, a missing body, another status or a
        // decrypt error each stop the spinner and show the error layout.
        requestApi.fetchHomeContent(AppConfig.apiKey, content).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {

                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if(response.code() == 200) {
                    ApiResponse apiResponse = (ApiResponse)response.body();
                    if(apiResponse != null) {

                        // The status is compared ignoring case, so "SUCCESS" is also accepted.
                        if(apiResponse.getStatus().equalsIgnoreCase("success")) {

                            String data = apiResponse.getData();
                            ApiResult result = ApiResult.decrypt(AppConfig.ivKey, data);
                            if(!result.hasError()) {
                                String json = result.getData();
                                Gson gson = new Gson();
                                // The decrypted JSON is parsed by Gson into HomeData, and its
                                // state is set to 1 before binding.
                                homeData = gson.fromJson(json, HomeData.class);
                                homeData.setState(1);
                                bindHomeData();
                                swipeRefresh.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.GONE);
                                contentScroll.setVisibility(View.VISIBLE);

                            }else{
                                // A decrypt error ends in the same error layout, with a toast.
                                swipeRefresh.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                contentScroll.setVisibility(View.GONE);
                                new ToastHelper(mainActivity).showErrorToast(result.getMessage());
                            }
                            return;
                        }

                        // The server answered, but with a status other than success. Its own
                        // message is shown in a toast.
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        contentScroll.setVisibility(View.GONE);
                        new ToastHelper(mainActivity).showErrorToast(apiResponse.getMessage());
                        return;
                    }


                    // A 200 code whose body could not be turned into an ApiResponse shows the
                    // error layout with no toast.
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    contentScroll.setVisibility(View.GONE);
                    return;
                }

                // Any other status code, for example 404 or 500, lands here.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only accounts that AccountHelper does not report as active read the ads config. It is called
     * from the modelStore observer registered in onStart whenever the observed value is true.
     */
    private void checkAds(){
        if(!AccountHelper.isActive(mainActivity)) {
            AdsConfig config = session.getSettings().getAdsConfig();
            // The network checks have no effect; no ad network is set up here
            if(config.getAdsEnable().equals("1") && !config.getMobileAdsNetwork().equalsIgnoreCase("admob") && !config.getMobileAdsNetwork().equalsIgnoreCase("ironsource")){
                config.getMobileAdsNetwork().equalsIgnoreCase("yandex");
            }
        }
    }

    /**
     * Sets the loaded visibility itself and clears every list before refilling it. Because of
     * this, binding again after a refresh replaces rows instead of adding duplicates.
     */
    private void bindHomeData() {
        if(homeData != null) {

            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);

            categoryList.removeAllViews();
            channelRowList.removeAllViews();
            genreList.removeAllViews();

            genreItems.clear();
            bannerItems.clear();
            featuredItems.clear();
            itemList.clear();
            tvItems.clear();
            categoryItems.clear();
            channelItems.clear();

            SliderSection sliderSection = homeData.getSliderSection();

            // Nothing in this class makes promoView visible again, so once a reply disables the
            // slider section, the view stays hidden for the life of this view.
            if(sliderSection.getStatus().equalsIgnoreCase("disable")){
                promoView.setVisibility(View.GONE);
            }

            BannerConfig bannerConfig = homeData.getBannerConfig();
            // The ad banner is shown only when the reply enables it and the global
            // AppConfig.adsEnabled flag is also on.
            if(bannerConfig.getEnabled() && AppConfig.adsEnabled) {
                adBanner.setVisibility(View.VISIBLE);
            }else{
                adBanner.setVisibility(View.GONE);
            }

            // A new adapter is built for each reply, and topDots is attached again so the dots
            // count the new slides.
            sliderAdapter = new MenuAdapter(getContext(), sliderSection.getSlides());
            topSlider.setAdapter(sliderAdapter);
            topDots.attachTo(topSlider);
            sliderAdapter.notifyDataSetChanged();

            try {

                SharedPreferences preferences = getContext().getSharedPreferences("push", Context.MODE_PRIVATE);
                if(preferences.getBoolean("copyright", false)) {
                    if(bannerConfig.getImageUrl().contains(".gif")) {
                        Glide.with(this).asGif().load(Uri.parse(bannerConfig.getImageUrl())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(bannerImage);
                    }
                    else {
                        Glide.with(this).asBitmap().load(Uri.parse(bannerConfig.getImageUrl())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(bannerImage);
                    }
                }
                else if(bannerConfig.getImageUrl().contains(".gif")) {
                    Glide.with(this).asGif().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).load(Uri.parse(bannerConfig.getImageUrl())).into(bannerImage);
                }
                else {
                    Glide.with(this).asBitmap().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).load(Uri.parse(bannerConfig.getImageUrl())).into(bannerImage);
                }

            }catch(Exception e) {
            }

            // The listener keeps this bind's bannerConfig and matches openType ignoring case. An
            // openType that matches none of the branches makes the click do nothing.
            this.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(bannerConfig.getOpenType().equalsIgnoreCase("category")) {
                        Intent intent = new Intent(HomeFragment.this.getContext(), ItemMovieActivity.class);
                        intent.putExtra("id", bannerConfig.getOpenLocation());
                        intent.putExtra("title", bannerConfig.getTitle());
                        intent.putExtra("type", "custom");
                        HomeFragment.this.startActivity(intent);
                        return;
                    }

                    if(bannerConfig.getOpenType().equalsIgnoreCase("channel_category")) {
                        Intent intent = new Intent(getContext(), ItemTVActivity.class);
                        intent.putExtra("title", bannerConfig.getTitle());
                        intent.putExtra("id", bannerConfig.getOpenLocation());
                        HomeFragment.this.startActivity(intent);
                        return;
                    }

                    // Hands the URL to whichever app handles the VIEW action. A failure, such as
                    // no app being able to open it, is shown as a toast.
                    if(bannerConfig.getOpenType().equalsIgnoreCase("web_internal")) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setFlags(0x10020000);
                            intent.setData(Uri.parse(bannerConfig.getOpenLocation()));
                            HomeFragment.this.startActivity(intent);
                            return;
                        }
                        catch(Exception e) {
                            new ToastHelper(HomeFragment.this.getContext()).showErrorToast("Ocorreu um erro: " + e.getMessage());
                            return;
                        }
                    }

                    // Opens the URL inside TermsActivity, passing the banner title with it.
                    if(bannerConfig.getOpenType().equalsIgnoreCase("web_external")) {
                        Intent intent = new Intent(HomeFragment.this.getContext(), TermsActivity.class);
                        intent.putExtra("url", bannerConfig.getOpenLocation());
                        intent.putExtra("title", bannerConfig.getTitle());
                        HomeFragment.this.startActivity(intent);
                        return;
                    }

                    if(bannerConfig.getOpenType().equalsIgnoreCase("redeem")) {
                        mainActivity.openFragment(new CheckInFragment(), "redeem");
                        return;
                    }

                    if(bannerConfig.getOpenType().equalsIgnoreCase("shop")) {
                        Intent intent = new Intent(HomeFragment.this.getContext(), PurchasePlanActivity.class);
                        HomeFragment.this.startActivity(intent);
                    }
                }
            });

            // Genres are filled only when the app config shows them. onViewCreated uses the same
            // check to make tvSection visible.
            if(session.getSettings().getAppConfig().isGenreVisible()){
                // Only the id, title and image of each genre are copied into the poster items.
                for(int i = 0; i < homeData.getGenres().size(); ++i) {
                    GenreData genre = homeData.getGenres().get(i);
                    ContentItem item = new ContentItem();
                    item.setId(genre.getId());
                    item.setTitle(genre.getTitle());
                    item.setImageUrl(genre.getImageUrl());
                    genreItems.add(item);
                }
                genreAdapter.notifyDataSetChanged();
            }

            // Banners show only when the reply has some and ads are enabled. Otherwise the rows
            // are removed and the list is hidden.
            if(!homeData.getBanners().isEmpty() && AppConfig.adsEnabled) {
                bannerList.setVisibility(View.VISIBLE);
                bannerItems.addAll(homeData.getBanners());
                bannerAdapter.notifyDataSetChanged();
            }else{
                bannerList.removeAllViews();
                bannerList.setVisibility(View.GONE);
            }

            if(!homeData.getFeatured().isEmpty() && AppConfig.adsEnabled) {
                featuredSection.setVisibility(View.VISIBLE);
                featuredItems.addAll(homeData.getFeatured());
                featuredAdapter.notifyDataSetChanged();
            }else{
                featuredSection.setVisibility(View.GONE);
            }

            // Channels are mapped into tvItems with type "tv". This check sets the visibility of
            // subscriptionBanner, not of tvRowList.
            if(!homeData.getChannels().isEmpty() && AppConfig.adsEnabled) {
                for(int i = 0; i < homeData.getChannels().size(); ++i) {
                    ChannelEntry channel = homeData.getChannels().get(i);
                    ContentItem item = new ContentItem();
                    item.setImageUrl(channel.getImageUrl());
                    item.setTitle(channel.getTitle());
                    item.setType("tv");
                    item.setId(channel.getId());
                    item.setSubtitle(channel.getSubtitle());
                    item.setTag(channel.getTag());
                    item.setExtra(channel.getExtra());
                    tvItems.add(item);
                }
                subscriptionBanner.setVisibility(View.VISIBLE);
                tvAdapter.notifyDataSetChanged();
            }else{
                subscriptionBanner.setVisibility(View.GONE);
            }

            // The try covers the whole loop. An exception in one section stops the sections after
            // it but keeps the ones already added, and it is logged under the tag "erro".
            try {
                for(int i = 0; i < homeData.getCategories().size(); ++i) {
                    CategorySection categorySection = homeData.getCategories().get(i);

                    CategoryRow section = new CategoryRow();
                    section.setTitle(categorySection.getTitle());
                    section.setId(categorySection.getId());
                    section.setSubtitle(categorySection.getDescription());
                    section.setType(categorySection.getType());
                    List items = new ArrayList();
                    // A type code of "0" maps to "movie". Any other code, "1" for example, maps to
                    // "tvseries".
                    for(int j = 0; j < categorySection.getItems().size(); ++j) {
                        VideoModel entry = categorySection.getItems().get(j);
                        ContentItem item = new ContentItem();
                        item.setId(entry.getId());
                        item.setTitle(entry.getTitle());
                        item.setSubtitle(entry.getSubtitle());
                        item.setRating(entry.getRating());
                        item.setYear(entry.getYear());
                        item.setDuration(entry.getDuration());
                        if(entry.getTypeCode().equals("0")) {
                            item.setType("movie");
                        }
                        else {
                            item.setType("tvseries");
                        }
                        item.setStreamUrl(entry.getStreamUrl());
                        item.setImageUrl(entry.getImageUrl());
                        item.setGenre(entry.getGenre());
                        item.setLanguage(entry.getLanguage());
                        item.setOrigin(entry.getOrigin());
                        // Items of the "continue" row resume where they were left.
                        if ("continue".equals(categorySection.getType())) {
                            item.setContinueId(entry.getId());
                        }
                        items.add(item);
                    }
                    section.setItems(items);
                    categoryItems.add(section);
                    // The adapter is notified once per added section, inside the loop, so the rows
                    // appear as each section is appended.
                    categoryAdapter.notifyDataSetChanged();
                }
            }
            catch(Exception e) {
                Log.e("erro", e.toString());
            }

            // Uses the same mapping as the content categories, but without origin or continueId,
            // and without a surrounding try.
            for(int i =0; i<homeData.getChannelCategories().size(); i++){
                CategorySection categorySection = homeData.getChannelCategories().get(i);
                CategoryRow section = new CategoryRow();
                section.setTitle(categorySection.getTitle());
                section.setId(categorySection.getId());
                section.setSubtitle(categorySection.getDescription());
                section.setType(categorySection.getType());
                List items = new ArrayList();
                for(int j = 0; j < categorySection.getItems().size(); ++j) {
                    VideoModel entry = categorySection.getItems().get(j);
                    ContentItem item = new ContentItem();
                    item.setId(entry.getId());
                    item.setTitle(entry.getTitle());
                    item.setSubtitle(entry.getSubtitle());
                    item.setRating(entry.getRating());
                    item.setYear(entry.getYear());
                    item.setDuration(entry.getDuration());
                    if(entry.getTypeCode().equals("0")) {
                        item.setType("movie");
                    }
                    else {
                        item.setType("tvseries");
                    }
                    item.setStreamUrl(entry.getStreamUrl());
                    item.setImageUrl(entry.getImageUrl());
                    item.setGenre(entry.getGenre());
                    item.setLanguage(entry.getLanguage());
                    items.add(item);
                }
                section.setItems(items);
                channelItems.add(section);
                channelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * mainActivity is captured here because onViewCreated, which runs after this, uses it
     * throughout. The inflate call has a null parent, so the layout params of the container are
     * not applied to the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mainActivity = (MainActivity)this.getActivity();
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancelling stops slide ticks while the fragment is paused. A cancelled Timer cannot be
     * reused, so onResume builds a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(slideTimer != null){
            slideTimer.cancel();
        }
    }

    /**
     * The first slide change comes 5000 ms after resuming, and later ones every 6000 ms at a fixed
     * rate.
     */
    @Override
    public void onResume() {
        super.onResume();
        slideTimer = new Timer();
        slideTimer.scheduleAtFixedRate(new AutoSlideTask(), 5000, 6000);
    }

    /**
     * Observes modelStore with this fragment as the lifecycle owner. Every true value it receives
     * runs checkAds.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.mainActivity.modelStore.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                this.handleChange(((Boolean)o));
            }

            public void handleChange(Boolean bool) {
                if(bool){
                    checkAds();
                }
            }
        });
    }

    /**
     * The order of steps matters. The session is created before anything reads settings or the
     * profile, and every adapter is set before fetchHome, so bindHomeData can notify all of them.
     * The progress bar is shown and the content hidden until a reply arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.session = new DatabaseHelper(getContext());
        this.tvButton = view.findViewById(R.id.tvButton);
        this.adBanner = view.findViewById(R.id.adBanner);
        this.bannerImage = view.findViewById(R.id.bannerImage);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);
        this.errorText = view.findViewById(R.id.errorText);
        this.errorLayout = view.findViewById(R.id.errorLayout);
        this.swipeRefresh = view.findViewById(R.id.swipeRefresh);
        this.contentScroll = view.findViewById(R.id.contentScroll);
        this.contentScroll.setVisibility(View.GONE);
        this.promoView = view.findViewById(R.id.promoView);
        this.tvSection = view.findViewById(R.id.tvSection);
        this.featuredSection = view.findViewById(R.id.featuredSection);
        this.featuredDots = view.findViewById(R.id.featuredDots);
        this.topSlider = view.findViewById(R.id.topSlider);
        this.topDots = view.findViewById(R.id.topDots);
        this.subscriptionBanner = view.findViewById(R.id.subscriptionBanner);
        this.packageBanner = view.findViewById(R.id.packageBanner);
        this.packageLabel = view.findViewById(R.id.packageLabel);
        this.livetvButton = view.findViewById(R.id.livetvButton);
        this.redeemCard = view.findViewById(R.id.redeemCard);
        this.loadingIcon = view.findViewById(R.id.loadingIcon);
        AppUtils.showPromoPopup(getContext());
        AppUtils.showPhoneVerification(getContext());
        AppUtils.showEmailVerification(getContext());
        // Both dot indicators take the plan color from AppUtils.
        this.topDots.setDotIndicatorColor(AppUtils.getPlanColor(getContext()));
        this.featuredDots.setDotIndicatorColor(AppUtils.getPlanColor(getContext()));
        // This can be undone further down, where tvSection is hidden again if ads are disabled.
        // That later call wins.
        if(session.getSettings().getAppConfig().isGenreVisible()){
            this.tvSection.setVisibility(View.VISIBLE);
        }
        setupTvButton();
        this.bannerList = view.findViewById(R.id.bannerList);
        bannerList.setLayoutManager(new LinearLayoutManager(mainActivity));
        bannerList.setHasFixedSize(false);
        bannerList.setNestedScrollingEnabled(false);
        this.bannerAdapter = new BannerAdapter(getContext(),  bannerItems);
        bannerList.setAdapter(bannerAdapter);
        this.genreList = view.findViewById(R.id.genreList);
        genreList.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));
        genreList.setHasFixedSize(false);
        genreList.setNestedScrollingEnabled(false);
        this.genreAdapter = new PosterAdapter(mainActivity, genreItems, "genre", "home");
        // Stable ids must be set before setAdapter, because RecyclerView rejects the change once
        // the adapter has observers.
        genreAdapter.setHasStableIds(true);
        genreList.setAdapter(genreAdapter);
        this.featuredSlider = view.findViewById(R.id.featuredSlider);
        this.featuredAdapter = new EventAdapter(mainActivity,  featuredItems);
        featuredSlider.setAdapter(featuredAdapter);
        featuredDots.attachTo(this.featuredSlider);
        this.tvRowList = view.findViewById(R.id.tvRowList);
        this.tvRowList.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));
        this.tvRowList.setHasFixedSize(false);
        this.tvRowList.setNestedScrollingEnabled(false);
        this.tvAdapter = new TvShowAdapter(getContext(), tvItems);
        this.tvRowList.setAdapter(tvAdapter);
        this.categoryList = view.findViewById(R.id.categoryList);
        this.categoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.categoryList.setHasFixedSize(false);
        this.categoryList.setNestedScrollingEnabled(false);
        // The token uses the same fallback as fetchHome: the profile token first, then the user
        // token. It is passed once, when the adapter is built.
        this.categoryAdapter = new SectionAdapter(mainActivity,  categoryItems, session.getProfile().getId(), session.getProfile().getToken() != null ? session.getProfile().getToken() : session.getUser().getToken());
        this.categoryList.setAdapter(categoryAdapter);
        this.channelRowList = view.findViewById(R.id.channelRowList);
        this.channelRowList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.channelRowList.setHasFixedSize(false);
        this.channelRowList.setNestedScrollingEnabled(false);
        this.channelAdapter = new SectionAdapter(mainActivity, channelItems, session.getProfile().getId(), session.getProfile().getToken() != null ? session.getProfile().getToken() : session.getUser().getToken());
        this.channelRowList.setAdapter(channelAdapter);

        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The lists are emptied, and their adapters told, before the network check, so an
                // offline refresh leaves every section empty behind the error layout.
                categoryList.removeAllViews();
                channelRowList.removeAllViews();
                genreList.removeAllViews();
                genreItems.clear();
                bannerItems.clear();
                featuredItems.clear();
                itemList.clear();
                tvItems.clear();
                categoryItems.clear();
                channelItems.clear();
                genreAdapter.notifyDataSetChanged();
                bannerAdapter.notifyDataSetChanged();
                featuredAdapter.notifyDataSetChanged();
                tvAdapter.notifyDataSetChanged();
                categoryAdapter.notifyDataSetChanged();
                channelAdapter.notifyDataSetChanged();

                if(!new NetworkChecker(getContext()).isConnected()) {
                    errorText.setText(getString(R.string.no_internet));
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    errorLayout.setVisibility(View.VISIBLE);
                    contentScroll.setVisibility(View.GONE);
                }
                else {
                    fetchHome();
                }
            }
        });
        // The package banner is shown when the account is active with the plan "premium", or when
        // the plan is "plus" whether or not the account is active. For example, an inactive
        // "premium" account gets a hidden banner, while an inactive "plus" account shows it.
        if((!AccountHelper.isActive(mainActivity) || !AccountHelper.getPlanName(mainActivity).equalsIgnoreCase("premium")) && !AccountHelper.getPlanName(mainActivity).equalsIgnoreCase("plus")) {

            this.packageBanner.setVisibility(View.GONE);
        }
        else {
            String packageName;
            if(AccountHelper.getPlanName(mainActivity).equalsIgnoreCase("premium")) {
                // The label's own text is the template, and its %package% placeholder is replaced
                // with the plan name.
                packageName = this.packageLabel.getText().toString().replace("%package%", "Premium");
                packageLabel.setText(packageName);
            }
            else {
                packageName = this.packageLabel.getText().toString().replace("%package%", "Plus");
                packageLabel.setText(packageName);
            }

            this.packageBanner.setVisibility(View.VISIBLE);
        }

        this.livetvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openFragment(new LiveTvFragment(), "livetv");
            }
        });
        redeemCard.setCardBackgroundColor(AppUtils.getPlanColor(mainActivity));

        // The redeem card is hidden for active accounts and when ads are disabled. It is visible
        // only for accounts that are not active while ads are on.
        if(AccountHelper.isActive(mainActivity) || !AppConfig.adsEnabled) {
            this.redeemCard.setVisibility(View.GONE);
        }else{
            this.redeemCard.setVisibility(View.VISIBLE);
        }

        this.loadingIcon.setAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.rotate_loading));
        this.redeemCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openFragment(new CheckInFragment(), "redeem");
            }
        });

        // fetchHome only enqueues the request, so the ads-off hiding below runs before any reply
        // arrives. The reply binds the lists later.
        fetchHome();
        if(!AppConfig.adsEnabled){
            featuredSection.setVisibility(View.GONE);
            tvSection.setVisibility(View.GONE);
            topSlider.setVisibility(View.GONE);
        }
    }
}
