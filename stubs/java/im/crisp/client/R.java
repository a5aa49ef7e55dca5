// Stand-in for the Crisp chat SDK's resource class (im.crisp.client.R, not served): the SDK's
// resources that im.crisp.client.internal.util uses, merged into the app's resources as a library's
// resources are.
package im.crisp.client;

public final class R {

    public static final class id {
        public static final int crisp_sdk_bottomsheet = com.torlaria.mobile.R.id.crisp_sdk_bottomsheet;
        public static final int crisp_sdk_fragment_header_placeholder = com.torlaria.mobile.R.id.crisp_sdk_fragment_header_placeholder;
    }

    public static final class drawable {
        public static final int crisp_sdk_textview_cursor = com.torlaria.mobile.R.drawable.crisp_sdk_textview_cursor;
    }
}
