/*
 * Manages overlays placed over the main texture view layout: each item appears as a rotatable
 * on-screen view and, once linked, is composited into the live node graph as a bitmap source. Four
 * static lists hold the state, and every instance shares it. views, drawables and infos are
 * parallel lists indexed together, while overlays holds only the linked nodes and matches them to
 * an entry by the drawable's string. Items are added with addBitmapView or addSourceView, linked
 * when a view reports its tag through onTagSelected, and replaced in place or removed by index.
 * setListener must be called before any add or replace, because the listener is used without a
 * null check.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.DrawerRight;

import java.util.ArrayList;

public class CustomTextOverlays implements SingleFingerRotateView.SingleFingerCallback {


    /**
     * Linked overlay nodes, one per linked entry, in link order. They are not index-aligned with
     * views and are found by name (the stored drawable's toString) rather than by position.
     */
    private static ArrayList<BitmapSourceNode> overlays = new ArrayList<BitmapSourceNode>();
    /**
     * Editing views shown in the layout. Index i here matches index i in drawables and infos, and
     * every add, set and remove touches all three lists together.
     */
    private static ArrayList<SingleFingerRotateView> views = new ArrayList<SingleFingerRotateView>();

    /**
     * Border-free images for each entry. linkOverlay turns these, not the displayed images, into
     * overlay nodes, and the listener receives them.
     */
    private static ArrayList<Drawable> drawables = new ArrayList<Drawable>();
    /**
     * Style given at add or replace time, kept per index for getInfo.
     */
    private static ArrayList<TextStyle> infos = new ArrayList<TextStyle>();

    private MainUiActivity host;

    /**
     * Receives add and change notifications and must be set before any add or replace call.
     */
    private DrawerRight.ItemChangeListener listener;

    public CustomTextOverlays(MainUiActivity host) {
        this.host = host;
    }


    public SingleFingerRotateView getView(int index) {
        SingleFingerRotateView view = views.get(index);
        return view;
    }

    public TextStyle getInfo(int position) {
        return infos.get(position);
    }

    public int getViewCount() {
        return views.size();
    }

    public Drawable getDrawable(int index) {
        Drawable Drawable = drawables.get(index);
        return Drawable;
    }

    /**
     * Returns null instead of throwing when key is out of range, because every Throwable is
     * caught. key is a position in overlays, which follows link order, not the view index.
     */
    public BitmapSourceNode getOverlay(int key) {
        try {
            return overlays.get(key);
        } catch (Throwable th) {
            return null;
        }
    }

    public void setListener(DrawerRight.ItemChangeListener listener) {
        this.listener = listener;
    }


    /**
     * Adds a plain bitmap item. Bitmap.copy(config, true) makes two mutable copies, so each
     * drawable owns a separate bitmap. One is stored in drawables for linking and for the
     * listener; the other is shown by the view. The three lists grow together, so the new entry
     * gets the same index in each.
     */
    public void addBitmapView(TextStyle font, Bitmap bitmap, String name) {
        Bitmap textBitmap = bitmap.copy(bitmap.getConfig(), true);
        BitmapDrawable drawable = new BitmapDrawable(host.getResources(), textBitmap);

        Bitmap paintedBitmap = bitmap.copy(bitmap.getConfig(), true);
        BitmapDrawable drawable2 = new BitmapDrawable(host.getResources(), paintedBitmap);

        SingleFingerRotateView singleFingerRotateView = new SingleFingerRotateView(host);

        singleFingerRotateView.setImageDrawable(drawable2);
        singleFingerRotateView.setImageWidth(textBitmap.getWidth());
        singleFingerRotateView.setImageHeight(textBitmap.getHeight());
        // The tag is the view's own string; onTagSelected compares it with each view's tag to
        // recover the list index.
        singleFingerRotateView.setTag(singleFingerRotateView.toString());
        singleFingerRotateView.setSingleFingerViewCallback(this);
        host.mainLayout.getMainTextureViewLayout().addView(singleFingerRotateView);

        views.add(singleFingerRotateView);
        drawables.add(drawable);
        infos.add(font);

        // The caller's name is passed through together with the stored drawable.
        listener.onTextItemAdded(name, drawable);
    }

    /**
     * Works like addBitmapView, but renders the item from a TransformCallback twice. The first
     * render uses border 0 and becomes the stored drawable used for the overlay and the listener.
     * The second uses the dotted border and is what the view shows. Each toBitmap call comes right
     * after the setBorder it needs, and the source is left with the dotted border set. The view's
     * width and height come from the border-free render.
     */
    public void addSourceView(TextStyle font, final TransformCallback bitmapSource) {
        bitmapSource.setBorder(0);
        Bitmap textBitmap = bitmapSource.toBitmap();
        Bitmap newBitmap = textBitmap.copy(textBitmap.getConfig(), true);
        BitmapDrawable selectedDrawable = new BitmapDrawable(host.getResources(), newBitmap);

        bitmapSource.setBorder(R.drawable.dotted_border);
        Bitmap linkedBitmap = bitmapSource.toBitmap();
        Bitmap newBitmap2 = linkedBitmap.copy(linkedBitmap.getConfig(), true);
        BitmapDrawable linkedDrawable = new BitmapDrawable(host.getResources(), newBitmap2);

        SingleFingerRotateView textView = new SingleFingerRotateView(host, bitmapSource);

        textView.setImageDrawable(linkedDrawable);
        textView.setImageWidth(newBitmap.getWidth());
        textView.setImageHeight(newBitmap.getHeight());
        textView.setTag(textView.toString());
        textView.setSingleFingerViewCallback(this);

        host.mainLayout.getMainTextureViewLayout().addView(textView);

        views.add(textView);
        drawables.add(selectedDrawable);
        infos.add(font);
        // The source's text is reported as the item's name.
        listener.onTextItemAdded(bitmapSource.getText(), selectedDrawable);
    }


    /**
     * Turns the entry at relIndex into a live overlay node built from the border-free bitmap. The
     * node is named with the stored drawable's toString so that unlinkOverlay can find it again.
     * Position is converted from the view's pixel coordinates to normalized coordinates by the
     * main layout, and the rotation is copied from the view. The method throws if relIndex is out
     * of range.
     */
    public void linkOverlay(int relIndex) throws Exception {

        Drawable drawable = drawables.get(relIndex);
        BitmapSourceNode overlay = new BitmapSourceNode(LiveNodeManager.nodeContext, drawable.toString(), ((BitmapDrawable) drawable).getBitmap());

        overlay.setFrameRate(24);

        LiveNodeManager.nodeGraph.setPosX(overlay, host.mainLayout.viewXToNormalized(views.get(relIndex).getX(), views.get(relIndex).getViewWidth()), NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setPosY(overlay, host.mainLayout.viewYToNormalized(views.get(relIndex).getY(), views.get(relIndex).getViewHeight()), NodeGraph.MAIN);
        // Scale is image size divided by pixel scale divided by screen size. For example, an image
        // 300 wide with a pixel scale of 1.5 on a 1280-wide screen gives 300 / 1.5 / 1280 =
        // 0.15625.
        LiveNodeManager.nodeGraph.setScaleX(overlay, views.get(relIndex).getImageWidth() / host.getWindowInfo2().getPixelScale() / DisplayConstants.screenWidth, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setScaleY(overlay, views.get(relIndex).getImageHeight() / host.getWindowInfo2().getPixelScale() / DisplayConstants.screenHeight, NodeGraph.MAIN);


        LiveNodeManager.nodeGraph.setRotation(overlay, views.get(relIndex).getRotation(), NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setZOrder(overlay, 100);

        // The node is linked and started before it is recorded. A failure in either step therefore
        // leaves overlays unchanged and the view still visible.
        BaseEncoder.link(overlay, LiveNodeManager.nodeGraph);
        overlay.start();
        overlays.add(overlay);
        // The editing view stays hidden while its overlay is linked; unlinkOverlay makes it
        // visible again.
        views.get(relIndex).setVisibility(View.INVISIBLE);
    }


    /**
     * Removes every linked overlay whose name equals the entry's drawable string. Each match is
     * unlinked from the graph, released and dropped, and the view at relIndex is shown again. If
     * nothing matches, nothing changes. This must run while drawables still holds the entry's
     * current drawable, because that string is the only key.
     */
    public void unlinkOverlay(int relIndex) {
        for (int index = 0; index < overlays.size(); index++) {
            BitmapSourceNode cur = overlays.get(index);

            if (cur.getName().equals(drawables.get(relIndex).toString())) {
                BaseEncoder.unlink(overlays.get(index), LiveNodeManager.nodeGraph);
                overlays.get(index).release();

                // After the removal, index-- makes the loop revisit the slot, so the element that
                // shifts into it is not skipped.
                overlays.remove(index);
                index--;
                Log.d("bmw", "unlinkCustomText index: " + relIndex);
                if (views.get(relIndex) != null) views.get(relIndex).setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Unlinks any overlay first, because the lookup needs drawables at this index. It then removes
     * the view from the layout and the entry from all three lists, so later entries shift down by
     * one index. Exceptions from unlinking are printed and removal continues.
     */
    public void removeView2(int index) {

        try {
            unlinkOverlay(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (views.get(index) != null) {
            host.mainLayout.getMainTextureViewLayout().removeView(views.get(index));
            views.get(index).setImageDrawable(null);
            views.remove(index);
            drawables.remove(index);
            infos.remove(index);
        }
    }

    /**
     * Releases every linked overlay and empties all four lists without notifying the listener.
     */
    public void clearAll() {

        for (int index = 0; index < overlays.size(); index++) {
            BaseEncoder.unlink(overlays.get(index), LiveNodeManager.nodeGraph);
            overlays.get(index).release();
        }

        overlays.clear();
        views.clear();
        drawables.clear();
        infos.clear();
    }


    /**
     * Called when a view reports its tag. The loop keeps the last view whose tag equals the given
     * one, then links that entry. It marks the right drawer item with this tag as on and refreshes
     * the adapter. If the bottom drawer currently shows the text layout, it reopens that layout
     * for this tag with the item's label. If linkOverlay throws, the drawer calls are skipped and
     * the exception is logged.
     */
    @Override
    public void onTagSelected(Object tag) {

        int index = 0;
        for (int index2 = 0; index2 < views.size(); index2++) {
            if (views.get(index2).getTag().equals(tag)) {
                index = index2;
            }
        }

        try {
            linkOverlay(index);
            host.mainLayout.getDrawerRight().setItemStateByTag(true, tag);
            host.mainLayout.getDrawerRight().notifyAdapterOnUiThread();
            String AUDIO = host.mainLayout.getDrawerBottom().getlayoutName();
            if (AudioLabels.TEXT.equals(AUDIO)) {
                host.mainLayout.getDrawerBottom().showLayout(AUDIO,
                        true,
                        tag,
                        host.mainLayout.getDrawerRight().getLabelByTag(tag),
                        null);
            }
        } catch (Exception e) {
            Log.d("bmw", "linkCustomText Exception: " + e);
            e.printStackTrace();
        }

    }


    /**
     * Swaps the entry at index for a new bitmap while keeping its place on screen. When state is
     * 0, the old overlay is unlinked before drawables is overwritten, because unlinkOverlay finds
     * it by the old drawable's string. About 300 ms after the swap, the entry is linked again from
     * the new drawable. The new view keeps the old width, takes its height from the new bitmap's
     * aspect ratio, and copies the old left, top and rotation.
     */
    public void replaceWithBitmap(TextStyle font, final int index, int state, Bitmap bitmap, String name) {

        if (state == 0) {
            unlinkOverlay(index);
        }
        Bitmap textBitmap = bitmap.copy(bitmap.getConfig(), true);
        BitmapDrawable drawable = new BitmapDrawable(host.getResources(), textBitmap);
        Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
        BitmapDrawable newDrawable = new BitmapDrawable(host.getResources(), newBitmap);
        SingleFingerRotateView view = new SingleFingerRotateView(host);
        view.setImageDrawable(newDrawable);
        view.setImageWidth(views.get(index).getImageWidth());
        // For example, an old width of 400 and a new 200 x 50 bitmap give a height of 400 * (50 /
        // 200) = 100.
        view.setImageHeight(views.get(index).getImageWidth() * ((double) textBitmap.getHeight() / (double) textBitmap.getWidth()));
        view.setTag(view.toString());
        view.setSingleFingerViewCallback(this);
        view.setmLeft(views.get(index).getViewLeft());
        view.setmTop(views.get(index).getViewTop());
        view.setRotation(views.get(index).getRotation());
        // The drawer position is looked up before the swap and passed to the listener along with
        // the unchanged state.
        int arrayPosition = host.mainLayout.getDrawerRight().indexOfTextItemAt(index);
        host.mainLayout.getMainTextureViewLayout().removeView(views.get(index));
        host.mainLayout.getMainTextureViewLayout().addView(view);

        // Using set rather than add keeps the entry at the same index in all three lists.
        views.set(index, view);
        drawables.set(index, drawable);
        infos.set(index, font);

        listener.onItemChanged(arrayPosition, state, name, view.toString(), drawable);

        if (state == 0) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread. The relink is posted back to that
            // thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        linkOverlay(index);
                    } catch (Exception e) {
                        Log.d("bmw", "linkCustomText: " + e);
                        e.printStackTrace();
                    }
                }
            }, 300);
        }
    }


    /**
     * Works like replaceWithBitmap, but the new images come from a TransformCallback. The
     * border-free render is stored and sets the aspect ratio, the dotted-border render is
     * displayed, and the source's text is reported as the name. With state 0, the unlink happens
     * before drawables changes and the relink follows about 300 ms later.
     */
    public void replaceWithSource(TextStyle font, final int relIndex, int state, final TransformCallback bitmapSource) {

        if (state == 0) {
            unlinkOverlay(relIndex);
        }
        bitmapSource.setBorder(0);
        Bitmap textBitmap = bitmapSource.toBitmap();
        Bitmap newBitmap = textBitmap.copy(textBitmap.getConfig(), true);
        BitmapDrawable newDrawable = new BitmapDrawable(host.getResources(), newBitmap);


        bitmapSource.setBorder(R.drawable.dotted_border);
        Bitmap linkedBitmap = bitmapSource.toBitmap();
        Bitmap newBitmap2 = linkedBitmap.copy(linkedBitmap.getConfig(), true);
        BitmapDrawable linkedDrawable = new BitmapDrawable(host.getResources(), newBitmap2);


        SingleFingerRotateView textView = new SingleFingerRotateView(host, bitmapSource);
        textView.setImageDrawable(linkedDrawable);
        textView.setImageWidth(views.get(relIndex).getImageWidth());
        textView.setImageHeight(views.get(relIndex).getImageWidth() * ((double) newBitmap.getHeight() / (double) newBitmap.getWidth()));
        textView.setTag(textView.toString());
        textView.setSingleFingerViewCallback(this);
        textView.setmLeft(views.get(relIndex).getViewLeft());
        textView.setmTop(views.get(relIndex).getViewTop());
        textView.setRotation(views.get(relIndex).getRotation());
        int arrayPosition = host.mainLayout.getDrawerRight().indexOfTextItemAt(relIndex);
        host.mainLayout.getMainTextureViewLayout().removeView(views.get(relIndex));
        host.mainLayout.getMainTextureViewLayout().addView(textView);


        views.set(relIndex, textView);
        drawables.set(relIndex, newDrawable);
        infos.set(relIndex, font);

        listener.onItemChanged(arrayPosition, state, bitmapSource.getText(), textView.toString(), newDrawable);

        if (state == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        linkOverlay(relIndex);
                    } catch (Exception e) {
                        Log.d("bmw", "linkCustomText: " + e);
                        e.printStackTrace();
                    }
                }
            }, 300);

        }
    }

}
