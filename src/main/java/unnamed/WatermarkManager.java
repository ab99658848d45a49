package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.dradalia.camerafi2.ui.MainLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Manages watermark overlays for camera preview and live streaming.
 * Handles the creation, positioning, and removal of watermark images.
 */
public class WatermarkManager implements SingleFingerRotateView.SingleFingerCallback, WatermarkListener {

    /**
     * Watermark scaling ratio (not referenced in this class)
     */
    private double ratio = 0.05512422360248445d;

    /**
     * Android context for resource access
     */
    private Context context;

    /**
     * Reference to the main layout for UI interaction
     */
    private MainLayout mainLayout;

    /**
     * External listener for watermark events
     */
    private WatermarkListener listener;

    /**
     * Watermark nodes added to the live node graph
     */
    private static ArrayList<BitmapSourceNode> overlays = new ArrayList<BitmapSourceNode>();

    /**
     * List of on-screen watermark views for user interaction
     */
    private static ArrayList<SingleFingerRotateView> views = new ArrayList<SingleFingerRotateView>();

    /**
     * Drawables matching each watermark view
     */
    private static ArrayList<Drawable> drawables = new ArrayList<Drawable>();

    public WatermarkManager(Context context, MainLayout mainLayout) {
        this.context = context;
        this.mainLayout = mainLayout;
    }
    /**
     * Gets a watermark view by index
     * @param index position of the view
     * @return SingleFingerRotateView
     */
    public SingleFingerRotateView getView(int index){
        return views.get(index);
    }

    /**
     * Gets a watermark drawable by index
     * @param index position of the drawable
     * @return Drawable object
     */
    public Drawable getDrawable(int index){
        return drawables.get(index);
    }

    /**
     * Gets a watermark overlay node by index
     * @param index position of the overlay
     * @return BitmapSourceNode in the node graph
     */
    public BitmapSourceNode getOverlay(int index){
        return overlays.get(index);
    }

    /**
     * Gets the number of active watermark views
     * @return count of active watermarks
     */
    public int getViewCount(){
        return views.size();
    }

    /**
     * Sets the listener for watermark events
     * @param listener WatermarkListener implementation
     */
    public void setListener(WatermarkListener listener){
        this.listener = listener;
    }

    /**
     * Adds a new watermark to the UI and creates its UI representation
     * @param path file path to the watermark image
     * @param imageName name of the watermark image
     * @param multiplier scaling factor for the watermark
     */
    private void addWatermark(String path, String imageName, double multiplier) {
        File image = new File(path);
        if (!image.exists()) {
            return;
        }

        final Bitmap b = AppUtils.decodeScaledBitmap(image.getAbsolutePath());

        Drawable drawable = new BitmapDrawable(b);
        SingleFingerRotateView srv = new SingleFingerRotateView(context);

        srv.setImageDrawable(drawable);

        srv.setImageWidth(((BitmapDrawable) drawable).getBitmap().getWidth() * mainLayout.getWindowInfo().getPixelScale() * multiplier);
        srv.setImageHeight(((BitmapDrawable) drawable).getBitmap().getHeight() * mainLayout.getWindowInfo().getPixelScale() * multiplier);
        srv.setTag(srv.toString());
        srv.setSingleFingerViewCallback(this);
        mainLayout.getMainTextureViewLayout().addView(srv);
        views.add(srv);
        drawables.add(new BitmapDrawable(b));
    }

    /**
     * Creates a BitmapSourceNode for the specified watermark
     * and adds it to the node graph
     * @param position index of the watermark to create
     * @throws Exception if creation fails
     */
    public  void createOverlay(int position) throws Exception {
        Drawable orgDrawable = drawables.get(position);
        BitmapSourceNode liveWatermark = new BitmapSourceNode(LiveNodeManager.nodeContext, orgDrawable.toString(), ((BitmapDrawable)orgDrawable).getBitmap());
        liveWatermark.setFrameRate(24);
        LiveNodeManager.nodeGraph.setPosX(liveWatermark, mainLayout.viewXToNormalized(views.get(position).getX(), views.get(position).getViewWidth()), NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setPosY(liveWatermark, mainLayout.viewYToNormalized(views.get(position).getY(), views.get(position).getViewHeight()), NodeGraph.MAIN);

        LiveNodeManager.nodeGraph.setScaleX(liveWatermark, (double)views.get(position).getImageWidth() / (double)mainLayout.getWindowInfo().getPixelScale() / (double) DisplayConstants.screenWidth, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setScaleY(liveWatermark, (double)views.get(position).getImageHeight() / (double)mainLayout.getWindowInfo().getPixelScale() / (double) DisplayConstants.screenHeight, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setRotation(liveWatermark, views.get(position).getRotation(), NodeGraph.MAIN);

        LiveNodeManager.nodeGraph.setOpacity(liveWatermark, 100);

        BaseEncoder.link(liveWatermark, LiveNodeManager.nodeGraph);
        liveWatermark.start();
        overlays.add(liveWatermark);
        views.get(position).setVisibility(View.INVISIBLE);
    }

    /**
     * Removes an overlay from the node graph
     * @param position index of the overlay to remove
     */
    public void removeOverlay(int position){
        for (int i = 0 ; i < overlays.size() ; i ++) {
            if (overlays.get(i).getName().equals(drawables.get(position).toString())){
                BaseEncoder.unlink(overlays.get(i), LiveNodeManager.nodeGraph);
                overlays.get(i).release();
                overlays.remove(i);
                i--;
                if (views.get(position) != null){
                    views.get(position).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Removes a watermark completely from the UI and removes its overlay
     * @param position index of the watermark to remove
     */
    public void removeWatermark(int position){
        try {
            removeOverlay(position);
        } catch (Exception e){
            e.printStackTrace();
        }

        if (views.get(position) != null){
            mainLayout.getMainTextureViewLayout().removeView(views.get(position));
            views.get(position).setImageDrawable(null);
            views.remove(position);
            drawables.remove(position);
        }
    }

    /**
     * Removes all watermarks and overlays
     */
    public void clearAll(){
        for (int i = 0 ; i < overlays.size() ; i ++) {
            BaseEncoder.unlink(overlays.get(i), LiveNodeManager.nodeGraph);
            overlays.get(i).release();
        }
        overlays.clear();
        for (int i = 0 ; i < views.size() ; i ++) {
            mainLayout.getMainTextureViewLayout().removeView(views.get(i));
        }
        views.clear();
        drawables.clear();
    }

    /**
     * Callback for when a watermark is selected from the library
     * Forwards the event to the registered listener
     */
    @Override
    public void onWatermarkSelected(String path, String fileName, double size, int position, Drawable drawable) {
        try {
            addWatermark(path, fileName, size);
            listener.onWatermarkSelected(path, fileName, size, position, drawable);
        } catch (Exception e) {
            Log.d("bmw", "onWatermarkItemClick Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Updates the position of an overlay to match its corresponding watermark view
     * @param position index of the overlay to update
     */
    public void updatePosition(final int position){
        if (views.get(position) != null){
            views.get(position).simulateTouchMain();
        }

        // Move the overlay node to the view's current position
        for (int i = 0 ; i < overlays.size() ; i ++) {
            if (overlays.get(i).getName().equals(drawables.get(position).toString())) {
                double scaleX = mainLayout.viewXToNormalized(views.get(position).getX(), views.get(position).getViewWidth());
                double scaleY = mainLayout.viewYToNormalized(views.get(position).getY(), views.get(position).getViewHeight());
                LiveNodeManager.nodeGraph.setPosX(overlays.get(i), scaleX, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosY(overlays.get(i), scaleY, NodeGraph.MAIN);
            }
        }
    }



    /**
     * Creates an overlay for the watermark view with the given tag and updates the drawers
     * @param tag identifier for the watermark
     */
    @Override
    public void onTagSelected(Object tag){
        int position = 0;

        for (int i = 0 ; i < views.size() ; i ++) {
            if (views.get(i).getTag().equals(tag)) {
                position = i;
            }
        }

        try {
            createOverlay(position);
            mainLayout.getDrawerRight().setItemStateByTag(true, tag);
            mainLayout.getDrawerRight().notifyAdapterOnUiThread();

            String watermarkLib = mainLayout.getDrawerBottom().getlayoutName();
            if (AudioLabels.IMAGE.equals(watermarkLib))
                mainLayout.getDrawerBottom().showLayout(watermarkLib, true, tag, mainLayout.getDrawerRight().getLabelByTag(tag), null);
        } catch (Exception e) {
            Log.d("bmw", "linkUserWatermark Exception: " + e);
            e.printStackTrace();
        }
    }
}
