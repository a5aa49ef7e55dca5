package im.crisp.client.internal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.pm.PackageInfoCompat;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.network.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Utility class for SDK
 */
public final class SdkUtils {

    ///
    /// Private constants
    ///

    private static final int RANDOM_BOUND = 100000;

    /**
     * FileProvider suffix used to share files through Intents.
     */
    private static final String uploadFileProviderSuffix = ".im.crisp.client.uploadfileprovider";

    ///
    /// Reserved message identifiers
    ///

    public static final long reservedId1 = -10001;
    public static final long reservedId2 = -10002;
    public static final long reservedId3 = -10003;
    public static final long reservedId4 = -10004;
    public static final long reservedId5 = -10005;
    public static final long reservedId6 = -10006;
    public static final long reservedId7 = -10007;

    /**
     * Minimum representable {@link Date}.
     */
    public static final Date MIN_DATE = new Date(Long.MIN_VALUE);
    /**
     * Maximum representable {@link Date}.
     */
    public static final Date MAX_DATE = new Date(Long.MAX_VALUE);

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
    /**
     * Fingerprints listed here mark marker events in isReservedMessage. All are negative, so
     * createTimeBasedId never produces one for a date at or after 1970.
     */
    private static final List<Long> RESERVED_IDS = Arrays.asList(
            reservedId1, reservedId2, reservedId3, reservedId4, reservedId5, reservedId6, reservedId7
    );
    /**
     * Per-process counter behind buildRequestId; the first request id gets 1.
     */
    private static int messageCounter = 0;

    /**
     * Get the current formatted SDK time related {@link String}.
     *
     * @return Current SDK time related {@link String}
     */
    public static String getTimestamp() {
        return dateFormat.format(new Date());
    }

    /**
     * Get the currently set languages.
     * This method will extract full language tags, including regions.
     *
     * @return List of languages as {@link String} instances
     */
    public static List<String> getLanguages() {
        return getLanguages(false);
    }

    /**
     * Get the current timezone offset from UTC, in minutes.
     *
     * @return Current timezone minutes offset from UTC, as an {@link Integer} instance
     */
    public static int getTimezoneOffsetMinutes() {
        Date now = new Date();
        TimeZone timeZone = TimeZone.getDefault();

        // getOffset includes daylight saving at the current instant. Integer division truncates
        // toward zero, so -12,600,000 ms gives -210 and 3,600,000 ms gives 60.
        return timeZone.getOffset(now.getTime()) / 1000 / 60;

    }

    /**
     * Get the `User-Agent` string for the current application.
     * String is in the format: `<app_name>/<app_version_code> (Version <os_version> (Build <os_internal_version>))`.
     *
     * @return The application `User-Agent`
     */
    public static String getUserAgent() {

        Context context = Crisp.getContext();

        if (context == null) {

            // Without a Crisp context the package cannot be looked up.
            return "<unknown>";

        }

        try {

            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            String applicationName = context.getApplicationInfo().loadLabel(packageManager).toString();

            long longVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
            // Example: version code 0x0000000200000005 gives major 2 and minor 5, rendered "2.5".
            // Code 42 has major 0 and renders as just "42".
            int major = (int) (longVersionCode >> 32); // Extract the top 32 bits
            long minor = (int) longVersionCode; // Extract the bottom 32 bits

            String osVersion = Build.VERSION.RELEASE;
            String osInternalVersion = Build.VERSION.INCREMENTAL;

            return applicationName + '/' + (major != 0 ? major + "." : "") + minor + " (Version " + osVersion + " (Build " + osInternalVersion + "))";

        } catch (PackageManager.NameNotFoundException exception) {

            // Only a missing package falls back to "<unknown>"; other exceptions propagate to the
            // caller.
            Crisp.log(Logger.Level.WARN, "Crisp", "Unable to retrieve app versionCode, set userAgent to " + "<unknown>");
            return "<unknown>";

        }

    }

    /**
     * Check if the current device layout direction is right-to-left.
     *
     * @return The current device layout direction is right-to-left
     */
    public static boolean isRightToLeft() {

        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

    }

    /**
     * Get the currently set languages.
     * This method will extract full language tags when {@code dropRegions} is {@code false}, or
     * simple language code without regions when it is {@code true}.
     *
     * @param dropRegions If {@code true}, all language tags will be simple language tags
     * @return List of languages as {@link String} instances
     */
    public static List<String> getLanguages(boolean dropRegions) {

        Context context = Crisp.getContext();

        if (context == null) {

            // No context means no configuration to read, so the caller gets an empty list.
            return Collections.emptyList();

        }

        // API 24 added the ordered LocaleList; earlier releases expose a single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            LocaleList localeList = context.getResources().getConfiguration().getLocales();

            int listSize = localeList.size();
            List<String> languageStrings = new ArrayList<>(listSize);

            for (int i = 0; i < listSize; i++) {

                Locale locale = localeList.get(i);

                String language = locale.getLanguage();
                String country = locale.getCountry();

                // Locales with an empty language code are skipped, so the result can be shorter
                // than the LocaleList, or empty.
                if (!language.isEmpty()) {

                    // Example: language "en" with country "US" gives "en-US". It gives "en" when
                    // dropRegions is set or the country is empty.
                    languageStrings.add(language + (dropRegions || country.isEmpty() ? "" : "-" + country));

                }

            }

            return languageStrings;

        } else {
            // Handle older Android versions, which only support a single locale

            List<String> languageStrings = new ArrayList<>(1);
            Locale locale = context.getResources().getConfiguration().locale;

            String language = locale.getLanguage();
            String country = locale.getCountry();

            if (!language.isEmpty()) {

                languageStrings.add(language + (dropRegions || country.isEmpty() ? "" : "-" + country));

            }

            return languageStrings;

        }

    }

    /**
     * Get the `upload file` {@link androidx.core.content.FileProvider} authority.
     *
     * @param context The application context
     * @return The {@link androidx.core.content.FileProvider} authority, as a {@link String} instance
     */
    public static String getUploadFileProviderAuthority(@NonNull Context context) {

        return context.getPackageName() + uploadFileProviderSuffix;

    }

    /**
     * Get the current application name.
     *
     * @param context The application context
     * @return The application name, as a {@link String} instance
     */
    public static String getAppName(@NonNull Context context) {

        PackageManager packageManager = context.getPackageManager();

        return context.getApplicationInfo().loadLabel(packageManager).toString();

    }

    /**
     * Create SDK time based identifier from a {@link Date} instance.
     *
     * @param date {@link Date} to convert as a {@link Long} identifier
     * @return The computed {@link Long} identifier
     */
    public static long createTimeBasedId(@NonNull Date date) {

        // Multiplying by 100 leaves two low decimal digits free. The offset stays below 64, so ids
        // from different milliseconds never overlap. Example: 1,000 ms gives an id from 100,000 to
        // 100,063.
        long base = date.getTime() * 100;
        Random random = new Random();
        long offset = random.nextInt(64);

        return base + offset;

    }

    /**
     * Check if a {@link ChatMessage} is considered reserved (marker event).
     *
     * @param chatMessage The {@link ChatMessage} to inspect
     * @return The {@link ChatMessage} has a reserved identifier
     */
    public static boolean isReservedMessage(@NonNull ChatMessage chatMessage) {

        return RESERVED_IDS.contains(chatMessage.getFingerprint());

    }

    /**
     * Build request identifier.
     *
     * @param requestType type of the request
     * @return The request identifier
     */
    public static String buildRequestId(Request.Type requestType) {

        Random random = new Random();

        // The random part ranges from 0 to 99,999.
        int randomPart = random.nextInt(RANDOM_BOUND);

        String typePart = requestType.getValue();

        int messageCounterForPart = ++messageCounter;

        // Example: a type value "x", random part 4821 and the third call give "x/4821/3".
        return typePart + '/' + randomPart + '/' + messageCounterForPart;

    }

}
