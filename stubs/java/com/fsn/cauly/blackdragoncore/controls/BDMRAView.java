/* Stand-in for the Cauly ad SDK's rich-media ad view (not served): a WebView that shows an ad page, talks to it
   through the MRAID/ORMMA bridge, and expands, resizes and closes as the page asks. */
package com.fsn.cauly.blackdragoncore.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fsn.cauly.blackdragoncore.contents.e;
import com.fsn.cauly.blackdragoncore.utils.k;
import com.fsn.cauly.blackdragoncore.utils.m;

import unnamed.AdWebChromeClient;
import unnamed.AdWebViewClient;
import unnamed.DimensionCreator;
import unnamed.ExpandPropertiesCreator;
import unnamed.ExpandRunnable;
import unnamed.OrientationPropertiesCreator;
import unnamed.PlayerPropertiesCreator;
import unnamed.ResizePropertiesCreator;
import unnamed.ResizeRunnable;

public class BDMRAView extends WebView {
    /** Id of the frame that holds the view while it is expanded. */
    public int b = View.generateViewId();
    /** The close button. */
    public Bitmap d;
    private final w type;
    private final e kind;
    private final String containerType;
    private final r listener;
    private final MraidBridge bridge = new MraidBridge(this);
    private aa state;

    public BDMRAView(Context context, w type, e kind, String containerType, r listener) {
        super(context);
        this.type = type;
        this.kind = kind;
        this.containerType = containerType;
        this.listener = listener;
        setWebViewClient(new AdWebViewClient(this));
        setWebChromeClient(new AdWebChromeClient(this));
    }

    /** Runs a script in the page. */
    public void a(String script) {
        post(new unnamed.JsEvaluator(this, script));
    }

    public void a(v event) {
        k.a(m.Debug, "ad view " + event);
    }

    /** 1 when the URL was handled here, 2 when no app opens it, 0 when the page loads it. */
    public int e(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("mraid".equals(scheme) || "ormma".equals(scheme)) {
            return 1;
        }
        if (scheme == null || scheme.startsWith("http")) {
            return 0;
        }
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return 1;
        } catch (ActivityNotFoundException ex) {
            return 2;
        }
    }

    /** "inline" or "interstitial" */
    public String getContainerType() {
        return containerType;
    }

    public static r b(BDMRAView view, boolean forPage) {
        return view.listener;
    }

    public static w d(BDMRAView view) {
        return view.type;
    }

    public static String e(BDMRAView view) {
        return view.containerType;
    }

    public static MraidBridge f(BDMRAView view) {
        return view.bridge;
    }

    public static e g(BDMRAView view) {
        return view.kind;
    }

    public static aa h(BDMRAView view) {
        return view.state;
    }

    /** Leaves a state. */
    public static void a(BDMRAView view, aa from) {
        if (view.state == from) {
            view.state = null;
        }
    }

    public static void b(BDMRAView view, aa to) {
        view.state = to;
    }

    /** Closes the ad. */
    public static void a(BDMRAView view, boolean byUser) {
        view.state = null;
        view.setVisibility(View.GONE);
        view.a(v.CANCEL);
    }

    /** Lays the view out at the dimension; null when there is no layout to apply. */
    public static Object a(BDMRAView view, boolean allowOffscreen, Dimension dimension, FrameLayout.LayoutParams params, boolean expand,
            ExpandProperties properties) {
        if (params == null) {
            return null;
        }
        if (dimension != null) {
            params.width = dimension.width;
            params.height = dimension.height;
            params.leftMargin = allowOffscreen ? dimension.x : Math.max(0, dimension.x);
            params.topMargin = allowOffscreen ? dimension.y : Math.max(0, dimension.y);
        }
        view.setLayoutParams(params);
        return params;
    }

    private static FrameLayout.LayoutParams params(Dimension dimension) {
        return dimension == null ? null : new FrameLayout.LayoutParams(dimension.width, dimension.height);
    }

    /** The page asks to resize. */
    public static void a(BDMRAView view, Bundle data) {
        Dimension dimension = data.getParcelable("dimension");
        view.post(new ResizeRunnable(view, (ResizeProperties) data.getParcelable("resize"), dimension, params(dimension)));
    }

    /** The page asks to close. */
    public static void a(BDMRAView view) {
        a(view, false);
    }

    /** The page asks to hide. */
    public static void b(BDMRAView view) {
        view.setVisibility(View.INVISIBLE);
    }

    /** The page asks to show. */
    public static void c(BDMRAView view) {
        view.setVisibility(View.VISIBLE);
    }

    /** The page asks to expand. */
    public static void b(BDMRAView view, Bundle data) {
        Dimension dimension = data.getParcelable("dimension");
        view.post(new ExpandRunnable(view, dimension, params(dimension), (ExpandProperties) data.getParcelable("expand")));
    }

    /** The page asks to open a URL. */
    public static void c(BDMRAView view, Bundle data) {
        if (view.listener != null) {
            view.listener.a(data.getString("url"));
        }
    }

    /** The page sets its orientation properties. */
    public static void d(BDMRAView view, Bundle data) {
    }

    /** The page asks to play audio; there is no player here. */
    public static void e(BDMRAView view, Bundle data) {
    }

    /** The page asks to play a video; there is no player here. */
    public static void f(BDMRAView view, Bundle data) {
    }

    /** The page asks to store a picture; there is no storing here. */
    public static void g(BDMRAView view, Bundle data) {
    }

    public static class Dimension implements Parcelable {
        public static final Parcelable.Creator CREATOR = new DimensionCreator();
        public final int x;
        public final int y;
        public final int width;
        public final int height;

        public Dimension(Parcel in) {
            x = in.readInt();
            y = in.readInt();
            width = in.readInt();
            height = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(width);
            out.writeInt(height);
        }
    }

    public static class ExpandProperties implements Parcelable {
        public static final Parcelable.Creator CREATOR = new ExpandPropertiesCreator();
        public final int width;
        public final int height;
        public final boolean useCustomClose;

        public ExpandProperties(Parcel in) {
            width = in.readInt();
            height = in.readInt();
            useCustomClose = in.readInt() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(useCustomClose ? 1 : 0);
        }
    }

    public static class ResizeProperties implements Parcelable {
        public static final Parcelable.Creator CREATOR = new ResizePropertiesCreator();
        public final int width;
        public final int height;
        public final boolean allowOffscreen;

        public ResizeProperties(Parcel in) {
            width = in.readInt();
            height = in.readInt();
            allowOffscreen = in.readInt() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(allowOffscreen ? 1 : 0);
        }
    }

    public static class OrientationProperties implements Parcelable {
        public static final Parcelable.Creator CREATOR = new OrientationPropertiesCreator();
        public final boolean allowOrientationChange;
        public final String forceOrientation;

        public OrientationProperties(Parcel in) {
            allowOrientationChange = in.readInt() != 0;
            forceOrientation = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(allowOrientationChange ? 1 : 0);
            out.writeString(forceOrientation);
        }
    }

    public static class PlayerProperties implements Parcelable {
        public static final Parcelable.Creator CREATOR = new PlayerPropertiesCreator();
        public final boolean autoPlay;
        public final boolean showControls;
        public final boolean muted;

        public PlayerProperties(Parcel in) {
            autoPlay = in.readInt() != 0;
            showControls = in.readInt() != 0;
            muted = in.readInt() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(autoPlay ? 1 : 0);
            out.writeInt(showControls ? 1 : 0);
            out.writeInt(muted ? 1 : 0);
        }
    }
}
