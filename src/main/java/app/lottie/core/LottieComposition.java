/*
 * Holds a parsed Lottie animation: bounds, frame range and rate, layers, precomps, image assets,
 * fonts, markers and characters, plus warnings and a performance tracker. getImages resizes the
 * image assets whenever LottieUtils.getScale differs from the scale they were last sized for.
 */
package app.lottie.core;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.animation.lottie.Layer;
import app.lottie.model.LayerModel;
import app.lottie.util.LottieLog;
import app.lottie.util.LottieUtils;
import app.lottie.util.MarkerList;
import app.lottie.util.PrecompMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class LottieComposition {
    // The scale the image assets were last sized for.
    public float scale;

    // The bounds of the animation.
    public Rect bounds;
    // The frame that the animation starts at.
    public float startFrame;
    // The frame that the animation ends at.
    public float endFrame;
    public float frameRate;
    public ArrayList<app.animation.lottie.Layer> layers;
    // This is stored as a set to avoid duplicates.
    public final HashSet<String> warnings = new HashSet<>();
    public final PerformanceTracker performanceTracker = new PerformanceTracker();
    public HashMap<String, ArrayList<app.animation.lottie.Layer>> precomps;
    public HashMap<String, LottieImageAsset> images;
    public HashMap fonts;
    public MarkerList markers;
    public PrecompMap characters;
    public int dependencyCount = 0;
    public boolean hasDashPattern;

    public ArrayList<LayerModel> layerModels;

    public void addWarning(String warning) {
        LottieLog.debug(warning);
        warnings.add(warning);
    }

    /**
     * Linear scan that returns the first match or null. A name ending in a carriage return also
     * matches without it; for example, "Hand\r" matches "hand".
     */
    public LayerModel findLayerModelByName(String name) {
        for (int i = 0, count = layerModels.size(); i < count; i++) {
            LayerModel layerModel = layerModels.get(i);
            String layerName = layerModel.name;
            if (layerName.equalsIgnoreCase(name) ||
                    (layerName.endsWith("\r")
                    && layerName.substring(0, layerName.length() - 1).equalsIgnoreCase(name))) {
                return layerModel;
            }
        }
        return null;
    }

    public float getDuration() {
        // For example, startFrame 0, endFrame 90 and frameRate 30 give 90 / 30 * 1000 = 3000 ms.
        // The cast to long drops fractional milliseconds before the value is returned as a float.
        long duration = (long) ((endFrame - startFrame) / frameRate * 1000);
        return duration;
    }

    public Map<String, LottieImageAsset> getImages() {
        float scale = LottieUtils.getScale();
        // Each asset is replaced by a new one sized by this.scale / scale. For example, 200x100
        // with old scale 2 and new scale 1 becomes 400x200. A loaded bitmap is rescaled to match,
        // while an asset without one gets only new sizes.
        if (scale != this.scale) {
            for (Map.Entry<String, LottieImageAsset> entry : images.entrySet()) {
                LottieImageAsset asset = entry.getValue();
                float factor = this.scale / scale;
                int newWidth = (int) (asset.width * factor);
                int newHeight = (int) (asset.height * factor);
                LottieImageAsset newAsset = new LottieImageAsset(newWidth, newHeight, asset.id, asset.fileName, asset.dirName);
                if (asset.bitmap != null) {
                    newAsset.bitmap = Bitmap.createScaledBitmap(asset.bitmap, newWidth, newHeight, true);
                }
                // put on a key already present replaces the value without a structural change, so
                // iteration over entrySet continues.
                images.put(entry.getKey(), newAsset);
            }
        }
        // Recorded after rescaling, so a later call at the same scale returns the images
        // unchanged.
        this.scale = scale;
        return images;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LottieComposition:\n");
        for (Layer layer : layers) {
            sb.append(layer.describe("\t"));
        }
        return sb.toString();
    }
}
